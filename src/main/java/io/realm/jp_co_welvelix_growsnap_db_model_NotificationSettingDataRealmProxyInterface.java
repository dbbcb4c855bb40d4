/*
 * Realm accessor pairs for one account's notification preferences, one setting per column.
 */
package io.realm;

public interface jp_co_welvelix_growsnap_db_model_NotificationSettingDataRealmProxyInterface {
    public int realmGet$accountListId();

    /**
     * Each setting is a primitive boolean, so Realm stores it as a required column that can only
     * be true or false.
     */
    public boolean realmGet$magazine();

    public boolean realmGet$notificationCustomerFlg();

    public boolean realmGet$notificationEventFlg();

    public boolean realmGet$notificationNewsFlg();

    public boolean realmGet$notificationNiceFlg();

    public void realmSet$accountListId(int value);

    public void realmSet$magazine(boolean value);

    public void realmSet$notificationCustomerFlg(boolean value);

    public void realmSet$notificationEventFlg(boolean value);

    public void realmSet$notificationNewsFlg(boolean value);

    public void realmSet$notificationNiceFlg(boolean value);
}
