/*
 * Realm accessor contract for a growsnap item shared with this account, with one getter and one
 * setter per stored column. It repeats the growsnap list item's columns except niShareAccountList.
 * In its place it adds connectAccountName, connectAccountS3Dir and a niShareDate timestamp for the
 * share.
 */
package io.realm;

import java.util.Date;

public interface jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface {
    public int realmGet$accountGrowsnapId();

    public int realmGet$accountListId();

    public String realmGet$age();

    public String realmGet$ageMonth();

    public String realmGet$audio();

    public String realmGet$audioFile();

    public String realmGet$connectAccountName();

    public String realmGet$connectAccountS3Dir();

    /**
     * A boxed Integer and therefore nullable, unlike the primitive int identifiers above it.
     */
    public Integer realmGet$designCategoriesId();

    public Date realmGet$endDate();

    public Date realmGet$eventDate();

    public String realmGet$gsThumbnail();

    public String realmGet$gsThumbnailFile();

    /**
     * Nullable boxed flag, whereas saveFlg further down is a primitive int that always holds a
     * number.
     */
    public Integer realmGet$maskChangeFlg();

    public String realmGet$message();

    public String realmGet$movie();

    public String realmGet$movieFile();

    public String realmGet$movieThumbnail();

    public String realmGet$movieThumbnail_file();

    public String realmGet$name();

    /**
     * Share date is a Date column, so it may be null when read.
     */
    public Date realmGet$niShareDate();

    public String realmGet$place();

    /**
     * A primitive int, so it can never be null.
     */
    public int realmGet$reaction();

    public Date realmGet$registerDate();

    public int realmGet$saveFlg();

    public String realmGet$tagSearch();

    public String realmGet$title();

    public int realmGet$type();

    public Date realmGet$updateDate();

    public String realmGet$weather();

    public void realmSet$accountGrowsnapId(int value);

    public void realmSet$accountListId(int value);

    public void realmSet$age(String value);

    public void realmSet$ageMonth(String value);

    public void realmSet$audio(String value);

    public void realmSet$audioFile(String value);

    public void realmSet$connectAccountName(String value);

    public void realmSet$connectAccountS3Dir(String value);

    public void realmSet$designCategoriesId(Integer value);

    public void realmSet$endDate(Date value);

    public void realmSet$eventDate(Date value);

    public void realmSet$gsThumbnail(String value);

    public void realmSet$gsThumbnailFile(String value);

    public void realmSet$maskChangeFlg(Integer value);

    public void realmSet$message(String value);

    public void realmSet$movie(String value);

    public void realmSet$movieFile(String value);

    public void realmSet$movieThumbnail(String value);

    public void realmSet$movieThumbnail_file(String value);

    public void realmSet$name(String value);

    public void realmSet$niShareDate(Date value);

    public void realmSet$place(String value);

    public void realmSet$reaction(int value);

    public void realmSet$registerDate(Date value);

    public void realmSet$saveFlg(int value);

    public void realmSet$tagSearch(String value);

    public void realmSet$title(String value);

    public void realmSet$type(int value);

    public void realmSet$updateDate(Date value);

    public void realmSet$weather(String value);
}
