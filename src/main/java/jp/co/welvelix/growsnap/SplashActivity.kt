/*
 * Shows the splash screen, clears Glide's caches, runs the forced-update check and then the
 * sign-in check, and finally routes to the main, agreement or onboarding screen. When sign-in
 * succeeds, the user is saved to the local database and six required loads run through
 * registerData. Their outcome decides whether next() is called automatically. signInState is the
 * state shared between the IO coroutine, the tap handler and next(). It stays null until a sign-in
 * result arrives, so taps are ignored until then. next() copies selected intent extras into the
 * forwarded launch.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import jp.co.welvelix.growsnap.agreement.AgreementActivity
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.checkForcedUpdate
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.db.model.UserData
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import jp.co.welvelix.growsnap.utils.appComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        clearHistoryStack()
    }

    override fun onShow() {
        clearGliceCache()
        // The sign-in check starts only when the update check lets the app continue; otherwise
        // nothing more happens here.
        checkForcedUpdate(this) { isNext ->
            if (isNext) {
                authority()
            }
        }
    }

    override fun onAuthorityResult(isSignin: Boolean) {
        if (isSignin) {
            activeUserData = GrowsnapApplication.instance.user
            // The database save runs apart from the IO loads below, and neither waits for the
            // other.
            GlobalScope.launch(Dispatchers.Main) {
                val userEntity = UserData(GrowsnapApplication.instance.user)
                this@SplashActivity.appComponent().userDao().insertOrUpdate(userEntity)
            }
            GlobalScope.launch(Dispatchers.IO) {
                // On a failed load next() is not called, but the sign-in stands, so a tap on the
                // splash goes on through onClickSplashBase. The background loads run either way.
                val loaded = registerData()
                // This is set only after the required loads finish, so a tap arriving earlier
                // still sees null and is ignored.
                signInState = "ok"
                if (loaded) next()
                registerDataInBackground()
            }
        } else {
            // "ng" makes next() skip the signed-in branch and go to the share dialog or
            // onboarding.
            signInState = "ng"
            next()
        }
    }

    private var signInState: String? = null

    private fun clearGliceCache() {
        val glide = Glide.get(this)
        glide.clearMemory()
        GlobalScope.launch(Dispatchers.IO) {
            // Glide's disk-cache clearing has to run off the main thread, hence the IO dispatcher.
            glide.clearDiskCache()
        }
    }

    // Resumes with true once all six loads succeed, or with false on the first failure
    private suspend fun registerData() = suspendCoroutine<Boolean> {
        // Each of the six callbacks decrements cnt. If all succeed, cnt reaches 0 and true is
        // returned. If the third one fails, cnt is forced to 0 and false is returned at once;
        // later callbacks push cnt to -1, -2 and so on, so neither branch resumes a second time.
        var cnt = 6
        var isResume = false
        val completed: (Boolean) -> Unit = { success ->
            cnt--
            if (!success && !isResume) {
                cnt = 0
                isResume = true
                it.resume(false)
            } else if (cnt == 0) {
                it.resume(true)
            }
        }
        GrowsnapApplication.instance.growsnapService?.let {
            it.setCalendarList(completed)
            it.setTagsList(completed)
            it.setProductCalendar(completed)
            it.setCampaignBanner(completed)
            it.setSharedGrowsnapList(completed)
            it.setLocalPushTicketList { success -> completed(success) }
        }
    }

    private fun registerDataInBackground() {
        GrowsnapApplication.instance.growsnapService?.let {
            it.setHolidayCalendarList()
            it.setUserData()
            it.setNotificationSetting()
            it.setNotificationList()
            it.setWeather()
        }
        val prefs = SharedPrefUtil(this)
        val token = prefs.getSnsToken()
        val endpoint = prefs.getSnsEndpoint()
        // The push token is sent only when both the token and the endpoint are non-empty.
        if (token != "" && endpoint != "") {
            GrowsnapApplication.instance.growsnapService?.sendSnsToken(token, endpoint)
        }
    }

    /**
     * Tap handler on the splash view; it does nothing until a sign-in result has set signInState.
     */
    fun onClickSplashBase(view: View) {
        if (signInState == null) {
            return
        }
        next()
    }

    fun next() {
        // An absent temp_id becomes "", so the checks below only need to compare against the empty
        // string.
        val tempId = intent.getStringExtra("temp_id") ?: ""
        if (isBootedApp && signInState == "ok") {
            val db = db
            // With no database or an accountListId of 0 or less, a signed-in user still goes to
            // onboarding.
            if (db != null && GrowsnapApplication.instance.user.accountListId > 0) {
                val locationType = intent.getStringExtra("locationType")
                val notificationId = intent.getStringExtra("notificationId")
                val notificationType = intent.getBooleanExtra("notificationType", true)
                val keyEventPush = intent.getBooleanExtra("key_event_push", false)
                val notificationTicket = intent.getBooleanExtra("notificationTicket", false)
                // Only the extras actually present are forwarded; notificationType, which defaults
                // to true, is added only together with notificationId.
                val extras: MutableMap<String, Any?> = HashMap()
                if (!TextUtils.isEmpty(locationType)) {
                    extras["locationType"] = locationType
                }
                if (!TextUtils.isEmpty(notificationId)) {
                    extras["notificationId"] = notificationId
                    extras["notificationType"] = notificationType
                }
                if (keyEventPush) {
                    extras["key_event_push"] = true
                }
                if (notificationTicket) {
                    extras["notificationTicket"] = true
                }
                if (tempId != "") {
                    extras["temp_id"] = tempId
                }
                // Only rule_flg == 1 leads to MainActivity with the extras. Any other value, or a
                // null activeUserData, opens the agreement screen without extras.
                if (activeUserData?.rule_flg == 1) {
                    forwardActivity(MainActivity::class.java, false, extras)
                } else forwardActivity(AgreementActivity::class.java, true)
            } else {
                forwardActivity(OnboardingActivity::class.java, false)
            }
        } else if (tempId != "") {
            // Without a successful sign-in, a shared-item launch shows a notice, and both the OK
            // button and dismissal lead to onboarding.
            launchUI(this) {
                showDialog(
                    this,
                    msg = getString(R.string.share_dialog_no_login_msg),
                    positiveButtonLabel = getString(R.string.share_dialog_ok_button),
                    positiveButtonListener = DialogInterface.OnClickListener { _, _ ->
                        forwardActivity(OnboardingActivity::class.java, false)
                    },
                    dismissListener = DialogInterface.OnDismissListener { _ ->
                        forwardActivity(OnboardingActivity::class.java, false)
                    })
            }
        } else {
            // The plain case waits 2000 ms so the splash stays visible before onboarding.
            launch {
                Thread.sleep(2000)
                forwardActivity(OnboardingActivity::class.java, false)
            }
        }
    }
}
