/*
 * Realm accessor pairs for a child's entry attached to a growsnap list item, holding its height,
 * weight and weight unit.
 */
package io.realm;

public interface jp_co_welvelix_growsnap_db_model_GrowsnapListChildDataRealmProxyInterface {
    public int realmGet$accountChildrenId();
    public int realmGet$accountListId();
    public int realmGet$growsnapListId();
    /**
     * Height, weight and unit are boxed types, so each is a nullable column and may be absent when
     * read.
     */
    public Float realmGet$height();
    public Float realmGet$weight();
    public Integer realmGet$weightUnit();
    public void realmSet$accountChildrenId(int value);
    public void realmSet$accountListId(int value);
    public void realmSet$growsnapListId(int value);
    public void realmSet$height(Float value);
    public void realmSet$weight(Float value);
    public void realmSet$weightUnit(Integer value);
}
