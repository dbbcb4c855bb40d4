/*
 * Realm accessor pairs for a family member record, one getter and one setter per stored column.
 */
package io.realm;

import java.util.Date;

public interface jp_co_welvelix_growsnap_db_model_FamilyDataRealmProxyInterface {
    public int realmGet$accountListId();
    public Date realmGet$birthday();
    public int realmGet$familyListId();
    public String realmGet$firstName();
    public String realmGet$lastName();
    public String realmGet$name();
    /**
     * Relation is a boxed Integer and so a nullable column, unlike the primitive int identifiers
     * beside it.
     */
    public Integer realmGet$relation();
    public void realmSet$accountListId(int value);
    public void realmSet$birthday(Date value);
    public void realmSet$familyListId(int value);
    public void realmSet$firstName(String value);
    public void realmSet$lastName(String value);
    public void realmSet$name(String value);
    public void realmSet$relation(Integer value);
}
