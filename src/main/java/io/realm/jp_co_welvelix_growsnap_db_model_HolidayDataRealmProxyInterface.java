/*
 * Realm accessor pairs for a holiday record, holding its day, name, list id and delete flag.
 */
package io.realm;

import java.util.Date;

public interface jp_co_welvelix_growsnap_db_model_HolidayDataRealmProxyInterface {
    public Date realmGet$day();
    public int realmGet$deleteFlg();
    public int realmGet$holidayListId();
    public String realmGet$name();
    public void realmSet$day(Date value);
    public void realmSet$deleteFlg(int value);
    public void realmSet$holidayListId(int value);
    public void realmSet$name(String value);
}
