/*
 * Realm accessor pairs for an account's photo print usage, with growsnap totals and a used count.
 */
package io.realm;

public interface jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface {
    public int realmGet$accountListId();
    /**
     * Stored as a String, so it does not match the int column of the same name on the coupon
     * record.
     */
    public String realmGet$freePrintListId();
    /**
     * The counts are boxed Integers and may be null, so callers must check before doing arithmetic
     * on them.
     */
    public Integer realmGet$growsnapCount();
    public Integer realmGet$growsnapCountToday();
    public Integer realmGet$usedCount();
    public void realmSet$accountListId(int value);
    public void realmSet$freePrintListId(String value);
    public void realmSet$growsnapCount(Integer value);
    public void realmSet$growsnapCountToday(Integer value);
    public void realmSet$usedCount(Integer value);
}
