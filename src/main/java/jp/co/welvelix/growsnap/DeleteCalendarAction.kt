/*
 * Deletes a calendar event and then finishes or unwinds a photo registration, depending on the
 * result. run() asks the editor activity to delete the event. On failure it posts
 * DeleteCalendarFailedRunnable. On success it refreshes the calendar list through growsnapService.
 * A refreshed list leads to a photo upload and a jump to the calendar at the event date. A failed
 * refresh removes the in-progress registration through Api.delete, and
 * DeleteGrowsnapResultCallback then returns to the main screen. All hiding of the progress
 * indicator and all navigation are posted to the activity's main looper through a Handler.
 */
package jp.co.welvelix.growsnap

import android.os.Handler
import android.widget.Toast
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterModel
import jp.co.welvelix.growsnap.calendar.CalendarActivity
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.db.model.CalendarData
import jp.co.welvelix.growsnap.edit.EditingContext
import jp.co.welvelix.growsnap.edit.Template
import jp.co.welvelix.growsnap.utils.appComponent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DeleteCalendarAction(
    private val activity: GrowsnapEditorActivity,
    private val event: CalendarData,
    private val growsnapModel: GrowsnapModelPartial,
    private val template: Template,
    private val registerSendData: GrowsnapRegisterModel
){
    suspend fun run() {
        // カレンダーイベントを削除する処理を実行する
        val deleteResult = activity.deleteEventItemByApi(event, growsnapModel.account_calendar_Id ?: -1)
        if(!deleteResult){
            Toast.makeText(activity, R.string.growsnap_creator_register_error, Toast.LENGTH_LONG).show()
            // Posted to the main looper, so that hiding the progress indicator and navigating
            // happen on the UI thread whatever thread the coroutine is running on.
            Handler(activity.mainLooper).post(
                DeleteCalendarFailedRunnable(this)
            )
            return
        }
        // カレンダーリストを更新
        val growsnapService = GrowsnapApplication.getInstance().growsnapService!!
        growsnapService.setCalendarList { success: Boolean ->
            // カレンダーリストが取得できていたら終了
            if (success) {
                Handler(activity.mainLooper).post(
                    Runnable {
                        // The edit buffer is cleared before the photos for registerSendData are
                        // uploaded.
                        EditingContext.clearBuffer()
                        activity.upLoadPhotos(template, registerSendData)
                        // The event date is parsed with the "yyyy-MM-dd" pattern. If parsing
                        // throws, or returns null so that `!!` throws, the catch falls back to the
                        // current time.
                        var dateSend: Date
                        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
                        // カレンダーのイベント日付に移動
                        try {
                            val utilDate: Date? = sdf.parse(registerSendData.event_date)
                            dateSend = utilDate!!
                        } catch (e: Exception) {
                            dateSend = Date()
                        }
                        // The date goes to CalendarActivity as epoch milliseconds under
                        // "target_date".
                        val dateTimeInMillis = dateSend.time
                        val map: HashMap<String, Any?> = HashMap<String, Any?>()
                        map.put("target_date", dateTimeInMillis)
                        activity.showGlobalProgress(false)
                        // The activity stack is cleared and MainActivity is pushed first, so
                        // MainActivity sits beneath the calendar screen.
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
    }

    /**
     * Shows no toast of its own, because run() shows one before posting this. Unlike the success
     * path, it forwards to the calendar without calling finishAllActivity and without a target
     * date.
     */
    inner class DeleteCalendarFailedRunnable(
        private val action: DeleteCalendarAction
    ): Runnable {
        override fun run() {
            with(action){
                activity.showGlobalProgress(false)
            }
            activity.addActivityStack(MainActivity::class.java)
            activity.forwardActivity(CalendarActivity::class.java, false, null)
        }
    }

    /**
     * Implements the (Boolean) -> Unit function type, so an instance can be handed to Api.delete
     * as its result callback.
     */
    inner class DeleteGrowsnapResultCallback: (Boolean) -> Unit {
        override fun invoke(isSuccess: Boolean) {
            // The local growsnap list row is removed only if the server delete succeeded. The
            // error toast below is shown in both cases, because the registration as a whole has
            // failed.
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
                    // "mainPageKey" tells MainActivity to open GrowsnapFragment.
                    params.put("mainPageKey", "GrowsnapFragment")

                    activity.showGlobalProgress(false)
                    activity.finishAllActivity()
                    activity.forwardActivity(MainActivity::class.java, false, params)
                })
        }

    }


}
