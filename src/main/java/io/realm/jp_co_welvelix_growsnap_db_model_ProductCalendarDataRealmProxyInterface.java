/*
 * Realm accessor pairs for a product calendar order entry, holding thumbnails, an order limit date
 * and linked identifiers.
 */
package io.realm;

import java.util.Date;

public interface jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface {
    /**
     * The growsnap and order ids are boxed Integers and may be null, while the account id beside
     * them is a primitive int.
     */
    public Integer realmGet$accountGrowsnapId();
    public int realmGet$accountListId();
    public Date realmGet$calendarOrderLimit();
    public String realmGet$gsThumbnail();
    public String realmGet$niOrderGsThumb();
    public Integer realmGet$orderListId();
    public Date realmGet$registerDate();
    public void realmSet$accountGrowsnapId(Integer value);
    public void realmSet$accountListId(int value);
    public void realmSet$calendarOrderLimit(Date value);
    public void realmSet$gsThumbnail(String value);
    public void realmSet$niOrderGsThumb(String value);
    public void realmSet$orderListId(Integer value);
    public void realmSet$registerDate(Date value);
}
