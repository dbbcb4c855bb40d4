/*
 * Wraps one SharedPreferences instance in typed get/set pairs for app state: tutorial-finished
 * flags, unread and auto-update flags, share counts, last selected photos and friends,
 * notification scheduling values, a work-in-progress id and SNS token and endpoint strings. Most
 * values are kept per parent account by building the key from a constant and the account id, while
 * notification, theme-source, work-in-progress and SNS values sit under one global key each. Every
 * setter writes through edit().apply(), so later getters on the same preferences see the value at
 * once while the disk write finishes in the background. The campaign read date goes through the
 * Calendar.format() and String.parse() extensions, and friend lists are stored as comma-joined
 * strings.
 */
package jp.co.welvelix.growsnap.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import java.util.Calendar

/**
 * SharedPreferences保存用ヘルパークラス
 */
class SharedPrefUtil(private val sharedPref: SharedPreferences){
    /**
     * Builds the helper on the app's default preferences, so every instance made from a Context
     * reads and writes the same store; the primary constructor accepts any SharedPreferences
     * instead.
     */
    constructor(context: Context) :
            this(PreferenceManager.getDefaultSharedPreferences(context))

    /**
     * The two FROM_ values are public so callers can compare them with getThemeSelectFrom(); every
     * key constant is private, so keys are only ever built inside this class.
     */
    companion object {
        const val FROM_CREATE_FLOW = "from_create"
        const val FROM_DETAIL_EDIT = "from_detail"

        // Used with the account id in front ("<id>_last_share_friends"), unlike most per-account
        // keys, which put the id after the name.
        private const val LAST_SHARE_FRIENDS = "last_share_friends"

        // Despite its name, this key holds a Long written by putLong, so reading it with another
        // getter type would make SharedPreferences throw ClassCastException.
        private const val LAST_TICKET_EXPIRED_NOTIFICATION_DATE = "last_ticket_expired_notification_date"
        private const val NEED_TICKET_EXPIRED_NOTIFICATION = "need_ticket_expired_notification"
        private const val TICKET_EXPIRED_NOTIFICATION_ACCOUNT = "ticket_expired_notification_account"

        // The event notification keys are global, not per account: one flag, one target account id
        // and one last-sent date shared by the whole app.
        private const val LAST_EVENT_NOTIFICATION_DATE = "last_event_notification_date"
        private const val NEED_EVENT_NOTIFICATION = "need_event_notification"
        private const val EVENT_NOTIFICATION_ACCOUNT = "event_notification_account"

        private const val FRIEND_SHARE_COUNT = "friend_share_count"
        private const val GUIDE_COACH_FINISH = "guide_coach_finish"
        private const val ORDER_COACH_FINISH = "order_coach_finish"
        private const val INITIAL_COACH_FINISH = "initial_coach_finish"
        private const val DESIGN_EDIT_COACH_FINISH = "design_edit_coach_finish"
        private const val EXISTS_UNREAD_TICKET = "exists_unread_ticket"
        private const val AUTO_UPDATE_GROWSNAP_LIST = "auto_update_growsnap_list"
        private const val GROWSNAP_LAST_UPDATE = "growsnap_last_update"
        private const val START_CALENDAR_FROM_PUSH = "start_calendar_from_push"
        private const val LAST_SELECTED_PHOTO_ID_LIST = "last_selected_photo_id_list"
        private const val CAMPAIGN_READ_DATE = "campaign_read_date"
        private const val FRIEND_SHARE_INFORMATION = "friend_share_information"
        private const val THEME_SELECT_FROM_EDIT = "theme_select_from"
        private const val WIP_GROWSNAP_ID = "wip_growsnap_id"
        private const val SNS_TOKEN = "snsToken"
        private const val SNS_ENDPOINT = "snsEndpoint"
    }

    /**
     * キャンペーン画像を既読にした日付の取得.
     * @param accountListId 親となるアカウントのid
     */
    fun getCampaignReadDate(accountListId: Int): Calendar? {
        // The key puts the id first, for example id 5 gives "5_campaign_read_date"; reordering it
        // would orphan values already saved. The literal default is returned when nothing has been
        // stored for this account.
        val dateString =sharedPref.getString("${accountListId}_${CAMPAIGN_READ_DATE}",
            "2019/10/01")

        // parse() never returns null: an unparseable string yields a Calendar set to the current
        // moment.
        return dateString?.parse()
    }

    /**
     * キャンペーン画像を既読にした日付を設定.
     * @param accountListId 親となるアカウントのid
     */
    fun setCampaignReadDate(accountListId: Int) {
        // Stores today's date as a yyyy/MM/dd string via format(), so only the day is kept and the
        // time of day is dropped.
        sharedPref.edit().putString("${accountListId}_${CAMPAIGN_READ_DATE}",
            Calendar.getInstance().format()).apply()
    }

    /**
     * 初期チュートリアルが終わったかチェック
     * @param accountListId 親となるアカウントのid
     */
    fun getInitialCoachFinish(accountListId: Int): Boolean {
        // The key is the constant, an underscore and the id, so account 5 reads
        // "initial_coach_finish_5"; each tutorial flag below follows the same pattern and is false
        // until set.
        return sharedPref.getBoolean("${INITIAL_COACH_FINISH}_$accountListId",
            false)
    }

    /**
     * 初期チュートリアルが終わったかフラグを設定
     * @param finishFlg チュートリアル終了フラグ
     * @param accountListId 親となるアカウントのid
     */
    fun setInitialCoachFinish(accountListId: Int, finishFlg: Boolean) {
        sharedPref.edit().putBoolean("${INITIAL_COACH_FINISH}_$accountListId",
            finishFlg).apply()
    }

    /**
     * 注文チュートリアルが終わったかチェック
     * @param accountListId 親となるアカウントのid
     */
    fun getOrderCoachFinish(accountListId: Int): Boolean {
        return sharedPref.getBoolean("${ORDER_COACH_FINISH}_$accountListId",
            false)
    }

    /**
     * 注文チュートリアルが終わったかフラグを設定
     * @param finishFlg チュートリアル終了フラグ
     * @param accountListId 親となるアカウントのid
     */
    fun setOrderCoachFinish(accountListId: Int, finishFlg: Boolean) {
        sharedPref.edit().putBoolean("${ORDER_COACH_FINISH}_$accountListId",
            finishFlg).apply()
    }

    /**
     * 友達を招待ボタンの説明を表示するか取得
     * @param accountListId 親となるアカウントのid
     */
    fun getFriendShareInformation(accountListId: Int): Boolean {
        return sharedPref.getBoolean("${FRIEND_SHARE_INFORMATION}_$accountListId",
            false)
    }

    /**
     * 友達を招待ボタンの説明を表示するかフラグを設定
     * @param isShow 表示する場合true
     * @param accountListId 親となるアカウントのid
     */
    fun setFriendShareInformation(accountListId: Int, isShow: Boolean) {
        sharedPref.edit().putBoolean("${FRIEND_SHARE_INFORMATION}_$accountListId",
            isShow).apply()
    }

    /**
     * ガイドツアーが終わったかチェック
     * @param accountListId 親となるアカウントのid
     */
    fun getGuideCoachFinish(accountListId: Int): Boolean {
        return sharedPref.getBoolean("${GUIDE_COACH_FINISH}_$accountListId",
            false)
    }

    /**
     * ガイドツアーが終わったかフラグを設定
     * @param finishFlg チュートリアル終了フラグ
     * @param accountListId 親となるアカウントのid
     */
    fun setGuideCoachFinish(accountListId: Int, finishFlg: Boolean) {
        sharedPref.edit().putBoolean("${GUIDE_COACH_FINISH}_$accountListId",
            finishFlg).apply()
    }

    /**
     * 着せかえページのチュートリアルが終わったかチェック
     * @param accountListId 親となるアカウントのid
     */
    fun getDesignEditCoachFinish(accountListId: Int): Boolean {
        return sharedPref.getBoolean("${DESIGN_EDIT_COACH_FINISH}_$accountListId",
            false)
    }

    /**
     * 着せかえページのチュートリアルが終わったかフラグを設定
     * @param finishFlg チュートリアル終了フラグ
     * @param accountListId 親となるアカウントのid
     */
    fun setDesignEditCoachFinish(accountListId: Int, finishFlg: Boolean) {
        sharedPref.edit().putBoolean("${DESIGN_EDIT_COACH_FINISH}_$accountListId",
            finishFlg).apply()
    }

    /**
     * 未読チケットがあるかチェック
     * @param accountListId 親となるアカウントのid
     */
    fun getExistsUnreadTicket(accountListId: Int): Boolean {
        return sharedPref.getBoolean("${EXISTS_UNREAD_TICKET}_$accountListId",
            false)
    }

    /**
     * 未読チケットがあるかフラグを設定
     * @param exists 未読がある場合true
     * @param accountListId 親となるアカウントのid
     */
    fun setExistsUnreadTicket(accountListId: Int, exists: Boolean) {
        sharedPref.edit().putBoolean("${EXISTS_UNREAD_TICKET}_$accountListId",
            exists).apply()
    }

    /**
     * グロースナップリストの情報を更新するか取得
     * @param accountListId 親となるアカウントのid
     */
    fun getAutoUpdateGrowsnapList(accountListId: Int): Boolean {
        return sharedPref.getBoolean("${AUTO_UPDATE_GROWSNAP_LIST}_$accountListId",
            false)
    }

    /**
     * グロースナップリストの情報を更新するかフラグを設定
     * @param isUpdate 更新する場合true
     * @param accountListId 親となるアカウントのid
     */
    fun setAutoUpdateGrowsnapList(accountListId: Int, isUpdate: Boolean) {
        sharedPref.edit().putBoolean("${AUTO_UPDATE_GROWSNAP_LIST}_$accountListId",
            isUpdate).apply()
    }

    /**
     * グロースナップの最終更新日時を取得
     * @param accountListId 親となるアカウントのid
     */
    fun getGrowsnapLastUpdate(accountListId: Int): String? {
        // The stored string is returned exactly as saved by setGrowsnapLastUpdate; no date parsing
        // happens here.
        return sharedPref.getString("${GROWSNAP_LAST_UPDATE}_$accountListId",
            "")
    }

    /**
     * グロースナップの最終更新日時を設定
     * @param updateDate 更新日時
     * @param accountListId 親となるアカウントのid
     */
    fun setGrowsnapLastUpdate(accountListId: Int, updateDate: String) {
        sharedPref.edit().putString("${GROWSNAP_LAST_UPDATE}_$accountListId",
            updateDate).apply()
    }

    /**
     * 友達招待回数を取得
     * @param accountListId 親となるアカウントのid
     */
    fun getFriendShareCount(accountListId: Int): Int {
        // Starts at 0 for a new account; setFriendShareCount overwrites rather than adds, so
        // callers must read, change and write the count themselves.
        return sharedPref.getInt("${FRIEND_SHARE_COUNT}_$accountListId",
            0)
    }

    /**
     * 友達招待回数を設定
     * @param count 招待回数
     * @param accountListId 親となるアカウントのid
     */
    fun setFriendShareCount(accountListId: Int, count: Int) {
        sharedPref.edit().putInt("${FRIEND_SHARE_COUNT}_$accountListId",
            count).apply()
    }

    /**
     * 前回選択した写真のidリストを取得
     * @param accountListId 親となるアカウントのid
     */
    fun getLastSelectedPhotoIdList(accountListId: Int): String {
        // Returns the raw stored string, not a parsed list; the literal "[]" comes back when
        // nothing is stored, and the elvis keeps the return type non-null.
        return sharedPref.getString("${LAST_SELECTED_PHOTO_ID_LIST}_$accountListId",
            "[]") ?: "[]"
    }

    /**
     * 前回選択した写真のidリストを設定
     * @param idListStr 写真idリストの文字列
     * @param accountListId 親となるアカウントのid
     */
    fun setLastSelectedPhotoIdList(accountListId: Int, idListStr: String) {
        sharedPref.edit().putString("${LAST_SELECTED_PHOTO_ID_LIST}_$accountListId",
            idListStr).apply()
    }

    /**
     * カレンダーをプッシュ経由で起動するかチェック
     * @param accountListId 親となるアカウントのid
     */
    fun getStartCalendarFromPush(accountListId: Int): Boolean {
        return sharedPref.getBoolean("${START_CALENDAR_FROM_PUSH}_$accountListId",
            false)
    }

    /**
     * カレンダーをプッシュ経由で起動するか設定
     * @param fromPush プッシュ経由の場合true
     * @param accountListId 親となるアカウントのid
     */
    fun setStartCalendarFromPush(accountListId: Int, fromPush: Boolean) {
        sharedPref.edit().putBoolean("${START_CALENDAR_FROM_PUSH}_$accountListId",
            fromPush).apply()
    }

    /**
     * イベントの通知をするか取得
     */
    fun getNeedEventNotification(): Boolean {
        return sharedPref.getBoolean(NEED_EVENT_NOTIFICATION,
            false)
    }

    /**
     * イベントの通知をするか設定
     */
    fun setNeedEventNotification(needNotification: Boolean) {
        sharedPref.edit().putBoolean(NEED_EVENT_NOTIFICATION,
            needNotification).apply()
    }

    /**
     * イベントを通知する親アカウントのidを取得
     */
    fun getEventNotificationAccountListId(): Int {
        // Returns -1 when no account has been chosen yet, so callers can tell "unset" apart from a
        // real id.
        return sharedPref.getInt(EVENT_NOTIFICATION_ACCOUNT,
            -1)
    }

    /**
     * イベントを通知する親アカウントのidを設定
     */
    fun setEventNotificationAccountListId(accountListId: Int) {
        sharedPref.edit().putInt(EVENT_NOTIFICATION_ACCOUNT,
            accountListId).apply()
    }

    /**
     * 直近でイベントの通知を行った日付を取得
     */
    fun getLastEventNotificationDate(): String {
        // A fixed placeholder string is returned until setLastEventNotificationDate has run once.
        return sharedPref.getString(LAST_EVENT_NOTIFICATION_DATE,
            "00000000") ?: "00000000"
    }

    /**
     * 直近でイベントの通知を行った日付を設定
     */
    fun setLastEventNotificationDate(didDate: String) {
        sharedPref.edit().putString(LAST_EVENT_NOTIFICATION_DATE,
            didDate).apply()
    }

    /**
     * チケット期限切れの通知をするか取得
     */
    fun getNeedTicketExpiredNotification(): Boolean {
        return sharedPref.getBoolean(NEED_TICKET_EXPIRED_NOTIFICATION,
            false)
    }

    /**
     * チケット期限切れの通知をするか設定
     */
    fun setNeedTicketExpiredNotification(needNotification: Boolean) {
        sharedPref.edit().putBoolean(NEED_TICKET_EXPIRED_NOTIFICATION,
            needNotification).apply()
    }

    /**
     * チケット期限切れを通知する親アカウントのidを取得
     */
    fun getTicketExpiredNotificationAccount(): Int {
        return sharedPref.getInt(TICKET_EXPIRED_NOTIFICATION_ACCOUNT,
            -1)
    }

    /**
     * チケット期限切れを通知する親アカウントのidを設定
     */
    fun setTicketExpiredNotificationAccount(accountListId: Int) {
        sharedPref.edit().putInt(TICKET_EXPIRED_NOTIFICATION_ACCOUNT,
            accountListId).apply()
    }

    /**
     * 直近でチケット期限切れの通知を行った日時を取得
     */
    fun getLastTicketExpiredNotificationDateTime(): Long {
        // Returns 0 until a time has been stored, so the first comparison against it treats the
        // notice as never sent.
        return sharedPref.getLong(LAST_TICKET_EXPIRED_NOTIFICATION_DATE,
            0)
    }

    /**
     * 直近でチケット期限切れの通知を行った日時を設定
     */
    fun setLastTicketExpiredNotificationDateTime(didDateTime: Long) {
        sharedPref.edit().putLong(LAST_TICKET_EXPIRED_NOTIFICATION_DATE,
            didDateTime).apply()
    }

    /**
     * Returns FROM_CREATE_FLOW or FROM_DETAIL_EDIT after setThemeSelectFrom, and null before any
     * set or after removeThemeSelectFrom.
     */
    fun getThemeSelectFrom(): String? {
        return sharedPref.getString(THEME_SELECT_FROM_EDIT, null)
    }

    /**
     * The boolean picks which of the two public constants is stored: true gives FROM_CREATE_FLOW,
     * false gives FROM_DETAIL_EDIT.
     */
    fun setThemeSelectFrom(inCreateFlow: Boolean) {
        if(inCreateFlow) {
            sharedPref.edit().putString(THEME_SELECT_FROM_EDIT, FROM_CREATE_FLOW).apply()
        } else {
            sharedPref.edit().putString(THEME_SELECT_FROM_EDIT, FROM_DETAIL_EDIT).apply()
        }
    }

    /**
     * Deletes the key rather than storing a value, which is what brings getThemeSelectFrom back to
     * null.
     */
    fun removeThemeSelectFrom() {
        sharedPref.edit().remove(THEME_SELECT_FROM_EDIT).apply()
    }

    /**
     * 編集中のGrowsnapIdを取得
     */
    fun getWipGrowsnapId(): Int {
        // -1 means no item is currently stored as in progress.
        return sharedPref.getInt(WIP_GROWSNAP_ID,
            -1)
    }

    /**
     * 編集中のGrowsnapIdを設定
     */
    fun setWipGrowsnapId(growsnapId: Int) {
        sharedPref.edit().putInt(WIP_GROWSNAP_ID,
            growsnapId).apply()
    }

    /**
    * snsのtokenを取得
    */
    fun getSnsToken(): String {
        // Both SNS getters fall back through the elvis so callers always get a non-null String.
        return sharedPref.getString(SNS_TOKEN,
            "") ?: ""
    }

    /**
     * snsのtokenを設定
     */
    fun setSnsToken(token: String) {
        sharedPref.edit().putString(SNS_TOKEN,
            token).apply()
    }

    /**
     * snsのendpointを取得
     */
    fun getSnsEndpoint(): String {
        return sharedPref.getString(SNS_ENDPOINT,
            "") ?: ""
    }

    /**
     * snsのendpointを設定
     */
    fun setSnsEndpoint(endpoint: String) {
        sharedPref.edit().putString(SNS_ENDPOINT,
            endpoint).apply()
    }

    /**
     * 前回選択した友達リストを取得
     */
    fun getLastShareFriends(accountListId: Int): List<Int> {
        // Same id-first key layout as the campaign date, for example "5_last_share_friends".
        val listStr =  sharedPref.getString("${accountListId}_$LAST_SHARE_FRIENDS",
            "") ?: ""
        // When nothing has been stored, or an empty list was saved, the result is an empty list
        // and no splitting is attempted.
        return if(listStr.isEmpty()) {
            listOf()
        } else {
            // Splits on commas and converts each piece with toInt, so "3,7,12" becomes [3, 7, 12];
            // trim only strips the ends of the whole string, not the spaces around each comma.
            listStr.trim().split(",").map { str ->
                str.toInt()
            }
        }
    }

    /**
     * 前回選択した友達リストを設定
     */
    fun setLastShareFriends(accountListId: Int, friendIdList: List<Int>) {
        // Joins the ids with commas and no spaces, for example [3, 7, 12] becomes "3,7,12", which
        // is the exact format getLastShareFriends splits back apart.
        val listStr = friendIdList.joinToString(",")
        sharedPref.edit().putString("${accountListId}_$LAST_SHARE_FRIENDS",
            listStr).apply()
    }

}
