/*
 * Lets the user request a password-reset mail for an entered address. A text watcher on the email
 * field enables the send button only when the field holds text that passes checkMailAddress.
 * Tapping send shows the progress overlay and calls AuthorityManager.forgotPasswordSendMail. On
 * success, the address is stored on the application's user, and a dialog leads to
 * InputAuthNumberActivity with value "reset". On failure, a message dialog keeps the user here.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import jp.co.welvelix.growsnap.common.AuthorityManager
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.component.TwoByteOnlyEditText

class PasswordFogotActivity : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_password_fogot)
		// Until the first edit, the send button keeps whatever enabled state the layout gives it.
		setTextChangedListener()

		findViewById<View>(R.id.passwordFogotToolbar).findViewById<TextView>(R.id.toolbarTitleText).text =
			resources.getString(R.string.forgot_password_toolbar_title)

		findViewById<View>(R.id.passwordFogotToolbar).findViewById<ImageButton>(R.id.toolbarBackImage)
			.setOnClickListener { backActivity() }

	}

	fun onClickPasswordForgotEmailSendButton(view: View) {

		// The callback hides the progress overlay first, whatever the result, so it never stays
		// up, even for null.
		showGlobalProgress(true)

		val emailText = findViewById<TwoByteOnlyEditText>(R.id.passwordForgotEmailText)
		val emailAddr = emailText.text.toString()

		AuthorityManager.forgotPasswordSendMail(emailAddr) { isSuccess: Boolean? ->

			showGlobalProgress(false)

			// The result is a nullable Boolean, and null falls to else, where only the overlay is
			// hidden and no dialog appears.
			when (isSuccess) {

				true -> {

					// The non-null assertion throws if the app's user is not set when the send succeeds.
					val user = GrowsnapApplication.getInstance().user!!
					user.email = emailAddr

					asyncUI(this@PasswordFogotActivity) {

						val onClickListener: DialogInterface.OnClickListener =
							DialogInterface.OnClickListener { _, _ ->

								run {

									//画面遷移のためのパラメータを格納
									val params: HashMap<String, String?> = HashMap<String, String?>()

									// The next screen receives the key "value" mapped to "reset".
									params.put("value", "reset")

									this@PasswordFogotActivity.forwardActivity(
										InputAuthNumberActivity::class.java,
										false,
										params
									)

								}

							}

						// Dismissing the dialog runs the same forward as the OK button, so closing
						// it by any means moves on to InputAuthNumberActivity.
						val onDismissListener: DialogInterface.OnDismissListener =
							DialogInterface.OnDismissListener {

								//画面遷移のためのパラメータを格納
								val params: HashMap<String, String?> = HashMap<String, String?>()

								params.put("value", "reset")

								this@PasswordFogotActivity.forwardActivity(
									InputAuthNumberActivity::class.java,
									false,
									params
								)

							}

						showDialog(
							this@PasswordFogotActivity,
							null,
							resources.getString(R.string.forgot_password_page_send_email_dialog_message),
							resources.getString(R.string.forgot_password_page_send_email_dialog_ok),
							onClickListener,
							null,
							null,
							onDismissListener
						)

					}

				}

				false -> {

					asyncUI(this@PasswordFogotActivity) {

						// The OK listener is empty, so the user stays on this screen and can edit
						// the address and send again.
						showDialog(
							this@PasswordFogotActivity,
							null,
							resources.getString(R.string.forgot_password_page_send_email_dialog_failed_message),
							resources.getString(R.string.forgot_password_page_send_email_dialog_ok),
							DialogInterface.OnClickListener { _, _ -> }
						)

					}

				}

				else -> {}

			}

		}

	}

	private fun setTextChangedListener() {

		val changeListener: TextWatcher = object : TextWatcher {

			// Each text change re-checks the field and updates the button.
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

				setLoginButtonEnabled()

			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

			override fun afterTextChanged(s: Editable?) {}

		}

		val mailText = findViewById<TwoByteOnlyEditText>(R.id.passwordForgotEmailText)

		// Editable 内の文字列が変化するたびに実行される
		mailText.addTextChangedListener(changeListener)

	}

	private fun setLoginButtonEnabled() {

		val mailAddressEditText = findViewById<TwoByteOnlyEditText>(R.id.passwordForgotEmailText)

		val mailAddress = mailAddressEditText.text.toString()

		// The empty check short-circuits, so checkMailAddress is never called with an empty
		// string, and an empty field always disables the button.
		val isEnabled = !TextUtils.isEmpty(mailAddress) && checkMailAddress(mailAddress)

		val loginButton = findViewById<Button>(R.id.passwordForgotEmailSendButton)
		loginButton.isEnabled = isEnabled

	}

}
