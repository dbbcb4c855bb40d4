/*
 * Realm accessor pairs for one account's reaction to a growsnap item.
 */
package io.realm;

public interface jp_co_welvelix_growsnap_db_model_GrowsnapReactionDataRealmProxyInterface {
    public int realmGet$accountGrowsnapId();

    public int realmGet$accountListId();

    public boolean realmGet$reactionStatus();

    /**
     * The reaction type is a boxed Integer and may be null, even though the status beside it is a
     * non-null boolean.
     */
    public Integer realmGet$reactionType();

    public void realmSet$accountGrowsnapId(int value);

    public void realmSet$accountListId(int value);

    public void realmSet$reactionStatus(boolean value);

    public void realmSet$reactionType(Integer value);
}
