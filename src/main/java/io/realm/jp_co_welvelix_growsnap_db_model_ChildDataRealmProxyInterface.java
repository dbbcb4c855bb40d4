/*
 * Accessor contract Realm uses to read and write each column of a child record, one getter paired
 * with one setter per column.
 */
package io.realm;

import java.util.Date;

public interface jp_co_welvelix_growsnap_db_model_ChildDataRealmProxyInterface {
    public int realmGet$accountChildrenId();
    public int realmGet$accountListId();
    public String realmGet$alphabet();
    public Date realmGet$birthday();
    /**
     * Gender is a String here, whereas the tag record keeps gender as an int.
     */
    public String realmGet$gender();
    public String realmGet$name();
    public String realmGet$photo();
    public void realmSet$accountChildrenId(int value);
    public void realmSet$accountListId(int value);
    public void realmSet$alphabet(String value);
    public void realmSet$birthday(Date value);
    public void realmSet$gender(String value);
    public void realmSet$name(String value);
    public void realmSet$photo(String value);
}
