/*
 * Defines the Realm accessor contract for a news notification record, one getter and one setter
 * per stored column, which a Realm proxy implements over its row. Its columns match the customer
 * notification record, except that this one is keyed by notificationNewsListId instead of
 * notificationCustomerListId.
 */
package io.realm;

import java.util.Date;

public interface jp_co_welvelix_growsnap_db_model_NewsNotificationDataRealmProxyInterface {
    public int realmGet$accountGrowsnapId();

    public int realmGet$accountListId();

    public String realmGet$body();

    public String realmGet$categoryName();

    public String realmGet$detailTitle();

    public Date realmGet$expirationDate();

    public String realmGet$iconUrl();

    public String realmGet$imageUrl();

    public Date realmGet$limitDate();

    public String realmGet$notes();

    /**
     * A boxed Integer, so Realm keeps this as a nullable column, and callers must check for null
     * before unboxing it.
     */
    public Integer realmGet$notificationCategoryId();

    public int realmGet$notificationDetailFlag();

    /**
     * A primitive int, so this list identifier can never be null.
     */
    public int realmGet$notificationNewsListId();

    /**
     * Opened is a primitive boolean and can only be true or false.
     */
    public boolean realmGet$opened();

    public Date realmGet$startDate();

    public String realmGet$summary();

    public String realmGet$title();

    public int realmGet$type();

    public Date realmGet$updateDate();

    public void realmSet$accountGrowsnapId(int value);

    public void realmSet$accountListId(int value);

    public void realmSet$body(String value);

    public void realmSet$categoryName(String value);

    public void realmSet$detailTitle(String value);

    public void realmSet$expirationDate(Date value);

    public void realmSet$iconUrl(String value);

    public void realmSet$imageUrl(String value);

    public void realmSet$limitDate(Date value);

    public void realmSet$notes(String value);

    public void realmSet$notificationCategoryId(Integer value);

    public void realmSet$notificationDetailFlag(int value);

    public void realmSet$notificationNewsListId(int value);

    public void realmSet$opened(boolean value);

    public void realmSet$startDate(Date value);

    public void realmSet$summary(String value);

    public void realmSet$title(String value);

    public void realmSet$type(int value);

    public void realmSet$updateDate(Date value);
}
