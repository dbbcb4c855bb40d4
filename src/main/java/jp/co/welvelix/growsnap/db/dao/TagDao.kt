/*
 * Reads account tags from the injected Realm, skipping any row whose deleteFlg is not 0, and
 * passes each match through TagData.copyData before returning it. List queries narrow by
 * accountListId, then optionally by type, or by type 1 with childrenFlg 1. Writes replace rows by
 * primary key, physically delete one tag by accountTagId, or clear the whole table.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import jp.co.welvelix.growsnap.db.model.TagData
import javax.inject.Inject

class TagDao @Inject constructor(
        private val realm: Realm
) {

    /**
     * A tag with deleteFlg other than 0 yields null, the same as an unknown id.
     */
    fun select(accountTagId: Int): TagData? {
        val data = realm.where(TagData::class.java)
                .equalTo("accountTagId", accountTagId)
                .equalTo("deleteFlg", 0)
                .findFirst()
        if (data != null) {
            return TagData.copyData(data)
        }
        return null
    }

    /**
     * Finds the account's tag with userFlg 1. If several tags match, only the first is returned.
     */
    fun selectByUserFlg(accountListId: Int): TagData? {
        val data = realm.where(TagData::class.java)
                .equalTo("accountListId", accountListId)
                .equalTo("userFlg", 1)
                .equalTo("deleteFlg", 0)
                .findFirst()
        if (data != null) {
            return TagData.copyData(data)
        }
        return null
    }

    /**
     * findAll never returns null, so an account with no live tags gets an empty list here rather
     * than null.
     */
    fun selectAll(accountListId: Int): MutableList<TagData>? {
        val results = realm.where(TagData::class.java)
                .equalTo("accountListId", accountListId)
                .equalTo("deleteFlg", 0)
                .findAll()
        if (results != null) {
            val list = mutableListOf<TagData>()

            results.forEach {
                list.add(TagData.copyData(it))
            }
            return list

        }
        return null
    }

    /**
     * Same filter as selectAll with an extra exact match on type.
     */
    fun selectWhereType(accountListId: Int, type: Int): MutableList<TagData>? {
        val results = realm.where(TagData::class.java)
                .equalTo("accountListId", accountListId)
                .equalTo("deleteFlg", 0)
                .equalTo("type", type)
                .findAll()
        if (results != null) {
            val list = mutableListOf<TagData>()

            results.forEach {
                list.add(TagData.copyData(it))
            }
            return list

        }
        return null
    }

    /**
     * Same as selectWhereType with type 1, further limited to rows with childrenFlg 1.
     */
    fun selectChildren(accountListId: Int): MutableList<TagData>? {
        val results = realm.where(TagData::class.java)
                .equalTo("accountListId", accountListId)
                .equalTo("deleteFlg", 0)
                .equalTo("type", 1)
                .equalTo("childrenFlg", 1)
                .findAll()
        if (results != null) {
            val list = mutableListOf<TagData>()

            results.forEach {
                list.add(TagData.copyData(it))
            }
            return list

        }
        return null
    }

    fun insertOrUpdate(data: TagData) {
        realm.executeTransaction { it.copyToRealmOrUpdate(data) }
    }

    /**
     * Removes the row whatever its deleteFlg is. An unknown id does nothing.
     */
    fun delete(accountTagId: Int) {
        realm.executeTransaction {
            val data = realm.where(TagData::class.java)
                    .equalTo("accountTagId", accountTagId)
                    .findFirst()
            data?.deleteFromRealm()
        }
    }

    /**
     * Clears the tags of every account.
     */
    fun deleteAll() {
        realm.executeTransaction { it.delete(TagData::class.java) }
    }

}
