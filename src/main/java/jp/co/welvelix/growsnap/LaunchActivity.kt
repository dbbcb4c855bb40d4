/*
 * Acts as the entry screen and decides which activity to start from the launch intent. The extras
 * are checked in a fixed priority order: key event push, then ticket push, then remote push with a
 * location type, and finally a URL scheme or plain start. Each push path picks SplashActivity when
 * an active user has accountListId -1, and MainActivity otherwise. A local "tokenRefresh" receiver
 * is registered for the activity's lifetime and forwards the stored SNS token and endpoint to the
 * service.
 */
package jp.co.welvelix.growsnap

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.utils.SharedPrefUtil

class LaunchActivity : BaseActivity() {

    /**
     * Reads the token and endpoint from SharedPrefUtil at the moment the broadcast arrives.
     */
    private val tokenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            context?.let {
                val sharedPrefUtil = SharedPrefUtil(it)
                val token = sharedPrefUtil.getSnsToken()
                val endpoint = sharedPrefUtil.getSnsEndpoint()

                // An empty string for either value means it is not stored yet, so sending happens
                // only when both are present.
                if (token != "" && endpoint != "") {
                    // Requires growsnapService to be set, because !! throws if it is null.
                    GrowsnapApplication.instance.growsnapService!!.sendSnsToken(token, endpoint)
                }
            }
        }
    }

    companion object {
        internal const val SCHEME_HOST_SHARE = "gsshare"
        internal const val SCHEME_SHARE_KEY_ID = "temp_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passing 0 for both animations makes the switch into this activity appear without a
        // transition animation.
        overridePendingTransition(0, 0)

        // Must stay paired with the unregisterReceiver call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, IntentFilter("tokenRefresh"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver)
        super.onDestroy()
    }

    override fun onShow() {
        val pushNotificationReceiveFlag = intent.getBooleanExtra("launchFromRemotePush", false)
        val pushNotificationId = intent.getStringExtra("notificationId")
        // Defaults to true when the push did not include a type.
        val pushNotificationType = intent.getBooleanExtra("notificationType", true)
        val noticeTicketCountPush = intent.getBooleanExtra("notificationTicket", false)
        val pushNotificationLocationType = intent.getStringExtra("locationType")
        val isKeyExperimentEventPush = intent.getBooleanExtra("key_event_push", false)

        if (isKeyExperimentEventPush) {
            // With no active user the result is MainActivity. With accountListId -1 it is
            // SplashActivity, and with accountListId 5 it is MainActivity.
            val next = if (activeUserData != null && activeUserData!!.accountListId == -1) {
                SplashActivity::class.java
            } else {
                MainActivity::class.java
            }

            Intent(this, next).apply {
                putExtra("key_event_push", true)
            }.let {
                startActivity(it)
            }
        } else if (noticeTicketCountPush) {
            Intent(this, if (activeUserData != null && activeUserData!!.accountListId == -1) {
                SplashActivity::class.java
            } else {
                MainActivity::class.java
            }).apply {
                putExtra("notificationTicket", true)
            }.let {
                startActivity(it)
            }
        } else if (pushNotificationReceiveFlag) {
            // A remote push without a location type always goes to SplashActivity and carries no
            // extras.
            if (!TextUtils.isEmpty(pushNotificationLocationType)) {
                val next = if (activeUserData != null && activeUserData!!.accountListId == -1) {
                    SplashActivity::class.java
                } else {
                    MainActivity::class.java
                }

                val intent = Intent(this, next).apply {
                    putExtra("locationType", pushNotificationLocationType)
                    // The notification type is forwarded only together with a non-empty
                    // notification id.
                    if (!TextUtils.isEmpty(pushNotificationId)) {
                        putExtra("notificationId", pushNotificationId)
                        putExtra("notificationType", pushNotificationType)
                    }
                }

                // Location type "1" bound for MainActivity waits until setGrowsnapList invokes its
                // callback before starting the activity.
                if (pushNotificationLocationType == "1" && next == MainActivity::class.java) {
                    // Start only after the growsnap list has been loaded
                    GrowsnapApplication.instance.growsnapService?.setGrowsnapList {
                        startActivity(intent)
                    }
                } else {
                    startActivity(intent)
                }
            } else {
                startActivity(Intent(this, SplashActivity::class.java))
            }
        } else {
            // Only a launch that carries intent data is routed through launchFromUrlScheme. Every
            // other launch opens SplashActivity.
            val intent = if (intent.data != null) {
                launchFromUrlScheme(intent.data)
            } else {
                Intent(this, SplashActivity::class.java)
            }

            startActivity(intent)
        }
    }

    /**
     * Chooses SplashActivity or MainActivity by the same accountListId -1 rule and adds share data
     * when present.
     */
    private fun launchFromUrlScheme(url: Uri?): Intent {
        val next = if (activeUserData != null && activeUserData!!.accountListId == -1) {
            SplashActivity::class.java
        } else {
            MainActivity::class.java
        }
        val intent = Intent(this, next)

        // Only the gsshare host adds an extra. A null URI or any other host returns the intent
        // with no extras.
        when (url?.host) {
            SCHEME_HOST_SHARE -> {
                // A URI with host gsshare and query temp_id=42 yields the extra temp_id "42". If
                // the parameter is missing, nothing is added.
                val id = url.getQueryParameter(SCHEME_SHARE_KEY_ID)
                id?.let {
                    intent.putExtra("temp_id", it)
                }
            }
        }

        return intent
    }
}
