/*
 * Realm accessor pairs for a design template, holding its ids, favorite flag, thumbnail and two
 * update dates.
 */
package io.realm;

import java.util.Date;

public interface jp_co_welvelix_growsnap_db_model_TemplateDataRealmProxyInterface {
    public Integer realmGet$favoriteFlg();
    /**
     * Every id and flag here is a boxed Integer, so each may be null and callers must check before
     * unboxing it.
     */
    public Integer realmGet$templateId();
    public Date realmGet$templateUpdateDate();
    public Integer realmGet$themeListId();
    public String realmGet$thumbnail();
    public Date realmGet$thumbnailUpdateDate();
    public void realmSet$favoriteFlg(Integer value);
    public void realmSet$templateId(Integer value);
    public void realmSet$templateUpdateDate(Date value);
    public void realmSet$themeListId(Integer value);
    public void realmSet$thumbnail(String value);
    public void realmSet$thumbnailUpdateDate(Date value);
}
