/*
 * Realm accessor pairs for a free photo print coupon, holding its title, description and contents.
 */
package io.realm;

public interface jp_co_welvelix_growsnap_db_model_PhotoPrintCouponDataRealmProxyInterface {
    public int realmGet$accountListId();
    public String realmGet$contents();
    public String realmGet$description();
    /**
     * The free print list id is an int here, while the photo print record stores a column of the
     * same name as a String.
     */
    public int realmGet$freePrintListId();
    public String realmGet$title();
    public void realmSet$accountListId(int value);
    public void realmSet$contents(String value);
    public void realmSet$description(String value);
    public void realmSet$freePrintListId(int value);
    public void realmSet$title(String value);
}
