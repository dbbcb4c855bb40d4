/*
 * Declares paired get and set accessors for two string fields, icon and name.
 */
package io.realm;

public interface jp_co_welvelix_growsnap_db_model_WeatherDataRealmProxyInterface {
    public String realmGet$icon();
    public void realmSet$icon(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
}
