/*
 * Robolectric tests that walk each account job through the screens a user would pass, with
 * ServerReplacement answering the app's requests. Each test opens a screen with a real intent,
 * types into its fields, calls its click handler directly, then follows the intents the app
 * starts. Waiting is done by `until`, which runs the main looper between polls. `to` and `go` take
 * started screens in order, and `dialog` and `ok` wait for an alert with a given message. Most
 * tests begin with `newUser`, so the later screens find a signed-in account.
 */
package jp.co.welvelix.growsnap.account

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.preference.PreferenceManager
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool
import jp.co.welvelix.growsnap.*
import jp.co.welvelix.growsnap.R.id.*
import jp.co.welvelix.growsnap.R.string.*
import jp.co.welvelix.growsnap.agreement.AgreementActivity
import jp.co.welvelix.growsnap.common.AuthorityManager
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.data.ActiveUserData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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

/** Start-up, sign-in and account, each job from the screen the program reaches it on. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A getter, so each use reads the application Robolectric currently holds.
     */
    private val app get() = RuntimeEnvironment.getApplication() as GrowsnapApplication
    /**
     * A fresh address for each test instance, so no two tests sign up the same address.
     */
    private val email = "${UUID.randomUUID()}@example.com"
    private val pw = "abcd1234"
    /**
     * A new throwaway view on each read, passed to click handlers that are called directly.
     */
    private val v get() = View(app)

    /**
     * Started before every test, so every request a screen sends has something to answer it.
     */
    @Before fun server() = ServerReplacement.start()

    /** Runs the main looper, where server and Cognito answers arrive, until [get] gives something. */
    private fun <T : Any> until(get: () -> T?): T {
        // At most 300 rounds with 50 ms sleeps, about 15 s, before failing. `get` runs after each
        // idle, so replies posted to the main looper are handled before it looks.
        repeat(300) { shadowOf(Looper.getMainLooper()).idle(); get()?.let { return it }; Thread.sleep(50) }
        error("timed out")
    }
    /** The next start of screen T (screens started before it are passed over). */
    private inline fun <reified T> to(): Intent = until {
        // `nextStartedActivity` pops one intent per call and gives null when none are left, which
        // ends the sequence. Intents before the match are consumed and lost, and so are unmatched
        // ones in a round that finds nothing.
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == T::class.java.name }
    }
    @Suppress("UNCHECKED_CAST")
    private fun <T> open(i: Intent) = Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get() as T
    /**
     * Each pair is a view id and the text set into that EditText once the screen is set up.
     */
    private inline fun <reified T> open(vararg text: Pair<Int, String>): T = open<T>(Intent(app, T::class.java)).also { a -> text.forEach { (a as Activity).type(it) } }
    private inline fun <reified T> go(): T = open(to<T>())
    /**
     * Sets the text directly, without key events.
     */
    private fun Activity.type(t: Pair<Int, String>) = findViewById<EditText>(t.first)!!.setText(t.second)
    /**
     * Puts the i-th character of `code` into the i-th of six boxes, so the code needs at least six
     * characters.
     */
    private fun Activity.typeCode(code: String) = listOf(authNumberEdit1, authNumberEdit2, authNumberEdit3, authNumberEdit4,
        authNumberEdit5, authNumberEdit6).forEachIndexed { i, id -> type(id to code.substring(i, i + 1)) }
    /**
     * Looks only at the latest dialog: it must be an AlertDialog, still showing, with exactly this
     * message.
     */
    private fun dialog(text: Int): AlertDialog = until {
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && shadowOf(it).message == app.getString(text) }
    }
    private fun ok(text: Int) = dialog(text).getButton(BUTTON_POSITIVE).performClick()
    /**
     * Each read waits again and returns the latest code for the current user's id, so a read after
     * a resend gets the new code.
     */
    private val code get() = until { CognitoUserPool.lastCode(app.user.userId) }
    /** The device's SNS registrations the server replacement was sent, as its log lists them. */
    private fun registrations() = ServerReplacement.log.readLines().filter { it.startsWith("[sns]") }

    /** The sign-up form filled in and sent. */
    private fun SignUpActivity.signUp() {
        type(signUpUserName to "Hanako"); type(signUpUserEmail to email); type(signUpUserPassword to pw)
        // The agreement box must be checked for the form to go on.
        findViewById<CheckBox>(signAgreeCheck)!!.isChecked = true
        onClickSignupSkipButton(v)
    }
    /** A new account, signed in as sign-up leaves it. */
    private fun newUser() = open<SignUpActivity>().signUp().also { to<InitialNotificationSettingActivity>() }

    /**
     * The whole first run: launcher, splash, onboarding, sign-up, notification choice, then home
     * with the sign_up extra.
     */
    @Test fun aNewUserGoesFromTheLauncherThroughSignUpToTheHomeScreen() {
        open<LaunchActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        go<SplashActivity>()
        go<OnboardingActivity>().onClickBoardingBase(v)
        go<SignUpActivity>().signUp()
        go<InitialNotificationSettingActivity>().onClickNotificationSettingButton(View(app).apply { tag = "notification_true" })
        assertTrue(to<MainActivity>().getBooleanExtra("sign_up", false))
        assertTrue(app.user.accountListId > 0)
        // No default-preference value may equal the password.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).all.containsValue(pw))
    }

    @Test fun aSharedLinkWithoutSignInLeadsToOnboarding() {
        // The temp_id in the link must reach the splash screen as an extra.
        open<LaunchActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("growsnap://gsshare?temp_id=abc"), app, LaunchActivity::class.java))
        assertEquals("abc", go<SplashActivity>().intent.getStringExtra("temp_id"))
        ok(share_dialog_no_login_msg)
        to<OnboardingActivity>()
    }

    @Test fun theSplashSignsAKnownUserInAgainAndOpensTheTerms() {
        newUser()
        // With this flag set, the splash takes the signed-in path to the terms, not onboarding.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("booted", true).apply()
        open<LaunchActivity>()
        go<SplashActivity>()
        to<AgreementActivity>()
    }

    @Test fun aScreenOpenedAfterTheProcessRestartedRestoresTheSession() {
        newUser()
        val id = app.user.accountListId
        // Replacing the user with an empty one, as after a process restart; opening a screen must
        // load the account id back.
        app.user = ActiveUserData()
        open<ChangePasswordActivity>()
        assertEquals(id, until { app.user.accountListId.takeIf { it > 0 } })
    }

    @Test fun aKnownUserSignsInAndAcceptsTheTerms() {
        newUser()
        open<SignInActivity>(signinEmail to email, signinPassword to pw).onClickSigninLoginButton(v)
        go<AgreementActivity>().onLogin()
        to<InitialNotificationSettingActivity>()
    }

    @Test fun decliningTheTermsSignsOut() {
        // Counted first, so the wait below looks for the two registrations this test adds.
        val sent = registrations().size
        newUser()
        open<SignInActivity>(signinEmail to email, signinPassword to pw).onClickSigninLoginButton(v)
        val terms = go<AgreementActivity>()
        until { registrations().getOrNull(sent + 1) }  // the device registrations of the sign-up and the sign-in
        val tags = app.appComponent().tagDao()
        val id = app.user.accountListId
        // The user's tag row exists before sign-out and is gone after it.
        assertNotNull(tags.selectByUserFlg(id))
        terms.onLogout()
        to<SignInActivity>()
        assertEquals("", app.user.s3Dir)
        assertNull(tags.selectByUserFlg(id))
        // The last registration sent an empty token and endpoint.
        until { registrations().last().takeIf { it.endsWith("token '' endpoint ''") } }
        // A later launch goes to onboarding, because the user was signed out.
        open<LaunchActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        go<SplashActivity>()
        to<OnboardingActivity>()
    }

    @Test fun anUnconfirmedSignUpIsConfirmedWithTheMailedCode() {
        val s = open<SignUpActivity>()
        // `code` waits for this sign-up's code, so the unconfirmed account exists before the form
        // sends the same address.
        AuthorityManager.signup("Hanako", email, pw) { _, _, _, _ -> }  // an earlier sign-up left unconfirmed
        code
        s.signUp()
        ok(signup_page_cognito_unconfirmed_message)
        val a = go<InputAuthNumberActivity>()
        a.onClickNotReceiveMail(v)
        go<MailUndeliveredActivity>().run {
            // onShow, which reads the sign-up flag, follows the screen's sign-in check
            until { javaClass.getDeclaredField("isSignUp").apply { isAccessible = true }.getBoolean(this).takeIf { it } }
            onClickResendMail(v)
        }
        ok(mail_undelivered_resend_dialog_msg)
        // `code` is read after the resend, so the newest code is typed into the screen opened
        // earlier.
        a.typeCode(code); a.onClickInputAuthNumberButton(v)
        to<ChildEditActivity>()
    }

    @Test fun aForgottenPasswordIsResetWithTheMailedCode() {
        newUser()
        // The screen's name is used as it is declared.
        open<PasswordFogotActivity>(passwordForgotEmailText to email).onClickPasswordForgotEmailSendButton(v)
        ok(forgot_password_page_send_email_dialog_message)
        // With a new password typed, the screen resets the password instead of confirming a
        // sign-up.
        go<InputAuthNumberActivity>().run { typeCode(code); type(inputAuthNewPasswordText to "efgh5678"); onClickInputAuthNumberButton(v) }
        ok(input_auth_new_password_setting)
        to<SignInActivity>()
    }

    @Test fun theUserDeletesTheAccountWithThePassword() {
        newUser()
        open<UnregisterActivity>(unregisterPassword to pw).findViewById<View>(unregisterButton)!!.performClick()
        ok(unregister_page_confirm)
        // The sign-up screen is reached with the unregister extra set.
        assertTrue(to<SignUpActivity>().getBooleanExtra("unregister", false))
    }

    @Test fun theUserChangesTheEmailAddressWithTheMailedCode() {
        newUser()
        open<ChangeMailActivity>(changeMailEmailText to "new-$email").onClickChangeMailButton(v)
        go<InputAuthNumberActivity>().run { typeCode(code); onClickInputAuthNumberButton(v) }
        ok(input_auth_change_email_dialog_msg)
        to<MainActivity>()
        // The local user takes the new address only after the code is accepted.
        assertEquals("new-$email", app.user.email)
    }

    @Test fun theUserChangesThePassword() {
        newUser()
        open<ChangePasswordActivity>(changePasswordCurrentText to pw, changePasswordNewText to "efgh5678").onClickChangePasswordButton(v)
        // Success is shown by the same message the password reset uses.
        dialog(input_auth_new_password_setting)
    }

    // the mistakes the code checks

    @Test fun signUpWithoutAnEmailAddressIsRefused() {
        open<SignUpActivity>(signUpUserName to "Hanako").onClickSignupSkipButton(v)
        assertEquals(app.getString(signup_page_no_email), ShadowToast.getTextOfLatestToast())
    }

    @Test fun signInWithAPasswordOfTheWrongFormIsRefused() {
        // "abc" gets the sign-in failure toast.
        open<SignInActivity>(signinEmail to email, signinPassword to "abc").onClickSigninLoginButton(v)
        assertEquals(app.getString(signin_page_signin_failure), ShadowToast.getTextOfLatestToast())
    }

    @Test fun aWrongCodeIsRefused() {
        newUser()
        // The newEmail extra puts the screen in change-address mode, so the wrong code gets the
        // change-address failure.
        open<InputAuthNumberActivity>(Intent(app, InputAuthNumberActivity::class.java).putExtra("newEmail", "new-$email")).run {
            typeCode("000000"); onClickInputAuthNumberButton(v)
        }
        dialog(input_auth_change_email_dialog_fail_msg)
    }

    @Test fun deletingWithAnotherPasswordIsRefused() {
        newUser()
        // A password that differs is refused with no confirmation dialog first.
        open<UnregisterActivity>(unregisterPassword to "zzzz9999").findViewById<View>(unregisterButton)!!.performClick()
        dialog(unregister_page_unmatch)
    }

    @Test fun aDeletionTheServerRefusesKeepsTheAccount() {
        newUser()
        app.user.email = "changed-$email"  // the address as another device changed it
        open<UnregisterActivity>(unregisterPassword to pw).findViewById<View>(unregisterButton)!!.performClick()
        ok(unregister_page_confirm)
        dialog(unregister_page_failure).run { onBackPressed(); assertTrue(isShowing) }  // only its button closes it
        // The account id stays set after the refused deletion.
        assertTrue(app.user.accountListId > 0)
    }
}
