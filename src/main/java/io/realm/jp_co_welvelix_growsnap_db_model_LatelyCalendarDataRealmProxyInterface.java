/*
 * Realm accessor pairs for a recent calendar entry, holding its name, start and finish dates, and
 * two identifiers.
 */
package io.realm;

import java.util.Date;

public interface jp_co_welvelix_growsnap_db_model_LatelyCalendarDataRealmProxyInterface {
    public int realmGet$accountCalendarId();
    public int realmGet$calendarListId();
    /**
     * A Date column, unlike the int identifiers, so it may be null when read.
     */
    public Date realmGet$finishDate();
    public String realmGet$name();
    public Date realmGet$startDate();
    public void realmSet$accountCalendarId(int value);
    public void realmSet$calendarListId(int value);
    public void realmSet$finishDate(Date value);
    public void realmSet$name(String value);
    public void realmSet$startDate(Date value);
}
