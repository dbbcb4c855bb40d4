/*
 * Looks up users by userId or accountListId and changes their fields in the injected Realm. The
 * field updates first find the live row, then change it between beginTransaction and
 * commitTransaction. When no row has the userId, nothing is written.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import jp.co.welvelix.growsnap.db.model.UserData
import java.util.Date
import javax.inject.Inject

class UserDao @Inject constructor(private val realm: Realm) {

    fun select(userId: String): UserData? {
        return realm.where(UserData::class.java)
                .equalTo("userId", userId)
                .findFirst()
    }

    fun selectByAccountListId(accountListId: Int): UserData? {
        return realm.where(UserData::class.java)
                .equalTo("accountListId", accountListId)
                .findFirst()
    }

    fun updateEmail(userId: String, email: String) {
        val data = realm.where(UserData::class.java)
                .equalTo("userId", userId)
                .findFirst()
        data?.also {
            realm.beginTransaction()
            it.email = email
            realm.commitTransaction()
        }
    }

    /**
     * Replaces a stored user with the same primary key, or inserts a new one.
     */
    fun insertOrUpdate(userData: UserData) {
        realm.executeTransaction { it.copyToRealmOrUpdate(userData) }
    }

    /**
     * name and photo are always overwritten. A null relation is stored as 0, while a null birthday
     * is stored as null.
     */
    fun update(userId: String, name: String, relation: Int?, birthday: Date?, photo: String) {
        val data = realm.where(UserData::class.java)
                .equalTo("userId", userId)
                .findFirst()
        data?.also {
            realm.beginTransaction()
            it.name = name
            it.relation = relation ?: 0
            it.birthday = birthday
            it.photo = photo
            realm.commitTransaction()
        }
    }

}
