/*
 * Realm accessor pairs for one photo belonging to a growsnap list item.
 */
package io.realm;

public interface jp_co_welvelix_growsnap_db_model_GrowsnapListPhotoDataRealmProxyInterface {
    public int realmGet$accountGrowsnapId();

    public int realmGet$accountListId();

    /**
     * The favorite flag is a boxed Integer and may be null, while sharedFlag is a primitive
     * boolean and cannot be.
     */
    public Integer realmGet$photoFavoriteFlg();

    public String realmGet$photoFile();

    public boolean realmGet$sharedFlag();

    public void realmSet$accountGrowsnapId(int value);

    public void realmSet$accountListId(int value);

    public void realmSet$photoFavoriteFlg(Integer value);

    public void realmSet$photoFile(String value);

    public void realmSet$sharedFlag(boolean value);
}
