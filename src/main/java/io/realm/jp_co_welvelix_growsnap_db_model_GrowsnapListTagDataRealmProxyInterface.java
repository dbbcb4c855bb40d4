/*
 * Realm accessor pairs for a tag linked to a growsnap list item, with the tag's type and measured
 * height, weight and weight unit.
 */
package io.realm;

public interface jp_co_welvelix_growsnap_db_model_GrowsnapListTagDataRealmProxyInterface {
    public int realmGet$accountGrowsnapId();
    public int realmGet$accountListId();
    public int realmGet$accountTagId();
    /**
     * Boxed Float and Integer columns are nullable, so a measurement may be missing when read.
     */
    public Float realmGet$height();
    public int realmGet$type();
    public Float realmGet$weight();
    public Integer realmGet$weightUnit();
    public void realmSet$accountGrowsnapId(int value);
    public void realmSet$accountListId(int value);
    public void realmSet$accountTagId(int value);
    public void realmSet$height(Float value);
    public void realmSet$type(int value);
    public void realmSet$weight(Float value);
    public void realmSet$weightUnit(Integer value);
}
