/*
 * Signs a user in from an email and password form, then prepares local data and picks the next
 * screen. The login tap runs validate, checks connectivity and calls AuthorityManager.signin. On
 * success it clears WebView cookies and cached thumbnails and stores the password. In a
 * main-thread coroutine it then awaits registerData, which saves the user and waits for eleven
 * service loads. After that it starts registerToken in the background, resets the sign-up state,
 * clears the history stack and chooses the destination from the db, the account list id and the
 * rule flag.
 */
package jp.co.welvelix.growsnap

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.ImageButton
import android.widget.Toast
import androidx.preference.PreferenceManager
import com.appsflyer.AppsFlyerLib
import com.google.firebase.iid.FirebaseInstanceId
import java.io.File
import jp.co.welvelix.growsnap.agreement.AgreementActivity
import jp.co.welvelix.growsnap.common.AuthorityManager
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.isOnline
import jp.co.welvelix.growsnap.common.isValidPassword
import jp.co.welvelix.growsnap.db.model.UserData
import jp.co.welvelix.growsnap.service.GrowsnapInstanceIDService
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import jp.co.welvelix.growsnap.utils.appComponent
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_sign_in.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SignInActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        // The back arrow in the toolbar is hidden, so this screen offers no toolbar way back.
        signInToolbar.findViewById<ImageButton>(R.id.toolbarBackImage).visibility = View.GONE

        setTextChangedListener()
    }


    override fun onShow() {
        super.onShow()
        // Each time the screen is shown, the application-wide lastChildPosition is reset to null.
        GrowsnapApplication.instance.lastChildPosition = null
    }


    /**
     * ユーザデータを登録し、各種データの取得がすべて完了するまで待つ
     */
    suspend fun registerData(): Boolean = suspendCoroutine {

        // The current application user is written to the local user table before any of the
        // service loads below are started.
        val userData = UserData(GrowsnapApplication.instance.user)
        appComponent().userDao().insertOrUpdate(userData)

        // 完了待ちの処理数
        val execCnt = Ref.IntRef()
        // The count must equal the number of service calls below, eleven in all. Each callback
        // subtracts one, and only the callback that brings it to 0 resumes the coroutine. If a
        // callback never fires, the coroutine never resumes, so adding or removing a load means
        // changing this number too.
        execCnt.element = 11
        val returnFunc = {
            execCnt.element -= 1
            if (execCnt.element == 0)  {
                it.resume(true)
            }
        }
        // The Boolean each load passes in is not inspected: success and failure both count as
        // done, so registerData only ever resumes with true.
        val returnFuncWithNetworkCheck = { res: Boolean ->
            execCnt.element -= 1
            if (execCnt.element == 0)  {
                it.resume(true)
            }
        }
        GrowsnapApplication.instance.growsnapService!!.setCalendarList(returnFuncWithNetworkCheck)
        GrowsnapApplication.instance.growsnapService!!.setHolidayCalendarList(returnFuncWithNetworkCheck)
        GrowsnapApplication.instance.growsnapService!!.setUserData(returnFuncWithNetworkCheck)
        GrowsnapApplication.instance.growsnapService!!.setTagsList(returnFuncWithNetworkCheck)
        GrowsnapApplication.instance.growsnapService!!.setNotificationList(returnFuncWithNetworkCheck)
        GrowsnapApplication.instance.growsnapService!!.setWeather(returnFuncWithNetworkCheck)
        GrowsnapApplication.instance.growsnapService!!.setNotificationSetting(returnFuncWithNetworkCheck)
        GrowsnapApplication.instance.growsnapService?.setProductCalendar(returnFuncWithNetworkCheck)
        GrowsnapApplication.instance.growsnapService?.setLocalPushTicketList(callback = returnFuncWithNetworkCheck)
        GrowsnapApplication.instance.growsnapService?.setCampaignBanner(returnFuncWithNetworkCheck)
        GrowsnapApplication.instance.growsnapService?.setSharedGrowsnapList(returnFuncWithNetworkCheck)

    }

    /**
     * 保存済みのSNSトークンがあれば送る
     * ない場合はTokenを取得してSNSに登録し、送る
     */
    private fun registerToken(){

        // Runs on GlobalScope, so the token work is not tied to this activity's lifetime and the
        // caller does not wait for it.
        GlobalScope.launch {
            val prefUtil = SharedPrefUtil(this@SignInActivity)
            val snsSnsToken = prefUtil.getSnsToken()
            val snsEndpointArn = prefUtil.getSnsEndpoint()
            // A stored token and endpoint are reused only when both are non-empty; if either is
            // missing, a fresh registration is done.
            if(snsSnsToken != "" && snsEndpointArn != "") {
                GrowsnapApplication.instance.growsnapService!!.sendSnsToken(snsSnsToken, snsEndpointArn)
            }else {
                // SNS Endpoint登録
                val token = FirebaseInstanceId.getInstance().token
                val instanceIdService = GrowsnapInstanceIDService()
                val endpointArn = instanceIdService.sendRegistrationToServer(token)
                // The token is sent only if both the Firebase token and the endpoint returned by
                // the registration are non-null and non-empty; otherwise nothing is sent.
                if (token != null && token != "" && endpointArn != null && endpointArn != "")
                    GrowsnapApplication.instance.growsnapService!!.sendSnsToken(token, endpointArn)
            }
        }
    }


    fun onClickSigninLoginButton(view: View) {
        // If validate fails, it has already shown its toast, so the method just returns.
        if(!this.validate()) { return }

        AppsFlyerLib.getInstance().trackEvent(this, "tap_signin", null)

        val email = signinEmail.text.toString()
        val password = signinPassword.text.toString()

        // Offline, no sign-in is attempted and only the network error dialog is shown.
        when (isOnline(this)) {
            true -> {
                showGlobalProgress(true)
                AuthorityManager.signin(email, password, ({ success: Boolean ->
                    Log.log("signin success")
                    if(success) {
                        //Cookieデータ削除
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CookieManager.getInstance().removeAllCookies(null)
                            CookieManager.getInstance().flush()
                        }else{
                            val cookieSyncMngr = CookieSyncManager.createInstance(applicationContext)
                            cookieSyncMngr.startSync()
                            val cookieManager = CookieManager.getInstance()
                            cookieManager.removeAllCookie()
                            cookieManager.removeSessionCookie()
                            cookieSyncMngr.stopSync()
                            cookieSyncMngr.sync()
                        }

                        // サムネのキャッシュファイル削除
                        val path = "${cacheDir.path}/persistence/${GrowsnapApplication.instance.user.userId}/child_thumb"
                        val thumbFolder = File(path)
                        try {
                            if (thumbFolder.exists()) {
                                thumbFolder.listFiles()?.forEach {
                                    it.delete()
                                }
                            }
                        } catch(e: Exception){}

                        //サインイン状態保持用データを更新
                        this.setPassword(password)

                        // データ登録
                        GlobalScope.launch(Dispatchers.Main) {
                            val registerDataResult = registerData()

                            // トークン登録
                            registerToken()

                            // サインアップ状態保持用データを初期化
                            val signupPref = PreferenceManager.getDefaultSharedPreferences(this@SignInActivity)
                            signupPref.edit().putString("SignUpState", "").apply()

                            // 履歴スタックを削除
                            this@SignInActivity.clearHistoryStack()

                            // 遷移
                            val db = this@SignInActivity.db
                            val accountListId = GrowsnapApplication.instance.user.accountListId

                            // Because registerData only resumes with true, the route rests on db
                            // and accountListId. With a db and an id above 0, the rule flag
                            // decides the next screen; otherwise OnboardingActivity opens, e.g.
                            // for accountListId 0.
                            if(registerDataResult && db != null && accountListId > 0) {
                                showGlobalProgress(false)

                                // A missing activeUserData counts as rule flag 0, which leads to
                                // AgreementActivity.
                                val rule_flg = this@SignInActivity.activeUserData?.rule_flg ?: 0
                                // 規約フラグが1の場合
                                if (rule_flg == 1) {
                                    val signupPref = PreferenceManager.getDefaultSharedPreferences(this@SignInActivity)
                                    // Until the notificationCoach preference is true, the initial
                                    // notification setting screen comes first. After that,
                                    // MainActivity opens with CLEAR_TASK and NEW_TASK, which
                                    // removes the existing task's activities.
                                    if (!signupPref.getBoolean("notificationCoach", false)) {
                                        forwardActivity(InitialNotificationSettingActivity::class.java,  false)
                                    } else {
                                        forwardActivity(
                                                MainActivity::class.java,
                                                false,
                                                flags = listOf(Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_NEW_TASK))
                                    }

                                } else {
                                    forwardActivity(AgreementActivity::class.java, false)
                                }
                            } else if(registerDataResult) {
                                forwardActivity(OnboardingActivity::class.java, false)
                            }
                        }
                    } else {
                        launchUI(this@SignInActivity) {
                            showGlobalProgress(false)
                            Toast.makeText(this@SignInActivity, this@SignInActivity.resources.getString(R.string.signin_page_signin_failure), Toast.LENGTH_LONG).show()
                        }
                    }
                }))
            }
            false -> {
                showNetworkErrorDialog()
            }
        }

    }

    fun onClickSigninToPasswordForgotButton(view: View) {
        AppsFlyerLib.getInstance().trackEvent(this, "tap_forgot_password", null)
        forwardActivity(PasswordFogotActivity::class.java)
    }

    fun onClickSigninToSignUp(view: View) {
        // When the previous screen was the sign-up screen, this returns to it with backActivity
        // instead of stacking a second SignUpActivity.
        if(this.beforeActivityName == SignUpActivity::class.java.name) {
            // サインアップ画面から直接飛んできた場合、戻って上げる
            backActivity()
        } else {
            forwardActivity(SignUpActivity::class.java, false)
        }
    }

    /**
     * 文字列入力のリスナー設定
     */
    private fun setTextChangedListener() {
        val textChangeListener = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        signinEmail.addTextChangedListener(textChangeListener)
        signinPassword.addTextChangedListener(textChangeListener)
    }

    /**
     * Runs four checks in order: empty email, checkAtMark, empty password, isValidPassword. It
     * stops at the first failure, and every failure shows the same sign-in failure message, so the
     * user is not told which field was wrong. E.g. an email that passes both email checks with an
     * empty password fails at the third check.
     */
    private fun validate() :Boolean {
        val email = signinEmail.text.toString()
        val password = signinPassword.text.toString()

        if(TextUtils.isEmpty(email)){
            Toast.makeText(this, getStringFromResource(R.string.signin_page_signin_failure), Toast.LENGTH_LONG).show()
            return false
        }
        if (!checkAtMark(email)) {
            Toast.makeText(this, getStringFromResource(R.string.signin_page_signin_failure), Toast.LENGTH_LONG).show()
            return false
        }
        if(TextUtils.isEmpty(password)){
            Toast.makeText(this, getStringFromResource(R.string.signin_page_signin_failure), Toast.LENGTH_LONG).show()
            return false
        }
        if (!isValidPassword(password)) {
            Toast.makeText(this, getStringFromResource(R.string.signin_page_signin_failure), Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

}
