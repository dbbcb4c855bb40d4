/*
 * Collects a verification code typed one character per field into six EditTexts, then sends it to
 * AuthorityManager for sign-up confirmation, password reset or email-change verification. Which of
 * the three actions runs is chosen in onShow from the intent extras and kept in mode, which is
 * also saved to and restored from the instance state as its rawValue. Input filters, key listeners
 * and focus listeners on the fields move focus forward after each character and back after Delete.
 * The AUTH button handler joins the fields into one string and passes it, with a result handler,
 * to the call that matches the mode.
 */
package jp.co.welvelix.growsnap

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.appsflyer.AppsFlyerLib
import com.google.firebase.iid.FirebaseInstanceId

import java.util.Timer
import java.util.TimerTask

import jp.co.welvelix.growsnap.common.AuthorityManager
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.isValidPassword
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.service.GrowsnapInstanceIDService

import kotlinx.android.synthetic.main.activity_input_auth_number.*

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class InputAuthNumberActivity : BaseActivity() {

    /**
     * Starts as SIGN_UP and is overwritten in onShow and onRestoreInstanceState;
     * onClickInputAuthNumberButton and onClickNotReceiveMail both branch on it.
     */
    private var mode:  Mode = Mode.SIGN_UP
    /**
     * The array order is the code's digit order: it decides where focus moves and the order in
     * which getInputAuthNumberText joins the characters.
     */
    private lateinit var numberInputViewArray : Array<EditText>
    /**
     * A non-empty value selects CHANGE_EMAIL in onShow and is passed to verifyChangeEmail.
     */
    var newEmail = ""
    /**
     * 各モードの値定義
     */
    enum class Mode(val rawValue: Int) {
        SIGN_UP(0),
        NEW_PASSWORD(1),
        CHANGE_EMAIL(2),
    }

    /**
     * Maps a stored rawValue back to its constant, for example 2 to CHANGE_EMAIL; first throws
     * NoSuchElementException if no constant has that value.
     */
    private fun getMode(value: Int) : Mode = Mode.values().first { value == it.rawValue }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_auth_number)

        // Must be filled before setTextEditEventListener, which reads this array in every listener
        // it creates.
        numberInputViewArray = arrayOf(authNumberEdit1, authNumberEdit2, authNumberEdit3, authNumberEdit4, authNumberEdit5, authNumberEdit6)

        //TextView周りの設定
        setTextEditEventListener()

        //titleText,backTextの設定
        inputAuthNumberToolbar.findViewById<TextView>(R.id.toolbarTitleText).text = resources.getString(R.string.input_auth_page_title)
        inputAuthNumberToolbar.findViewById<TextView>(R.id.toolbarBackText).text = resources.getString(R.string.input_auth_page_back)
        inputAuthNumberToolbar.findViewById<LinearLayout>(R.id.toolbarBackArea).setOnClickListener{ showBackConfirmDialog() }

        //Firstの方のTextViewにカーソルを合わせ、キーボードを表示
        val topEditTextView = authNumberEdit1
        // Focus is set at once, but the keyboard is requested only after a 500 ms delay, from the
        // Timer's own thread.
        topEditTextView.requestFocus()
        Timer().schedule(object : TimerTask() {
            override fun run() {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(topEditTextView, InputMethodManager.SHOW_IMPLICIT)
            }
        }, 500)
    }

    /**
     * 画面開始Method
     * Modeの切り替えを行う
     */
    override fun onShow() {
        //TextViewの数字を初期化
        for (i in numberInputViewArray.indices) numberInputViewArray[i].setText("")

        // Only the exact string "reset" selects NEW_PASSWORD; a missing extra or any other value
        // goes to the else branch.
        val nMode = intent.getStringExtra("value")
        newEmail = intent.getStringExtra("newEmail") ?: ""
        
        if(nMode == "reset") {
            mode = Mode.NEW_PASSWORD
            inputAuthNewPasswordLayout.visibility = View.VISIBLE

            //新しいパスワード入力の監視を設定
            setTextChangedListener()

            //コードを送信したメールアドレスを表示
            findViewById<TextView>(R.id.inputAuthEmailText).text = activeUserData!!.email
        } else {
            //新規サインアップ or メールアドレス変更の場合
            inputAuthNewPasswordLayout.visibility = View.GONE
            // A missing newEmail extra becomes "" on the line above, so it selects SIGN_UP here.
            if(!TextUtils.isEmpty(newEmail)) {
                mode = Mode.CHANGE_EMAIL
                findViewById<TextView>(R.id.inputAuthEmailText).text = newEmail

                //メールアドレス変更の場合はこのTextViewは不要
                inputAuthNotReceiveMail.visibility = View.GONE
            } else {
                mode = Mode.SIGN_UP
                findViewById<TextView>(R.id.inputAuthEmailText).text = activeUserData!!.email
            }
        }

    }

    /**
     * Activityの状態を保存
     * @param outState
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the enum as its Int rawValue so it can go into the Bundle; getMode turns it back
        // on restore.
        outState.putInt("mode", mode.rawValue)
    }

    /**
     * Activityの状態を復元
     * @param savedInstanceState
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if(savedInstanceState != null) {
            // The default of 0 maps to SIGN_UP when the key is absent.
            mode = getMode(savedInstanceState.getInt("mode", 0))
        }
    }

    /**
     * 通知・天気情報の更新とSNSトークンの送信
     */
    suspend fun registerData() = suspendCoroutine<Boolean> { cont ->
        var count = 2
        // Each of the two service calls below decrements count, and the coroutine resumes only
        // when count reaches zero, with the flag of the call that finished last. For example,
        // notifications reporting true and then weather reporting false resumes with false.
        val returnFuncWithNetworkCheck: (Boolean) -> Unit = { isSuccess ->
            count--
            if (count == 0) {
                cont.resume(isSuccess)
            }
        }
        GrowsnapApplication.getInstance().growsnapService!!.setNotificationList(returnFuncWithNetworkCheck)
        //天気情報更新
        GrowsnapApplication.getInstance().growsnapService!!.setWeather(returnFuncWithNetworkCheck)

        // sns連携 Tokenを送る
        val fire = FirebaseInstanceId.getInstance()
        val refresh_token = fire.token
        // The SNS token send is not counted, so the coroutine does not wait for it; it runs only
        // when both the Firebase token and the returned token are non-empty.
        val token = GrowsnapInstanceIDService().sendRegistrationToServer(refresh_token)
        if (!TextUtils.isEmpty(refresh_token) && !TextUtils.isEmpty(token)) {
            GrowsnapApplication.getInstance().growsnapService!!.sendSnsToken(refresh_token!!, token!!)
        }
    }

    /**
     * AUTHボタンを押下したときの処理
     * @param view
     */
    fun onClickInputAuthNumberButton(view: View) {
        //AF
        AppsFlyerLib.getInstance().trackEvent(this, "tap_authentication", null)

        // The progress indicator is shown before any branch runs; only the password checks in
        // NEW_PASSWORD hide it again here before returning.
        showGlobalProgress(true)
        //Viewから認証コード取得
        val inputAuthNumber = getInputAuthNumberText()

        when(mode) {
            //新規パスワード再設定の場合
            Mode.NEW_PASSWORD -> {
                Log.log("forgot password")
                showGlobalProgress(true)

                // The same password is sent to the server and also given to
                // PasswordChangeResultHandler.
                val password = inputAuthNewPasswordText.text.toString()
                if(TextUtils.isEmpty(password)) {
                    showGlobalProgress(false)
                    Toast.makeText(this, getStringFromResource(R.string.input_auth_no_password), Toast.LENGTH_LONG).show()
                    return
                } else if(!isValidPassword(password)) {
                    showGlobalProgress(false)
                    Toast.makeText(this, getStringFromResource(R.string.input_auth_invalid_password), Toast.LENGTH_LONG).show()
                    return
                }

                //パスワード再設定をサーバーへリクエスト
                AuthorityManager.confirmForgotPassword(
                        GrowsnapApplication.getInstance().user!!.email,
                        inputAuthNumber,
                        password, PasswordChangeResultHandler(this, password))
            }

            //新規登録の場合
            Mode.SIGN_UP -> {
                Log.log("sign up")
                AuthorityManager.confirmSignUp(
                        inputAuthNumber,
                        activeUserData!!.name,
                        activeUserData!!.userId,
                        activeUserData!!.password, SignUpResultHandler(this))
            }
            //メールアドレス変更の場合
            Mode.CHANGE_EMAIL -> {
                Log.log("change email")
                // A null cognitoUserId is sent as an empty string.
                AuthorityManager.verifyChangeEmail(inputAuthNumber, activeUserData?.cognitoUserId ?: "", newEmail, EmailChangeResultHandler(this))
            }
        }
    }

    /**
     * それぞれのEditText各々にリスナーの設定
     */
    private fun setTextEditEventListener() {
        //対応する数字のTextViewへ移動するEventListener
        var index = 0
        for (view in numberInputViewArray) {
            // tmpIndex is captured for each field as the index of the next field; for the last
            // field it is 6, which fails the size check, so focus stays there.
            val tmpIndex = index + 1

            //１文字しか入力できないfilterを設定
            view.filters = arrayOf<InputFilter>(InputFilter { source, _, _, _, _, _ ->
                if (source.isEmpty()) {
                    // Returning null from an InputFilter keeps the change as it is; an empty
                    // source comes from deletions.
                    null
                } else {
                    //次の数字のTextViewへ移動
                    if (tmpIndex < numberInputViewArray.size) {
                        numberInputViewArray[tmpIndex].requestFocus()
                    }
                    // Only the last character of the inserted text is kept, so pasting "123" into
                    // a field leaves "3". Every non-empty insertion also moves focus to the next
                    // field.
                    source.subSequence(source.length - 1, source.length)
                }
            })

            //BackSpaceのイベントListenerを設定
            var pressEnter = false
            val tmpIndex2 = index
            // pressEnter makes focus move only after a Delete key goes down and then up on the
            // same field. Returning false leaves the key event unconsumed, so the field still
            // handles the deletion.
            view.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
                if (keyCode != KeyEvent.KEYCODE_DEL) {
                    return@OnKeyListener false
                }
                if (event.action == KeyEvent.ACTION_DOWN) {
                    pressEnter = true
                } else if (event.action == KeyEvent.ACTION_UP && pressEnter) {
                    pressEnter = false
                    //前の数字のTextViewへ移動
                    if (tmpIndex2 > 0) {
                        // Focus moves to the previous field; the first field (index 0) has none
                        // and keeps focus.
                        numberInputViewArray[tmpIndex2 - 1].requestFocus()
                    }
                }
                false
            })

            //テキストクリック時のlistener
            view.setOnClickListener { (it as EditText).selectAll() }

            //選択時
            view.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    // Selecting all on focus gain means the next typed character replaces the
                    // existing one. The filter returns only one character, so the field keeps a
                    // single character.
                    if (hasFocus) {
                        (v as EditText).selectAll()

                        //Authボタンの活性化
                        setAuthButtonEnabled()
                    }
                }
            }

            // index advances with the loop so each field's listeners capture its own position.
            index++
        }
    }

    /**
     * １つの文字列につなげた認証コードを取得
     * @return  １つの文字列
     */
    private fun getInputAuthNumberText() : String {
        // Fields are joined in array order and empty fields add nothing, so the result can be
        // shorter than six characters.
        var tmpString = ""
        for (i in numberInputViewArray.indices) {
            tmpString += numberInputViewArray[i].text.toString()
        }

        return tmpString
    }

    /**
     * 新しいパスワード必須のEdittext監視
     */
    private fun setTextChangedListener() {
        inputAuthNewPasswordText.addTextChangedListener (object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Each change to the new-password text enables the AUTH button; this watcher is added
            // only in NEW_PASSWORD mode.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                //Authボタンの活性化
                setAuthButtonEnabled()
            }
        })
    }

    /**
     * Authボタンの活性化
     */
    fun setAuthButtonEnabled() {
        //ボタンの活性
        inputAuthNumberAuthButton.isEnabled = true

    }

    /**
     * メールが届かない場合に表示するVIEWクリック時の処理
     *
     * @param view
     */
    fun onClickNotReceiveMail(view: View) {
        // isSignUp is true only in SIGN_UP mode; NEW_PASSWORD and CHANGE_EMAIL both send false.
        val param = hashMapOf<String, Any>(
                "isSignUp" to (mode == Mode.SIGN_UP)
        )

        forwardActivity(MailUndeliveredActivity::class.java, extra = param)
    }

    /**
     * 確認ダイアログの表示
     */
    private fun showBackConfirmDialog() {
        // Only the positive button leaves the screen; the negative button just dismisses the
        // dialog.
        val listener = DialogInterface.OnClickListener { di: DialogInterface, i: Int ->  backActivity()}
        //前の画面によってメッセージを変える
        val message = if(beforeActivityName == SignUpActivity::class.java.name) {
            // The sign-up message is used only when the previous activity is SignUpActivity; every
            // other previous screen gets the email-change message.
            resources.getString(R.string.input_auth_back_dialog_msg)
        } else {
            resources.getString(R.string.input_auth_back_dialog_msg_mail_change)
        }
        // showDialog is run through asyncUI and is given this activity as its context.
        asyncUI {
            showDialog(this@InputAuthNumberActivity,
                    msg = message,
                    positiveButtonLabel = resources.getString(R.string.input_auth_back_dialog_ok),
                    positiveButtonListener = listener,
                    negativeButtonLabel = resources.getString(R.string.input_auth_back_dialog_cancel),
                    negativeButtonListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
        }
    }

    /**
     * The system back key goes through the same confirmation dialog as the toolbar back area, so
     * it never leaves the screen directly.
     */
    override fun onBackPressed() {
        showBackConfirmDialog()
    }
}
