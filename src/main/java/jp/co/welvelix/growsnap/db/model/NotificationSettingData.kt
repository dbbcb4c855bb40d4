/*
 * Holds one account's notification preferences as a Realm row keyed by account ID, converting the
 * API's integer flags into Booleans. A bare object has every option enabled, the model constructor
 * overwrites them from the API, and copyData duplicates a row field by field.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import jp.co.welvelix.growsnap.api.model.NotificationSettingModel

/**
 * 通知設定データ
 */
open class NotificationSettingData() : RealmObject() {

    // アカウントID
    @PrimaryKey
    var accountListId: Int = 0
    // メールマガジン
    var magazine: Boolean = false
    // カスタマー 通知
    var notificationCustomerFlg: Boolean = false
    // ニュース 通知
    var notificationNewsFlg: Boolean = false
    // イベント 通知
    var notificationEventFlg: Boolean = false
    // NICE 通知
    var notificationNiceFlg: Boolean = false

    /**
     * Only a value of exactly 1 becomes true; 0, 2 or any other integer gives false.
     */
    constructor(notificationSettingModel: NotificationSettingModel, accountListId: Int): this() {
        this.accountListId = accountListId
        this.magazine = notificationSettingModel.magazine == 1
        this.notificationCustomerFlg = notificationSettingModel.notificationCustomerFlg == 1
        this.notificationNewsFlg = notificationSettingModel.notificationNewsFlg == 1
        this.notificationEventFlg = notificationSettingModel.notificationEventFlg == 1
        this.notificationNiceFlg = notificationSettingModel.notificationNiceFlg == 1
    }

    /**
     * Runs before either constructor body, so a bare object has every flag on and account ID -1.
     */
    init {
        this.accountListId = -1
        this.magazine = true
        this.notificationCustomerFlg = true
        this.notificationNewsFlg = true
        this.notificationEventFlg = true
        this.notificationNiceFlg = true
    }

    companion object {
        /**
         * Returns a new unmanaged instance with all six fields copied; a field added to the class
         * must be added here too, or the copy keeps its init default.
         */
        fun copyData(original: NotificationSettingData): NotificationSettingData {
            val copy = NotificationSettingData()

            copy.accountListId = original.accountListId
            copy.magazine = original.magazine
            copy.notificationCustomerFlg = original.notificationCustomerFlg
            copy.notificationNewsFlg = original.notificationNewsFlg
            copy.notificationEventFlg = original.notificationEventFlg
            copy.notificationNiceFlg = original.notificationNiceFlg

            return copy
        }
    }

}
