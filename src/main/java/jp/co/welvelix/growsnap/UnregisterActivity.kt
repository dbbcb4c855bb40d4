/*
 * Deletes the signed-in account after the user re-enters their password. A text watcher and an
 * editor-action listener keep the delete button enabled only while the password field is
 * non-empty. On click, the SHA-256 of the typed text is compared with getPassword(). On a match, a
 * confirmation dialog calls Api.unregisterUser in a background coroutine. Success clears the
 * active user, opens SignUpActivity and finishes all activities; failure only hides the progress
 * indicator. It relies on BaseActivity helpers such as showGlobalProgress, launchUI,
 * forwardActivity and activeUserData.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.HashUtils
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.component.TwoByteOnlyEditText

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UnregisterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unregister)

        /* ツールバー */
        val toolbar: View = findViewById(R.id.unregisterMainPageToolbar)
        val titleText = toolbar.findViewById<TextView>(R.id.toolbarTitleText)
        titleText.text = resources.getString(R.string.unregister_page_title)

        /* ボタン有効化判定 */
        changeEnableUnregisterButton()

        /* パスワードの入力変化の処理を監視 */
        findViewById<TwoByteOnlyEditText>(R.id.unregisterPassword).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            // Re-evaluated on every keystroke, so clearing the field disables the button
            // immediately.
            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                changeEnableUnregisterButton()
            }
        })
        findViewById<TwoByteOnlyEditText>(R.id.unregisterPassword).setOnEditorActionListener(object:
            TextView.OnEditorActionListener {

            override fun onEditorAction(v: TextView?, p1: Int, event: KeyEvent?): Boolean {
                changeEnableUnregisterButton()
                // Returning false lets the keyboard's default action still run after the button
                // state is refreshed.
                return false
            }
        })

        /* 戻るボタン */
        val topToolbar: View = findViewById(R.id.unregisterMainPageToolbar)
        val backButton = topToolbar.findViewById<ImageButton>(R.id.toolbarBackImage)
        backButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                backActivity()
            }
        })

        /* アカウント削除ボタン */
        val activity = this
        findViewById<Button>(R.id.unregisterButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                //パスワード一致確認
                if(getPassword() != HashUtils.sha256(findViewById<TwoByteOnlyEditText>(R.id.unregisterPassword).text.toString())) {
                    showDialog(
                            activity,
                            resources.getString(R.string.unregister_page_warn_title),
                            resources.getString(R.string.unregister_page_unmatch),
                            resources.getString(R.string.signup_page_dialog_ok),
                            object: DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    dialog!!.dismiss()
                                }
                            })
                }else {
                    //ダイアログ表示→削除/確認
                    showDialog(
                            activity,
                            resources.getString(R.string.unregister_page_complete_title),
                            resources.getString(R.string.unregister_page_confirm),
                            resources.getString(R.string.unregister_page_confirm_yes),
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    dialog!!.dismiss()

                                    //ユーザー登録解除
                                    showGlobalProgress(true)
                                    // GlobalScope is not tied to this activity's lifecycle, so the
                                    // request continues even if the screen is closed. UI work goes
                                    // back through launchUI.
                                    GlobalScope.launch {
                                        // Each !! throws inside the coroutine if activeUserData is
                                        // null at this point.
                                        val result = Api.unregisterUser(activeUserData!!.accountListId, activeUserData!!.email, activeUserData!!.userId, baseContext)
                                        if(result) {
                                            launchUI(activity) {
                                                // The local user is cleared only after the server
                                                // reports success, so a failed request leaves the
                                                // account usable.
                                                clearActiveUser()

                                                //新規登録画面へ、解除画面は破棄
                                                val map = HashMap<String, Any>()
                                                // This flag goes to SignUpActivity through the
                                                // extras map passed to forwardActivity.
                                                map.put("unregister", true)
                                                forwardActivity(SignUpActivity::class.java, false, map)
                                                showGlobalProgress(false)
                                                // Runs after forwardActivity, so the sign-up screen
                                                // has been started before the existing activities
                                                // are finished.
                                                finishAllActivity()
                                            }
                                        }else {
                                            launchUI(activity) {
                                                // On failure no message is shown; the user stays on
                                                // this screen and can press the button again.
                                                showGlobalProgress(false)
                                            }
                                        }
                                    }
                                }
                            },
                            resources.getString(R.string.unregister_page_confirm_no),
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    dialog!!.dismiss()
                                }
                            })
                }
            }
        })
    }

    /* 登録解除ボタンの有効化処理 */
    private fun changeEnableUnregisterButton() {
        val passwordText = findViewById<TwoByteOnlyEditText>(R.id.unregisterPassword)
        val password = passwordText.text.toString()

        val loginButton = findViewById<Button>(R.id.unregisterButton)
        // Any non-empty text enables the button, including whitespace only; correctness is checked
        // only by the hash comparison on click.
        if(password != "") {
            //パスワードが空でなければ有効化
            loginButton.isEnabled = true
        }else {
            //パスワードが空なら無効
            loginButton.isEnabled = false
        }
    }

}
