/*
 * Deletes a shared ("common") calendar event, then completes or unwinds a photo registration.
 * run() builds a DeleteCommonCalendarModel from the calendar id, the current user's account list
 * id and the application hash, and sends it through Api.deleteCommonCalendar. If the deletion
 * succeeds, the calendar list is refreshed. A refreshed list leads to a photo upload and a jump to
 * CalendarActivity at the event date. A failed refresh removes the in-progress registration
 * through Api.delete and DeleteGrowsnapResultCallback. If the deletion fails, the message is
 * logged, an error toast is shown and the editor closes. Progress hiding and navigation are posted
 * to the main looper.
 */
package jp.co.welvelix.growsnap

import android.os.Handler
import android.widget.Toast
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.DeleteCommonCalendarModel
import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterModel
import jp.co.welvelix.growsnap.calendar.CalendarActivity
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.edit.EditingContext
import jp.co.welvelix.growsnap.edit.Template
import jp.co.welvelix.growsnap.utils.appComponent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DeleteCommonEventItemAction(
    private val activity: GrowsnapEditorActivity,
    private val commonCalendarId: Int,
    private val template: Template,
    private val registerSendData: GrowsnapRegisterModel
){
    suspend fun run() {

        // カレンダイベントを削除する
        var isSuccess = false

        // Httpパラメータ用の変数
        val deleteCommonCalendarModel = DeleteCommonCalendarModel()
        deleteCommonCalendarModel.calendarListId = commonCalendarId
        deleteCommonCalendarModel.accountListId = GrowsnapApplication.getInstance().user.accountListId
        deleteCommonCalendarModel.hash = GrowsnapApplication.getInstance().hash

        val model = Api.deleteCommonCalendar(deleteCommonCalendarModel)
        // Success needs a non-null reply whose code is exactly the string "200". Any other code,
        // or a null reply, counts as failure.
        isSuccess = if (model != null && model.code == "200") {
            true
        } else {
            false
        }

        if(isSuccess) {
            // カレンダーリストを更新
            val growsnapService = GrowsnapApplication.getInstance().growsnapService!!
            // The callback receives whether the calendar list refresh succeeded.
            growsnapService.setCalendarList { success: Boolean ->
                // カレンダーリストが取得できていたら終了
                if (success) {
                    Handler(activity.mainLooper).post(
                        Runnable {
                            EditingContext.clearBuffer()
                            activity.upLoadPhotos(template, registerSendData)
                            // The event date is parsed with "yyyy-MM-dd". If parsing throws, or
                            // returns null so that `!!` throws, the catch uses the current time
                            // instead.
                            var dateSend: Date
                            val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
                            // カレンダーのイベント日付に移動
                            try {
                                val utilDate: Date? = sdf.parse(registerSendData.event_date)
                                dateSend = utilDate!!
                            } catch (e: Exception) {
                                dateSend = Date()
                            }
                            val dateTimeInMillis = dateSend.time
                            val map: HashMap<String, Any?> = HashMap<String, Any?>()
                            map.put("target_date", dateTimeInMillis)
                            activity.showGlobalProgress(false)
                            // The stack is cleared and MainActivity is pushed first, so
                            // MainActivity sits under the calendar screen. The date travels as
                            // epoch milliseconds under "target_date".
                            activity.finishAllActivity()
                            activity.addActivityStack(MainActivity::class.java)
                            activity.forwardActivity(CalendarActivity::class.java, false, map)
                        })
                }
                // カレンダーリストが取得できなかったらエラーを表示
                else {
                    // 登録処理中のデータを削除する
                    Api.delete(registerSendData.growsnap_list_id, DeleteGrowsnapResultCallback())
                }
            }


        } else {
            // A null message is logged as an empty string.
            var message = model?.message
            if (message == null) {
                message = ""
            }
            Log.log(message)
            Toast.makeText(activity, R.string.growsnap_creator_register_error, Toast.LENGTH_LONG)
                .show()
            // On a failed deletion the editor goes back and finishes, instead of going to the
            // calendar.
            Handler(activity.mainLooper).post {
                activity.showGlobalProgress(false)
                activity.backActivity()
                activity.finish()
            }
        }
    }

    /**
     * Used as Api.delete's (Boolean) -> Unit callback.
     */
    inner class DeleteGrowsnapResultCallback: (Boolean) -> Unit {
        override fun invoke(isSuccess: Boolean) {
            // The local row is deleted only if the server delete succeeded. The error toast is
            // shown either way.
            if (isSuccess) {
                // Growsnapのデータの削除
                activity.appComponent().growsnapListDao().delete(registerSendData.growsnap_list_id)
            }
            Toast.makeText(
                activity,
                activity.resources.getText(R.string.growsnap_creator_register_error),
                Toast.LENGTH_LONG
            ).show()

            Handler(activity.mainLooper).post(
                Runnable {
                    // メイン画面に戻る
                    val params: HashMap<String, Any?> = HashMap<String, Any?>()
                    // Opens MainActivity on GrowsnapFragment after all activities are finished.
                    params.put("mainPageKey", "GrowsnapFragment")

                    activity.showGlobalProgress(false)
                    activity.finishAllActivity()
                    activity.forwardActivity(MainActivity::class.java, false, params)
                })
        }

    }

}
