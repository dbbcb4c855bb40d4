/*
 * Runs the sign-up screen. It checks the name, email, password and the agreement checkbox, then
 * passes the three fields to AuthorityManager.signupSkip and branches on the callback. An
 * unconfirmed account gets its confirmation code resent and is sent to InputAuthNumberActivity. On
 * success, skipSignUp confirms the account, saves the user, starts registerData and registerToken,
 * and moves to MainActivity or InitialNotificationSettingActivity. The steps share the
 * "SignUpState" preference, activeUserData and GrowsnapApplication.instance.user, and skipSignUp
 * only works after the success branch has set activeUserData, because it reads that field with !!.
 */
package jp.co.welvelix.growsnap

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.preference.PreferenceManager
import com.appsflyer.AppsFlyerLib
import com.google.firebase.iid.FirebaseInstanceId
import jp.co.welvelix.growsnap.common.AuthorityManager
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.isOnline
import jp.co.welvelix.growsnap.common.isValidPassword
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.component.LinkedTextView
import jp.co.welvelix.growsnap.component.TwoByteOnlyEditText
import jp.co.welvelix.growsnap.db.model.UserData
import jp.co.welvelix.growsnap.service.GrowsnapInstanceIDService
import jp.co.welvelix.growsnap.utils.appComponent
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The sign-up button's enabled state is handled by a text watcher and a checkbox listener, both
 * registered in onShow.
 */
class SignUpActivity : BaseActivity() {

    /**
     * 初期処理
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        // 文言のリンクのイベント処理設定
        val linkedText = findViewById<LinkedTextView>(R.id.signAgreeCheckText)

        // Maps each piece of visible link text to a key, and the click listener below switches on
        // that key.
        val linkedTextMap = HashMap<String, String>()

        linkedTextMap[resources.getString(R.string.signup_page_rule)] = "rule"
        linkedTextMap[resources.getString(R.string.signup_page_privacy_policy)] = "privacy_policy"

        linkedText.setLinkedText(resources.getString(R.string.signup_page_agree), linkedTextMap)
        linkedText.onLinkedClickListener = object : LinkedTextView.OnLinkedTextClickListener {
            override fun onClick(key: String, link: String) {
                // Only the "rule" key opens the terms page; any other key opens the privacy page.
                if (link == "rule") {
                    val nextParams: HashMap<String, Any?> = hashMapOf("page" to "rule")
                    forwardActivity(StaticActivity::class.java, false, nextParams)
                } else {
                    val nextParams: HashMap<String, Any?> = hashMapOf("page" to "privacy")
                    forwardActivity(StaticActivity::class.java, false, nextParams)
                }
            }
        }

        // ツールバーのイベント処理設定
        val toolBar = findViewById<View>(R.id.signUpToolBar)
        val backTextView = toolBar.findViewById<TextView>(R.id.toolbarBackText)
        backTextView.text = resources.getString(R.string.signup_page_toolbar_back)
        val toolBarBackArea = toolBar.findViewById<LinearLayout>(R.id.toolbarBackArea)
        toolBarBackArea.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // 初回起動画面に戻る
                clearHistoryStack(OnboardingActivity::class.java)
                forwardActivity(OnboardingActivity::class.java, false)
            }
        })
    }

    override fun onShow() {
        // Listeners are attached here rather than in onCreate, so each call to onShow adds another
        // watcher to every field.
        setCheckAgreeEventListener()
        if (intent.getBooleanExtra("unregister", false)) {
            showDialog(this,
                    resources.getString(R.string.unregister_page_complete_title),
                    resources.getString(R.string.unregister_page_complete),
                    resources.getString(R.string.signup_page_dialog_ok),
                    { dialogInterface: DialogInterface, _: Int ->
                        dialogInterface.dismiss()
                    }
            )
            // Removing the extra means the unregister-complete dialog appears only once, even if
            // onShow runs again with the same intent.
            intent.removeExtra("unregister")
        }
    }

    /**
     * Suspends until the eight service calls below have reported back. execCnt counts down once
     * per callback and the coroutine resumes true when it reaches 0. On the first false result the
     * count is forced to 0 and the coroutine resumes false. Every later callback then drives
     * execCnt negative, which fails both checks, so resume is never called a second time. Example:
     * three successes take execCnt from 8 to 5, and a failure takes it to 4, then 0, and resumes
     * false; the next callback makes it -1 and is ignored.
     */
    suspend fun registerData() = suspendCoroutine<Boolean> { cont ->
        var execCnt = 8
        val callBack: ((Boolean) -> Unit) = l@{ result: Boolean ->
            execCnt--
            if (!result && execCnt >= 0) {
                execCnt = 0
                cont.resume(false)
                return@l
            }
            if (execCnt == 0) cont.resume(true)
        }
        // There are exactly eight calls here, matching the starting execCnt of 8, so adding or
        // removing a call means changing that number.
        GrowsnapApplication.instance.growsnapService?.setCommonCalendarList(null, null, callBack)
        GrowsnapApplication.instance.growsnapService?.setLatelyCalendarList(callBack)
        GrowsnapApplication.instance.growsnapService?.setHolidayCalendarList(callBack)
        GrowsnapApplication.instance.growsnapService?.setNotificationList(callBack)
        GrowsnapApplication.instance.growsnapService?.setWeather(callBack)
        GrowsnapApplication.instance.growsnapService?.setLocalPush(callBack)
        GrowsnapApplication.instance.growsnapService?.setLocalPushTicketList(null, callBack)
        GrowsnapApplication.instance.growsnapService?.setCampaignBanner(callBack)
    }

    /**
     * Runs on GlobalScope, so it does not block the caller. The FCM token is passed to
     * sendRegistrationToServer to get a device id, and sendSnsToken is called only when both the
     * token and the device id are non-null and non-empty.
     */
    fun registerToken() {
        GlobalScope.launch {
            val token = FirebaseInstanceId.getInstance().token
            val deviceId = GrowsnapInstanceIDService().sendRegistrationToServer(token)
            if (token != null && token != "" && deviceId != null && deviceId != "") {
                GrowsnapApplication.instance.growsnapService!!.sendSnsToken(token, deviceId)
            }
        }
    }

    /**
     * ログインせずに利用ボタン押下時の処理
     */
    fun onClickSignupSkipButton(view: View) {
        // The analytics event is sent on every tap, even when validation fails afterwards.
        AppsFlyerLib.getInstance().trackEvent(this, "tap_signup", null)
        val signUpUserName = findViewById<TwoByteOnlyEditText>(R.id.signUpUserName).text.toString()
        val signUpUserEmail = findViewById<TwoByteOnlyEditText>(R.id.signUpUserEmail).text.toString()
        val signUpUserPassword = findViewById<TwoByteOnlyEditText>(R.id.signUpUserPassword).text.toString()

        // validate reads the fields again and shows its own Toast, so a failure here just returns.
        if (!validate()) {// 項目チェック
            return
        }
        // ログ書き込み
        Log.log("userName=" + signUpUserName)
        // Only the name and email are logged; the password is not.
        Log.log("userEmail=" + signUpUserEmail)

        // オフラインチェック
        if (!isOnline(this)) { // オフラインの場合
            // オフラインの場合、ネットワークエラーダイアログ表示
            this.showNetworkErrorDialog()
            return
        }
        // 画面ロック
        showGlobalProgress(true)
        // Cognto メール認証連携
        AuthorityManager.signupSkip(signUpUserName, signUpUserEmail, signUpUserPassword) { s, s2, s3, id ->
            if (!s && s3 == "cognitoUnconfirmed") {
                // メール認証待ち
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                // Records that the user is waiting to enter a confirmation code; skipSignUp later
                // resets this key to an empty string.
                preferences.edit().putString("SignUpState", "InputAuthNumber").apply()

                this.tempSaveActiveUser()
                // When id is null, the resend below uses whatever userId the application user
                // already has.
                if (id != null) {
                    GrowsnapApplication.instance.user.userId = id
                    this.activeUserData?.userId = id
                }
                // Runs on Dispatchers.Main so the dialogs built below are shown on the UI thread
                // once the resend call returns. A null exception means the resend succeeded.
                GlobalScope.launch(Dispatchers.Main) {
                    // STEP.1 verification code resend
                    val exception = GrowsnapApplication.instance.cognitoManager!!.cognitoResendConfirmationCode(GrowsnapApplication.instance.user.userId)

                    val alertDialogBuilder = AlertDialog.Builder(this@SignUpActivity)
                    if (exception == null) {
                        // STEP.2 success
                        showGlobalProgress(false)
                        alertDialogBuilder.setMessage(resources.getString(R.string.signup_page_cognito_unconfirmed_message))
                        alertDialogBuilder.setPositiveButton(android.R.string.yes) { _, _ ->
                            this@SignUpActivity.forwardActivity(InputAuthNumberActivity::class.java)
                        }
                        alertDialogBuilder.create().show()
                    } else {
                        // STEP.2 failure
                        showGlobalProgress(false)
                        var exceptionMsg: String = resources.getString(R.string.mail_undelivered_resend_failed_dialog_msg)
                        // The error type is found by searching the exception's toString for
                        // "LimitExceededException", which picks a more specific message; any other
                        // failure shows the general resend-failed message.
                        val pattern = Regex("LimitExceededException")
                        if (pattern.containsMatchIn(exception.toString())) {
                            exceptionMsg = resources.getString(R.string.mail_undelivered_resend_failed_cognito_error_dialog_msg)
                        }

                        alertDialogBuilder.setMessage(exceptionMsg)
                        alertDialogBuilder.setPositiveButton(android.R.string.yes) { _, _ ->
                        }
                        alertDialogBuilder.create().show()
                    }
                }
                return@signupSkip
            }

            // s is true and s3 is not "cognitoUnconfirmed", so this is the success path.
            if (s) {
                //ユーザー登録成功
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                preferences.edit().putString("SignUpState", "SkipMember").apply()

                this.tempSaveActiveUser()

                // チュートリアルで利用した、選ばれた画像、カレンダー、通知のデータを保存する
                this.activeUserData = GrowsnapApplication.instance.user
                // データの保存
                this.skipSignUp()

            } else {
                // 認証エラー
                val authMsg: String = when (s3) {
                // 未認証ユーザー
                    "unconfirmed" -> {
                        resources.getString(R.string.signup_page_not_confirm_email_dialog_msg)
                    }
                // 存在しないドメイン
                    "hostNotFound" -> {
                        resources.getString(R.string.signup_page_domain_email_dialog_msg)
                    }
                // メール重複
                    "emailConflict" -> {
                        resources.getString(R.string.signup_page_conflict_email_dialog_msg)
                    }
                // 認証エラー
                    "authenticationFailed" -> {
                        resources.getString(R.string.signup_page_not_auth_error_msg)
                    }
                // ネットワークエラー
                    "networkError" -> {
                        resources.getString(R.string.signup_page_not_network_msg)
                    }
                // サーバーエラー
                    "serverError" -> {
                        resources.getString(R.string.signup_page_not_server_error_msg)
                    }
                // その他エラー
                    else -> ""
                }
                // The progress lock is removed before the error Toast is shown.
                launchUI(this) {
                    showGlobalProgress(false)
                    Toast.makeText(this, authMsg, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Resets "SignUpState" to an empty string, then confirms the account using the name, userId
     * and password from activeUserData, so activeUserData must be non-null on entry. On success,
     * the calls below run in order: set the password, save the user, start the data and token
     * registration, then move on. On failure, the progress lock is removed and a dialog is shown.
     */
    fun skipSignUp() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        preferences.edit().putString("SignUpState", "").apply()
        AuthorityManager.confirmSkipSignUp(activeUserData!!.name, activeUserData!!.userId, activeUserData!!.password) {
            if (it) {
                this.setPassword(activeUserData!!.password)
                // チュートリアル利用時の内容を保存
                this.activeUserData = GrowsnapApplication.instance.user

                // The user record is written to the Room DAO inside launchUI, with activeUserData
                // re-read from the application user just before.
                launchUI(this) {
                    this.activeUserData?.let {
                        this.appComponent().userDao().insertOrUpdate(UserData(it))
                    }
                }
                // データの保存
                GlobalScope.async {
                    registerData()
                }

                // SNSのトークンを保存
                registerToken()

                // The history stack is cleared, and the CLEAR_TASK and NEW_TASK flags below also
                // start the next screen in a fresh task.
                clearHistoryStack()

                // アプリ起動のパラメータ。初回起動はサインアップ処理
                val startActivityParam: HashMap<String, Any?> = hashMapOf(Pair("sign_up", true))

                // 通知設定済みの場合は、 通知設定画面 を飛ばす
                val doneNotification = preferences.getBoolean("notificationCoach", false)
                if (doneNotification) {
                    forwardActivity(MainActivity::class.java, false, startActivityParam, flags = listOf(Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_NEW_TASK))
                } else {
                    forwardActivity(InitialNotificationSettingActivity::class.java, false, startActivityParam, flags = listOf(Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            } else {
                launchUI(this) {
                    showGlobalProgress(false)
                    val alertDialogBuilder = AlertDialog.Builder(this)
                    alertDialogBuilder.setMessage(resources.getString(R.string.input_auth_change_email_dialog_fail_msg))
                    alertDialogBuilder.setPositiveButton(android.R.string.yes) { _, _ ->
                        // なにもしない
                    }
                    alertDialogBuilder.create().show()
                }
            }
        }
    }

    /**
     * ユーザー項目をチェック
     */
    private fun validate(): Boolean {
        // Checks run in a fixed order: name, email empty, @ mark, spaces, email length, password
        // empty, password rule, agreement checkbox. The first failure shows its Toast and returns
        // false, so only one message appears per tap.
        val name = findViewById<TwoByteOnlyEditText>(R.id.signUpUserName)
        val userName = name.text.toString()
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, getStringFromResource(R.string.signup_page_no_name), Toast.LENGTH_LONG).show()
            return false
        }

        val userMail = findViewById<TwoByteOnlyEditText>(R.id.signUpUserEmail).text.toString()
        if (TextUtils.isEmpty(userMail)) {
            Toast.makeText(this, getStringFromResource(R.string.signup_page_no_email), Toast.LENGTH_LONG).show()
            return false
        }

        // The @-mark and space checks share one error message; the length check has a separate
        // one.
        if (!checkAtMark(userMail)) {
            Toast.makeText(this, getStringFromResource(R.string.signup_page_error_email), Toast.LENGTH_LONG).show()
            return false
        }
        if (!checkSpace(userMail)) {
            Toast.makeText(this, getStringFromResource(R.string.signup_page_error_email), Toast.LENGTH_LONG).show()
            return false
        }
        if (!checkMailLength(userMail)) {
            Toast.makeText(this, getStringFromResource(R.string.signup_page_invalid_email), Toast.LENGTH_LONG).show()
            return false
        }

        val userPassword = findViewById<TwoByteOnlyEditText>(R.id.signUpUserPassword).text.toString()
        if (TextUtils.isEmpty(userPassword)) {
            Toast.makeText(this, getStringFromResource(R.string.signup_page_no_password), Toast.LENGTH_LONG).show()
            return false
        }

        if (!isValidPassword(userPassword)) {
            Toast.makeText(this, getStringFromResource(R.string.signup_page_invalid_password), Toast.LENGTH_LONG).show()
            return false
        }

        // The agreement box is checked here as well, because the button can be enabled while the
        // box is unchecked.
        if (!findViewById<CheckBox>(R.id.signAgreeCheck).isChecked) {
            Toast.makeText(this, getStringFromResource(R.string.signup_page_not_agree), Toast.LENGTH_LONG).show()
            return false
        }

        return true
    }

    /**
     * 登録ボタンを有効化する
     */
    private fun checkAgree() {
        // Only ever sets enabled to true; nothing in this screen disables the button again.
        val button = findViewById<Button>(R.id.signupToInputAuthNumberButton)
        button.isEnabled = true
    }

    /**
     * チェックボタンが有効化するかチェックのイベントリスナー
     */
    private fun setCheckAgreeEventListener() {
        // Any edit to any of the three fields enables the button, whatever the field now contains.
        val textWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkAgree()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }

        // イベントリスナーを各Editに登録
        findViewById<TwoByteOnlyEditText>(R.id.signUpUserName).addTextChangedListener(textWatcher)
        findViewById<TwoByteOnlyEditText>(R.id.signUpUserEmail).addTextChangedListener(textWatcher)
        findViewById<TwoByteOnlyEditText>(R.id.signUpUserPassword).addTextChangedListener(textWatcher)

        // チェックボタンが有効化するかのイベントリスナー
        findViewById<CheckBox>(R.id.signAgreeCheck).setOnCheckedChangeListener { _, _ ->
            checkAgree()
        }
    }

    /**
     * ログイン画面へ遷移するボタン押下時の処理
     */
    fun onClickSignUpToSignInButton(view: View) {
        // Calls forwardActivity with its default arguments, unlike the other transitions here,
        // which pass false or extra parameters.
        forwardActivity(SignInActivity::class.java)
    }
}
