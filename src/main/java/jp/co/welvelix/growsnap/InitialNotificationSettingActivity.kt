/*
 * Asks whether notifications should be enabled and sends that choice to the server. onCreate reads
 * the sign_up extra, wires the toolbar back button to return to MainActivity with that extra, and
 * marks the notification coach as seen in the default shared preferences. The button handler maps
 * the tapped view's tag to five flags and logs an AppsFlyer event. It then calls
 * Api.updateNotificationSetting, and its callback saves part of the result locally before
 * forwarding to MainActivity.
 */
package jp.co.welvelix.growsnap

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.preference.PreferenceManager
import com.appsflyer.AppsFlyerLib
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.db.model.NotificationSettingData
import jp.co.welvelix.growsnap.utils.appComponent

class InitialNotificationSettingActivity : BaseActivity() {

    /**
     * Read from the "sign_up" intent extra, defaulting to false. It is passed back to MainActivity
     * as the same key on both exit paths.
     */
    var fromSignup: Boolean = false

    companion object {
        const val SHARED_PREF_KEY_COACH_NOTIFICATION = "notificationCoach"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initial_notification_setting)
        fromSignup = intent.getBooleanExtra("sign_up",false)
        findViewById<View>(R.id.initialNotificationSettingToolbar).apply {
            findViewById<ImageButton>(R.id.toolbarBackImage).setOnClickListener {
                val map = hashMapOf("sign_up" to fromSignup)
                forwardActivity(MainActivity::class.java, false, map)
            }
        }

        val pref = PreferenceManager.getDefaultSharedPreferences(this@InitialNotificationSettingActivity)
        // Written as true each time the screen is created, whatever choice the user later makes.
        pref.edit().putBoolean(SHARED_PREF_KEY_COACH_NOTIFICATION, true).apply()
    }

    override fun onShow() {
        super.onShow()

        // use closes the asset stream once the bitmap has been decoded.
        assets.open("initial_notification_test.jpg").use {
            val bitmap = BitmapFactory.decodeStream(it)
            findViewById<ImageView>(R.id.initialNotificationSettingImage).setImageBitmap(bitmap)
        }
    }

    /**
     * Only the tag of the tapped view matters. A tag of "notification_true" enables all five
     * flags. Any other tag, including none, leaves all five false.
     */
    fun onClickNotificationSettingButton(v: View) {
        val hash = GrowsnapApplication.instance.hash
        var customerFlg  = false
        var checkInFlg = false
        var newsFlg = false
        var ticketFlg = false
        var eventFlg = false

        if (v.tag == "notification_true") {
            customerFlg = true
            checkInFlg = true
            newsFlg = true
            ticketFlg = true
            eventFlg = true
            AppsFlyerLib.getInstance().trackEvent(this, "tap_notification_allow", null)
        } else {
            AppsFlyerLib.getInstance().trackEvent(this, "tap_notification_not_allow", null)
        }

        // Requires activeUserData to be non-null here and again inside the callback, because both
        // use !!.
        Api.updateNotificationSetting(activeUserData!!.accountListId, hash, checkInFlg, customerFlg, newsFlg, ticketFlg, eventFlg) {

            // The customer, news and event flags are stored locally. Check-in and ticket go only
            // to the API.
            val notificationSettingData = NotificationSettingData()
            notificationSettingData.accountListId = activeUserData!!.accountListId
            notificationSettingData.notificationCustomerFlg = customerFlg
            notificationSettingData.notificationNewsFlg = newsFlg
            notificationSettingData.notificationEventFlg = eventFlg

            // The local write comes before navigation in this block, so MainActivity is started
            // only after insertOrUpdate has been called.
            launchUI {
                appComponent().notificationSettingDao().insertOrUpdate(notificationSettingData)
                val map = hashMapOf("sign_up" to fromSignup)
                forwardActivity(MainActivity::class.java, false, map)
            }
        }
    }
}
