/*
 * Shows and edits the user's notification settings: four push-notification switches and one
 * mail-magazine switch. Each time the screen is shown, onShow fills the switches from the locally
 * stored setting row for the active account. It holds completeInitialize false meanwhile, so these
 * programmatic changes never reach the listeners. After that, a user toggle passes through a
 * listener to updateSetting or updateApi, which sends the state of all five switches to the server
 * together. In the API callback it writes the same values to the local database. When the device
 * blocks this app's notifications, a dialog offers the system app settings screen and turns the
 * push switches off.
 */
package jp.co.welvelix.growsnap

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat

import com.appsflyer.AppsFlyerLib

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.db.model.NotificationSettingData
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import jp.co.welvelix.growsnap.utils.appComponent

/**
 * <pre>
 * ClassName	NotificationSettingActivity
 * Description	設定画面（通知設定）
 *
 * </pre>
 */
class NotificationSettingActivity : BaseActivity() {

    /**
     * Gate for the switch listeners. It is false while onShow assigns isChecked, because assigning
     * a different value fires OnCheckedChangeListener; without the gate every screen show would
     * send updates and tracking events.
     */
    private var completeInitialize: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // レイアウトファイルの読み込み
        setContentView(R.layout.activity_notification_setting)

        // Toolbar
        findViewById<View>(R.id.notificationSettingTopBar).apply {
            // タイトル
            findViewById<TextView>(R.id.toolbarTitleText).apply {
                text = resources.getString(R.string.notification_title)
            }

            findViewById<TextView>(R.id.toolbarBackText).apply {
                text = resources.getString(R.string.notification_back)
            }

            findViewById<LinearLayout>(R.id.toolbarBackArea).apply {
                // The toolbar back area goes through onBackPressed, so it also returns RESULT_OK
                // to the caller.
                setOnClickListener {
                    onBackPressed()
                }
            }
        }

        // The listeners are attached here but do nothing until onShow sets completeInitialize to
        // true; the switch values themselves are loaded in onShow, not here.
        findViewById<Switch>(R.id.notForYouSwitch).apply {
            setOnCheckedChangeListener(customerNotificationListener)
        }

        findViewById<Switch>(R.id.notNewsSwitch).apply {
            setOnCheckedChangeListener(newsNotificationListener)
        }

        findViewById<Switch>(R.id.notEventSwitch).apply {
            setOnCheckedChangeListener(eventNotificationListener)
        }

        findViewById<Switch>(R.id.notLikeSwitch).apply {
            setOnCheckedChangeListener(likeNotificationListener)
        }

        findViewById<Switch>(R.id.notMailMagazineSwitch).apply {
            setOnCheckedChangeListener(magazineNotificationListener)
        }
    }

    /**
     * Builds the event name from the prefix and suffix and sends it to AppsFlyer with no event
     * values; for example, prefix "regist" and suffix "news" give
     * "regist_wiget_notofication_news".
     */
    private fun track(keyPrefix: String, keySuffix: String){
        val key = "$keyPrefix" + "_wiget_notofication_$keySuffix"
        val valueMap: MutableMap<String, Any?>? = null

        AppsFlyerLib.getInstance().trackEvent(this, key, valueMap)
    }

    override fun onShow() {
        super.onShow()

        // Reset first so the assignments below, which may change switch states and so fire
        // listeners, are ignored.
        completeInitialize = false

        // アクティブユーザーのpush通知設定取得
        val notificationSetting = activeUserData?.accountListId?.let{
            this.appComponent().notificationSettingDao().select(it)
        }

        // デバイスのアプリ個別通知オンか
        if (isEnabledDevicePushNotification()) {
            if (notificationSetting != null) {
                findViewById<Switch>(R.id.notForYouSwitch).apply {
                    isChecked = notificationSetting.notificationCustomerFlg
                }
                findViewById<Switch>(R.id.notNewsSwitch).apply {
                    isChecked = notificationSetting.notificationNewsFlg
                }
                findViewById<Switch>(R.id.notEventSwitch).apply {
                    isChecked = notificationSetting.notificationEventFlg
                }
                findViewById<Switch>(R.id.notLikeSwitch).apply {
                    isChecked = notificationSetting.notificationNiceFlg
                }
            }else{
                findViewById<Switch>(R.id.notForYouSwitch).apply {
                    isChecked = false
                }
                findViewById<Switch>(R.id.notNewsSwitch).apply {
                    isChecked = false
                }
                findViewById<Switch>(R.id.notEventSwitch).apply {
                    isChecked = false
                }
                findViewById<Switch>(R.id.notLikeSwitch).apply {
                    isChecked = false
                }
            }
        }else{
            // アプリの通知設定が無効の場合ダイアログを表示
            showDeviceSettingCheckDialog()
        }

        // The mail-magazine switch does not depend on the device notification permission, so it is
        // loaded whichever branch ran above.
        if (notificationSetting != null) {
            findViewById<Switch>(R.id.notMailMagazineSwitch).apply {
                isChecked = notificationSetting.magazine
            }
        }else{
            findViewById<Switch>(R.id.notMailMagazineSwitch).apply {
                isChecked = false
            }
        }

        // Set last, only after every switch holds its loaded value.
        completeInitialize = true
    }

    /**
     * Back ボタン押下時
     */
    override fun onBackPressed(){
        // Returns RESULT_OK for every back action and finishes directly, without calling the
        // default back handling.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * for_you通知設定リスナー
     */
    private val customerNotificationListener = object: CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
            // Toggles that happen while onShow is loading are ignored; the same check guards every
            // listener below.
            if(completeInitialize) {
                updateSetting(isChecked, "foryou")
            }
        }
    }

    /**
     * ニュース通知設定リスナー
     */
    private val newsNotificationListener = object: CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
            if(completeInitialize) {
                updateSetting(isChecked, "news")
            }
        }
    }

    /**
     * Event & Campaign通知設定リスナー
     */
    private val eventNotificationListener = object: CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
            if(completeInitialize) {
                // EventPopupに関する情報を設定
                SharedPrefUtil(this@NotificationSettingActivity).apply {
                    setNeedEventNotification(isChecked)
                    // The account id comes from the app's user, not from activeUserData. -1 is stored when
                    // the switch is off.
                    setEventNotificationAccountListId(if(isChecked) {
                        GrowsnapApplication.instance.user.accountListId
                    }else{
                        -1
                    })
                }

                // Event changes pass permissionCheck false, so they are not tracked, but the
                // server and the database are still updated.
                updateSetting(isChecked, "event", false)
            }
        }
    }

    /**
     * いいね通知設定リスナー
     */
    private val likeNotificationListener = object: CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
            if(completeInitialize) {
                // Like changes also skip tracking and only send the update.
                updateSetting(isChecked, "like", false)
            }
        }
    }

    /**
     * メールマガジン通知設定リスナー
     */
    private val magazineNotificationListener = object: CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
            if(completeInitialize) {
                // The magazine switch has no tracking and no device-permission check; it only
                // sends the full switch state. Nothing happens when there is no active account id.
                activeUserData?.accountListId?.let {
                    updateApi(it)
                }
            }
        }
    }

    /**
     * ローカルDB及びサーバーを更新し、Tracking
     */
    private fun updateSetting(isChecked: Boolean, keySuffix: String, permissionCheck: Boolean = true){
        // Does nothing at all when there is no active account id.
        activeUserData?.accountListId?.let{
            val keyPrefix: String = if(isChecked) {
                // Turning a switch on while device notifications are blocked shows the dialog but
                // does not stop the update. The switch stays on until a dialog button turns it
                // off.
                if(!isEnabledDevicePushNotification()) {
                    // 端末のアプリ個別通知設定が無効の場合、ダイアログを表示
                    showDeviceSettingCheckDialog()
                }
                "regist"
            }else{
                "delete"
            }

            // Only the for-you and news listeners use the default true, so only they are tracked;
            // for example, turning news off tracks "delete_wiget_notofication_news".
            if(permissionCheck){
                track(keyPrefix, keySuffix)
            }

            updateApi(it)
        }
    }

    /**
     * <pre>
     * Name 		isEnabledDevicePushNotification
     * Description	デバイスの通知設定有効/無効取得
     * Params		なし
     * return		有効の場合true
     * </pre>
     */
    private fun isEnabledDevicePushNotification() : Boolean {
        // False when the user has blocked this app's notifications in the system settings.
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        return notificationManagerCompat.areNotificationsEnabled()
    }

    /**
     * <pre>
     * Name 		showDeviceSettingCheckDialog
     * Description	アプリの通知設定変更を促すダイアログを表示
     * Params		なし
     * return		なし
     * </pre>
     */
    private fun showDeviceSettingCheckDialog(){
        // Both buttons turn the four push switches off. Because this runs after onShow has
        // finished, each switch that actually changes fires its listener. That listener sends an
        // update, tracking for for-you and news, and for the event switch it also stores -1 in
        // shared preferences.
        val dialogPositiveListener = object: DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, position: Int) {
                // 端末の通知設定画面を開く
                startSettingActivity()

                // アプリのpush通知設定をオフ
                findViewById<Switch>(R.id.notForYouSwitch).apply {
                    isChecked = false
                }
                findViewById<Switch>(R.id.notNewsSwitch).apply {
                    isChecked = false
                }
                findViewById<Switch>(R.id.notEventSwitch).apply {
                    isChecked = false
                }
                findViewById<Switch>(R.id.notLikeSwitch).apply {
                    isChecked = false
                }
            }
        }

        val dialogNegativeListener = object: DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, position: Int) {
                // アプリのpush通知設定をオフ
                findViewById<Switch>(R.id.notForYouSwitch).apply {
                    isChecked = false
                }
                findViewById<Switch>(R.id.notNewsSwitch).apply {
                    isChecked = false
                }
                findViewById<Switch>(R.id.notEventSwitch).apply {
                    isChecked = false
                }
                findViewById<Switch>(R.id.notLikeSwitch).apply {
                    isChecked = false
                }
            }
        }

        // No title is passed, only the message and the two buttons.
        showDialog(this, null,
            resources.getString(R.string.notification_dialog_message),
            resources.getString(R.string.notification_dialog_ok),
            dialogPositiveListener,
            resources.getString(R.string.notification_dialog_cancel),
            dialogNegativeListener
        )
    }

    /**
     * android端末内、アプリの情報画面へのintent発行
     */
    private fun startSettingActivity(){
        // Opens the system app-details page for this package. NEW_TASK starts that page in its own
        // task, NO_HISTORY drops the page once the user leaves it, and EXCLUDE_FROM_RECENTS keeps
        // it out of the recent-apps list.
        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            addCategory(Intent.CATEGORY_DEFAULT)
            data = Uri.parse("package:" + packageName)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        }
        startActivity(intent)
    }

    /**
     * サーバーの通知設定を更新し、ローカルDBに保存
     */
    private fun updateApi(accountListId: Int) {
        // save API
        val hash = GrowsnapApplication.instance.hash
        // All five switches are read at call time and sent together, so each toggle resends the
        // whole set rather than only the changed value.
        val mail_magazines: Boolean = findViewById<Switch>(R.id.notMailMagazineSwitch).run {
            isChecked
        }
        val forYoou: Boolean = findViewById<Switch>(R.id.notForYouSwitch).run {
            isChecked
        }
        val news: Boolean = findViewById<Switch>(R.id.notNewsSwitch).run {
            isChecked
        }
        val event: Boolean = findViewById<Switch>(R.id.notEventSwitch).run {
            isChecked
        }
        val like: Boolean = findViewById<Switch>(R.id.notLikeSwitch).run {
            isChecked
        }

        // The local row is written only inside this callback, so the database receives exactly the
        // values that were sent.
        Api.updateNotificationSetting(accountListId, hash, mail_magazines, forYoou, news, event, like) {

            val notificationSettingData = NotificationSettingData()
            notificationSettingData.apply {
                this.accountListId = accountListId
                magazine = mail_magazines
                notificationCustomerFlg = forYoou
                notificationNewsFlg = news
                notificationEventFlg = event
                notificationNiceFlg = like
            }

            // save DB
            this.appComponent().notificationSettingDao().insertOrUpdate(notificationSettingData)
        }
    }
}
