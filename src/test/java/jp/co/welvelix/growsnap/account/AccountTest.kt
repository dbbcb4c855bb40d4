package jp.co.welvelix.growsnap.account

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.preference.PreferenceManager
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool
import jp.co.welvelix.growsnap.*
import jp.co.welvelix.growsnap.agreement.AgreementActivity
import jp.co.welvelix.growsnap.common.AuthorityManager
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/** Area A: start-up, sign-in and account, each job from the screen the program reaches it on. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app get() = RuntimeEnvironment.getApplication() as GrowsnapApplication
    private val email = "${UUID.randomUUID()}@example.com"
    private val pw = "abcd1234"

    @Before fun server() = ServerReplacement.start()

    /** Runs the main looper, where server and Cognito answers arrive, until [get] gives something. */
    private fun <T : Any> until(get: () -> T?): T {
        repeat(300) { shadowOf(Looper.getMainLooper()).idle(); get()?.let { return it }; Thread.sleep(50) }
        error("timed out")
    }
    /** The next screen the app starts that is [cls] (others started before it are passed over). */
    private fun to(cls: Class<*>): Intent = until {
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
    }
    @Suppress("UNCHECKED_CAST")
    private fun open(i: Intent) = Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get()
    private fun open(cls: Class<*>, vararg extra: Pair<String, String>) = open(Intent(app, cls).apply { extra.forEach { putExtra(it.first, it.second) } })
    private fun go(cls: Class<*>) = open(to(cls))
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.typeCode(code: String) = listOf(R.id.authNumberEdit1, R.id.authNumberEdit2, R.id.authNumberEdit3,
        R.id.authNumberEdit4, R.id.authNumberEdit5, R.id.authNumberEdit6).forEachIndexed { i, id -> type(id, code.substring(i, i + 1)) }
    private fun dialog(text: Int): AlertDialog = until {
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && shadowOf(it).message == app.getString(text) }
    }
    private fun ok(text: Int) = dialog(text).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    private fun toast() = until { ShadowToast.getTextOfLatestToast() }
    private val code get() = until { CognitoUserPool.lastCode(app.user.userId) }

    /** The sign-up form filled in and sent. */
    private fun Activity.signUp() = apply {
        type(R.id.signUpUserName, "Hanako"); type(R.id.signUpUserEmail, email); type(R.id.signUpUserPassword, pw)
        findViewById<CheckBox>(R.id.signAgreeCheck).isChecked = true
        (this as SignUpActivity).onClickSignupSkipButton(View(this))
    }
    /** A new account, signed in the way sign-up leaves it. */
    private fun newUser() = open(SignUpActivity::class.java).signUp().also { to(InitialNotificationSettingActivity::class.java) }

    @Test fun aNewUserGoesFromTheLauncherThroughSignUpToTheHomeScreen() {
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        go(SplashActivity::class.java)
        (go(OnboardingActivity::class.java) as OnboardingActivity).onClickBoardingBase(View(app))
        go(SignUpActivity::class.java).signUp()
        val a = go(InitialNotificationSettingActivity::class.java) as InitialNotificationSettingActivity
        a.onClickNotificationSettingButton(View(a).apply { tag = "notification_true" })
        assertTrue(to(MainActivity::class.java).getBooleanExtra("sign_up", false))
        assertTrue(app.user.accountListId > 0)
    }

    @Test fun aSharedLinkWithoutSignInLeadsToOnboarding() {
        open(Intent(Intent.ACTION_VIEW, Uri.parse("growsnap://gsshare?temp_id=abc"), app, LaunchActivity::class.java))
        assertEquals("abc", go(SplashActivity::class.java).intent.getStringExtra("temp_id"))
        ok(R.string.share_dialog_no_login_msg)
        to(OnboardingActivity::class.java)
    }

    @Test fun theSplashSignsAKnownUserInAgainAndOpensTheTerms() {
        newUser()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("booted", true).apply()
        open(LaunchActivity::class.java)
        go(SplashActivity::class.java)
        to(AgreementActivity::class.java)
    }

    @Test fun aKnownUserSignsInAndAcceptsTheTerms() {
        newUser()
        val a = open(SignInActivity::class.java).apply { type(R.id.signinEmail, email); type(R.id.signinPassword, pw) }
        (a as SignInActivity).onClickSigninLoginButton(View(a))
        (go(AgreementActivity::class.java) as AgreementActivity).onLogin()
        to(InitialNotificationSettingActivity::class.java)
    }

    @Test fun decliningTheTermsSignsOut() {
        newUser()
        (open(AgreementActivity::class.java) as AgreementActivity).onLogout()
        to(SignInActivity::class.java)
        assertEquals(null, app.apiToken)
    }

    @Test fun anUnconfirmedSignUpIsConfirmedWithTheMailedCode() {
        AuthorityManager.signup("Hanako", email, pw) { _, _, _, _ -> }
        code
        open(SignUpActivity::class.java).signUp()
        ok(R.string.signup_page_cognito_unconfirmed_message)
        val a = go(InputAuthNumberActivity::class.java) as InputAuthNumberActivity
        a.onClickNotReceiveMail(View(a))
        go(MailUndeliveredActivity::class.java).let { (it as MailUndeliveredActivity).onClickResendMail(View(it)) }
        ok(R.string.mail_undelivered_resend_dialog_msg)
        a.typeCode(code); a.onClickInputAuthNumberButton(View(a))
        to(ChildEditActivity::class.java)
    }

    @Test fun aForgottenPasswordIsResetWithTheMailedCode() {
        newUser()
        val a = open(PasswordFogotActivity::class.java).apply { type(R.id.passwordForgotEmailText, email) }
        (a as PasswordFogotActivity).onClickPasswordForgotEmailSendButton(View(a))
        ok(R.string.forgot_password_page_send_email_dialog_message)
        val input = go(InputAuthNumberActivity::class.java) as InputAuthNumberActivity
        input.typeCode(code); input.type(R.id.inputAuthNewPasswordText, "efgh5678")
        input.onClickInputAuthNumberButton(View(input))
        ok(R.string.input_auth_new_password_setting)
        to(SignInActivity::class.java)
    }

    @Test fun theUserDeletesTheAccountWithThePassword() {
        newUser()
        val a = open(UnregisterActivity::class.java).apply { type(R.id.unregisterPassword, pw) }
        a.findViewById<View>(R.id.unregisterButton).performClick()
        ok(R.string.unregister_page_confirm)
        assertTrue(to(SignUpActivity::class.java).getBooleanExtra("unregister", false))
    }

    @Test fun theUserChangesTheEmailAddressWithTheMailedCode() {
        newUser()
        val a = open(ChangeMailActivity::class.java).apply { type(R.id.changeMailEmailText, "new-$email") }
        (a as ChangeMailActivity).onClickChangeMailButton(View(a))
        val input = go(InputAuthNumberActivity::class.java) as InputAuthNumberActivity
        input.typeCode(code); input.onClickInputAuthNumberButton(View(input))
        ok(R.string.input_auth_change_email_dialog_msg)
        to(MainActivity::class.java)
        assertEquals("new-$email", app.user.email)
    }

    @Test fun theUserChangesThePassword() {
        newUser()
        val a = open(ChangePasswordActivity::class.java).apply { type(R.id.changePasswordCurrentText, pw); type(R.id.changePasswordNewText, "efgh5678") }
        (a as ChangePasswordActivity).onClickChangePasswordButton(View(a))
        dialog(R.string.input_auth_new_password_setting)
    }

    // the mistakes the code checks

    @Test fun signUpWithoutAnEmailAddressIsRefused() {
        val a = open(SignUpActivity::class.java).apply { type(R.id.signUpUserName, "Hanako") }
        (a as SignUpActivity).onClickSignupSkipButton(View(a))
        assertEquals(app.getString(R.string.signup_page_no_email), toast())
    }

    @Test fun signInWithAPasswordOfTheWrongFormIsRefused() {
        val a = open(SignInActivity::class.java).apply { type(R.id.signinEmail, email); type(R.id.signinPassword, "abc") }
        (a as SignInActivity).onClickSigninLoginButton(View(a))
        assertEquals(app.getString(R.string.signin_page_signin_failure), toast())
    }

    @Test fun aWrongCodeIsRefused() {
        newUser()
        val a = open(InputAuthNumberActivity::class.java, "newEmail" to "new-$email") as InputAuthNumberActivity
        a.typeCode("000000"); a.onClickInputAuthNumberButton(View(a))
        dialog(R.string.input_auth_change_email_dialog_fail_msg)
    }

    @Test fun deletingWithAnotherPasswordIsRefused() {
        newUser()
        val a = open(UnregisterActivity::class.java).apply { type(R.id.unregisterPassword, "zzzz9999") }
        a.findViewById<View>(R.id.unregisterButton).performClick()
        dialog(R.string.unregister_page_unmatch)
    }
}
