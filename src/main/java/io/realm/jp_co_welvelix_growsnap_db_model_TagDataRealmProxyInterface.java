/*
 * Realm accessor pairs for a tag record, one getter and one setter per stored column, describing a
 * person or child with names, gender, relationship, birthday, anniversary and photo. Flag columns
 * are primitive ints, and the register, update and delete times are held as text rather than as
 * Date values.
 */
package io.realm;

import java.util.Date;

public interface jp_co_welvelix_growsnap_db_model_TagDataRealmProxyInterface {
    public int realmGet$accountListId();
    public int realmGet$accountTagId();
    public String realmGet$alphabet();
    public Date realmGet$anniversary();
    public Date realmGet$birthday();
    /**
     * Flags such as childrenFlg, deleteFlg and userFlg are primitive ints, so none of them can be
     * null.
     */
    public int realmGet$childrenFlg();
    /**
     * The delete, register and update times are Strings here rather than Date, so callers receive
     * text and any parsing into a date happens outside these accessors.
     */
    public String realmGet$deleteDate();
    public int realmGet$deleteFlg();
    public String realmGet$firstName();
    /**
     * Gender is an int here, while the child record stores it as a String.
     */
    public int realmGet$gender();
    public String realmGet$lastName();
    public String realmGet$name();
    public String realmGet$photo();
    public String realmGet$registerDate();
    public int realmGet$relationship();
    public int realmGet$type();
    public String realmGet$updateDate();
    public int realmGet$userFlg();
    public void realmSet$accountListId(int value);
    public void realmSet$accountTagId(int value);
    public void realmSet$alphabet(String value);
    public void realmSet$anniversary(Date value);
    public void realmSet$birthday(Date value);
    public void realmSet$childrenFlg(int value);
    public void realmSet$deleteDate(String value);
    public void realmSet$deleteFlg(int value);
    public void realmSet$firstName(String value);
    public void realmSet$gender(int value);
    public void realmSet$lastName(String value);
    public void realmSet$name(String value);
    public void realmSet$photo(String value);
    public void realmSet$registerDate(String value);
    public void realmSet$relationship(int value);
    public void realmSet$type(int value);
    public void realmSet$updateDate(String value);
    public void realmSet$userFlg(int value);
}
