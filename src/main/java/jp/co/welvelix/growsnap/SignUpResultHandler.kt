/*
 * Completes sign-up after the authentication number has been checked, resetting the stored
 * SignUpState to an empty string whatever the result. On success the temporary user's password is
 * handed to the activity, and the application's user replaces the temporary user and is saved to
 * the database. Any stored SNS token is then sent, registration data is submitted in the
 * background, and the app restarts its task at ChildEditActivity. On failure an alert is shown.
 */
package jp.co.welvelix.growsnap

import android.app.AlertDialog
import android.content.Intent
import androidx.preference.PreferenceManager
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.db.model.UserData
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import jp.co.welvelix.growsnap.utils.appComponent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class SignUpResultHandler(private val activity: InputAuthNumberActivity) : (Boolean) -> Unit {

    override operator fun invoke(b: Boolean) {

        val sp = PreferenceManager.getDefaultSharedPreferences(activity)
        sp.edit().putString("SignUpState", "").apply()

        activity.showGlobalProgress(false)
        when (b) {
            true -> {
                // UserInfoにパスワードを設定
                activity.setPassword(activity.activeUserData!!.password)
                // 仮ユーザ→本ユーザ
                activity.activeUserData = GrowsnapApplication.instance.user
                // DBに保存
                launchUI(activity) {
                    val ud = activity.activeUserData?.let { UserData(it) }
                    val userDao = activity.appComponent().userDao()
                    ud?.let {
                        userDao.insertOrUpdate(it)
                    }
                }

                // sns利用者なのであれば、トークンを送る
                val sharedPref = SharedPrefUtil(activity)
                val token = sharedPref.getSnsToken()
                val endpoint = sharedPref.getSnsEndpoint()
                // Both token and endpoint must be non-empty for the token to be sent.
                if (token != "" && endpoint != "") {
                    val growsnapService = GrowsnapApplication.instance.growsnapService!!
                    growsnapService.sendSnsToken(token, endpoint)
                }

                //破棄確認なしで遷移
                activity.clearHistoryStack()
                // この先で子供情報入力ダイアログを表示するためのフラグを設定・遷移
                val extras = hashMapOf("value" to "firstRegister")
                // The Deferred is never awaited, so the navigation below does not wait for
                // registerData to finish.
                GlobalScope.async {
                    activity.registerData()
                }
                activity.forwardActivity(
                    ChildEditActivity::class.java, false, extras, flags = listOf(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK,
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                )
            }
            false -> {
                launchUI(activity) {
                    val builder = AlertDialog.Builder(activity)
                    builder.setMessage(activity.resources.getString(R.string.input_auth_change_email_dialog_fail_msg))
                    builder.setPositiveButton(android.R.string.yes) { _, _ -> }
                    builder.create().show()
                }
            }
        }
    }
}
