/*
 * Hosts the terms-of-use screen: onCreate reuses or creates the AgreementFragment in contentFrame
 * and wraps it in an AgreementPresenter, and the activity then acts as the fragment's listener.
 * Accepting sends the agreement with the current user's account list id and session hash, and a
 * "200" code moves on to the next screen, while any other result shows a failure dialog. Declining
 * and the back key share one path that signs the user out and restarts at sign-in.
 */
package jp.co.welvelix.growsnap.agreement

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.preference.PreferenceManager
import jp.co.welvelix.growsnap.BaseActivity
import jp.co.welvelix.growsnap.InitialNotificationSettingActivity
import jp.co.welvelix.growsnap.MainActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.SignInActivity
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.AuthorityManager
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.launchUI
import jp.co.welvelix.growsnap.utils.appComponent
import jp.co.welvelix.growsnap.utils.replaceFragmentInActivity

class AgreementActivity : BaseActivity(), AgreementFragment.AgreementFragmentListener {

    private var presenter: AgreementPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)

        // After recreation the FragmentManager has already restored the fragment, so reusing it
        // avoids stacking a second copy in the same container.
        var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as AgreementFragment?
        if (fragment == null) {
            fragment = AgreementFragment.newInstance()
            replaceFragmentInActivity(fragment, R.id.contentFrame)
        }

        // A new presenter is built on every onCreate, and its init block hands itself to the
        // fragment, which links the two in both directions.
        presenter = AgreementPresenter(fragment, appComponent())
    }

    override fun onBackPressed() {
        // サインイン情報を削除してサインイン画面へ戻る
        Api.updateSnsToken("", "") {}
            // Sign-out is started right after the token call rather than from that call's empty
            // callback.
            AuthorityManager.signout { _ ->
                this.clearActiveUser()
                clearHistoryStack()
                // The CLEAR_TASK plus NEW_TASK flags make sign-in the root of a fresh task, so
                // back cannot return to this screen.
                forwardActivity(SignInActivity::class.java, false, null, null, null, listOf(Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_NEW_TASK))
            }
    }

    override fun onLogin() {

        val accountlistId = GrowsnapApplication.instance.user.accountListId
        val sessionId = GrowsnapApplication.instance.hash
        this.showGlobalProgress(true)
        Api.agreement(accountlistId, sessionId) { result ->
            launchUI {

                // A null result counts as a failure, just like any code other than "200".
                if(result?.code == "200"){ // 規約成功

                    val preferences = PreferenceManager.getDefaultSharedPreferences(this@AgreementActivity)
                    // A missing key reads as false, so the user goes to the notification setup
                    // screen unless the flag was stored as true.
                    val boolean = preferences.getBoolean("notificationCoach", false)

                    this@AgreementActivity.showGlobalProgress(false)
                    if(boolean){
                        this@AgreementActivity.forwardActivity(MainActivity::class.java, false, null, null, null, listOf(Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_NEW_TASK))
                    } else {
                        // No flags are passed here, so this activity stays on the back stack
                        // behind the setup screen.
                        this@AgreementActivity.forwardActivity(InitialNotificationSettingActivity::class.java, false, null, null, null, null)
                    }

                } else {
                    // 失敗
                    this@AgreementActivity.showGlobalProgress(false)
                    showDialog(
                        this@AgreementActivity, null,
                        this@AgreementActivity.resources.getString(R.string.signin_agreement_failure),
                        this@AgreementActivity.resources.getString(R.string.signin_agreement_failure_dialog_ok),
                        DialogInterface.OnClickListener { _, _ -> }
                    )
                }
            }
        }
    }

    override fun onLogout() {
        // The decline button reuses the back-key handler, so both clear the session the same way.
        this.onBackPressed()
    }
}
