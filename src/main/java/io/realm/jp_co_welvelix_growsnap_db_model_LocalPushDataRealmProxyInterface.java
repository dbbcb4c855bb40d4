/*
 * Realm accessor pairs for a local push message, holding its title, summary, timestamps and delete
 * state.
 */
package io.realm;

import java.util.Date;

public interface jp_co_welvelix_growsnap_db_model_LocalPushDataRealmProxyInterface {
    public Date realmGet$deleteDate();
    /**
     * The delete flag here is a boolean, whereas the calendar, holiday, banner and tag records
     * keep it as an int.
     */
    public boolean realmGet$deleteFlg();
    public int realmGet$localPushListId();
    public Date realmGet$registerDate();
    public String realmGet$summary();
    public String realmGet$title();
    public Date realmGet$updateDate();
    public void realmSet$deleteDate(Date value);
    public void realmSet$deleteFlg(boolean value);
    public void realmSet$localPushListId(int value);
    public void realmSet$registerDate(Date value);
    public void realmSet$summary(String value);
    public void realmSet$title(String value);
    public void realmSet$updateDate(Date value);
}
