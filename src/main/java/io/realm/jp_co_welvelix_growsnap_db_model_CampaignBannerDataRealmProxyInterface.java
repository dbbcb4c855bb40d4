/*
 * Declares the paired accessors through which Realm reads and writes each stored column of a
 * campaign banner record. A Realm proxy object implements them against its database row, and every
 * column has exactly one getter and one matching setter.
 */
package io.realm;

import java.util.Date;

public interface jp_co_welvelix_growsnap_db_model_CampaignBannerDataRealmProxyInterface {
    public int realmGet$amount();
    public int realmGet$campaignListId();
    public Date realmGet$deleteDate();
    /**
     * The delete flag is a primitive int, so it can never be null and must be set as a number
     * rather than left empty.
     */
    public int realmGet$deleteFlg();
    public Date realmGet$expirationDate();
    public String realmGet$image();
    public String realmGet$location();
    public String realmGet$name();
    public int realmGet$percent();
    public int realmGet$productDetailId();
    /**
     * Unlike productDetailId, this option identifier is a String, so callers cannot pass the two
     * identifiers interchangeably.
     */
    public String realmGet$productOptionDetailId();
    public Date realmGet$registerDate();
    public Date realmGet$startDate();
    public Date realmGet$updateDate();
    public void realmSet$amount(int value);
    public void realmSet$campaignListId(int value);
    public void realmSet$deleteDate(Date value);
    public void realmSet$deleteFlg(int value);
    public void realmSet$expirationDate(Date value);
    public void realmSet$image(String value);
    public void realmSet$location(String value);
    public void realmSet$name(String value);
    public void realmSet$percent(int value);
    public void realmSet$productDetailId(int value);
    public void realmSet$productOptionDetailId(String value);
    public void realmSet$registerDate(Date value);
    public void realmSet$startDate(Date value);
    public void realmSet$updateDate(Date value);
}
