/*
 * Getter and setter pairs through which Realm reads and writes each column of a shared calendar
 * entry.
 */
package io.realm;

import java.util.Date;

public interface jp_co_welvelix_growsnap_db_model_CommonCalendarDataRealmProxyInterface {
    public int realmGet$calendarListId();
    /**
     * A primitive int flag, so it can never be null.
     */
    public int realmGet$deleteFlg();
    public Date realmGet$finishDate();
    public String realmGet$name();
    public Date realmGet$startDate();
    public Date realmGet$updateDate();
    public void realmSet$calendarListId(int value);
    public void realmSet$deleteFlg(int value);
    public void realmSet$finishDate(Date value);
    public void realmSet$name(String value);
    public void realmSet$startDate(Date value);
    public void realmSet$updateDate(Date value);
}
