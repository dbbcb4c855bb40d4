/*
 * Realm accessor pairs for a local push notice about an account ticket, with its title, summary
 * and expiry.
 */
package io.realm;

import java.util.Date;

public interface jp_co_welvelix_growsnap_db_model_LocalPushTicketDataRealmProxyInterface {
    public int realmGet$accountListId();

    public int realmGet$accountTicketId();

    public Date realmGet$expireDate();

    /**
     * The notification and expiry times are Date columns and may be null when read.
     */
    public Date realmGet$notificationDate();

    public String realmGet$summary();

    public String realmGet$title();

    public void realmSet$accountListId(int value);

    public void realmSet$accountTicketId(int value);

    public void realmSet$expireDate(Date value);

    public void realmSet$notificationDate(Date value);

    public void realmSet$summary(String value);

    public void realmSet$title(String value);
}
