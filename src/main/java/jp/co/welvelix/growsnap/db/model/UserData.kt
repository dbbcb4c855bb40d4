/*
 * Holds one user record in Realm, keyed by userId, with login details, account position,
 * relationship, birthday, photo location and ticket state. It is built empty, from an
 * ActiveUserData, or from a userId plus a FamilySettingUserModel. The companion helpers read the
 * stored row by userId and change its email or ticket fields in place inside a Realm transaction.
 * If no row matches the id, the update helpers do nothing and report nothing.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date
import jp.co.welvelix.growsnap.api.model.FamilySettingUserModel
import jp.co.welvelix.growsnap.common.RealmWrapper
import jp.co.welvelix.growsnap.data.ActiveUserData

/**
 * RealmからselectしたUserData
 * プログラム内ではこのオブジェクトを使う
 */
open class UserData : RealmObject {

    /**
     * user id
     */
    @PrimaryKey
    var userId: String

    /**
     * email address
     */
    var email: String

    /**
     * user name
     */
    var name: String

    /**
     * password
     */
    var password: String

    /**
     * アクティブユーザーかどうか
     */
    var active: Boolean = false

    /**
     * アカウント一覧のID
     */
    var accountListId: Int

    /**
     * ユーザーのrelation(どの紐付けか)
     */
    var relation: Int = 0

    /**
     * ユーザーの誕生日
     */
    var birthday: Date? = null

    /**
     * 写真取得用のs3Dir
     */
    var s3Dir: String

    /**
     * 写真ファイル名
     */
    var photo: String

    /**
     * アプリ内サービス・チケット利用/購入情報: 有効期限
     */
    var ticketExpireDate: String? = null

    /**
     * アプリ内サービス・チケット利用/購入情報: 有効化フラグ
     */
    var ticketActivateFlg: Boolean

    /**
     * ポイントルール
     */
    var ruleFlg: Int = 0

    /**
     * No-argument constructor that Realm needs to create objects; the other constructors call it
     * first, so every field begins here, with accountListId -1 and ticketActivateFlg true.
     */
    constructor() : super() {
        userId = ""
        email = ""
        name = ""
        password = ""
        accountListId = -1
        s3Dir = ""
        photo = ""
        ticketActivateFlg = true
    }

    /**
     * Copies the active user's fields, but relation, birthday and photo are reset to 0, null and
     * "" rather than taken from the source.
     */
    constructor(activeUserData: ActiveUserData) : this() {
        this.userId = activeUserData.userId
        this.email = activeUserData.email
        this.name = activeUserData.name
        this.password = activeUserData.password
        this.active = activeUserData.active
        this.accountListId = activeUserData.accountListId
        this.relation = 0
        this.birthday = null
        this.photo = ""
        this.s3Dir = activeUserData.s3Dir
        this.ticketExpireDate = activeUserData.ticket_expire_date
        this.ticketActivateFlg = activeUserData.ticket_activate_flg
        this.ruleFlg = activeUserData.rule_flg

    }

    /**
     * Only id, name, relation and birthday are set, so the rest keep the no-argument values, for
     * example accountListId -1 and ticketActivateFlg true.
     */
    constructor(userId: String, userModel: FamilySettingUserModel) : this() {
        this.userId = userId
        this.name = userModel.nickname ?: ""
        // A null relationship gives 0, and a null nickname on the line above gives "".
        this.relation = userModel.relationship?.toInt() ?: 0
        this.birthday = userModel.birthday
    }

    companion object {
        /**
         * user select
         * @param db db インスタンス
         * @param userId 検索キーのユーザーID
         */
        fun select(db: RealmWrapper, userId: String): UserData? {
            // userId is the primary key, so at most one row matches; the result is null when none
            // does.
            return db.where(UserData::class.java).equalTo("userId", userId).findFirst()
        }

        /**
         * email address update
         * @param db db インスタンス
         * @param userId 検索キーのユーザーID
         * @param email email address
         */
        fun updateEmail(db: RealmWrapper, userId: String, email: String) {
            val userData = db.where(UserData::class.java).equalTo("userId", userId).findFirst()
            if (userData != null) {
                // The object from findFirst is managed by Realm, so the field change must fall
                // between beginTransaction and commitTransaction.
                db.beginTransaction()
                userData.email = email
                db.commitTransaction()
            }
        }

        /**
         * userDataのアクティベート情報の更新
         * @param db db インスタンス
         * @param userId 検索キーのユーザーID
         * @param ticketExpireDate アプリ内サービス・チケット利用/購入情報: 有効期限
         * @param ticketActivateFlg アプリ内サービス・チケット利用/購入情報: 有効化フラグ
         */
        fun updateActivateResult(db: RealmWrapper, userId: String, ticketExpireDate: String?, ticketActivateFlg: Boolean) {
            val userData = db.where(UserData::class.java).equalTo("userId", userId).findFirst()
            if (userData != null) {
                db.beginTransaction()
                // Passing null for ticketExpireDate clears the stored expiry.
                userData.ticketExpireDate = ticketExpireDate
                userData.ticketActivateFlg = ticketActivateFlg
                db.commitTransaction()
            }
        }
    }
}
