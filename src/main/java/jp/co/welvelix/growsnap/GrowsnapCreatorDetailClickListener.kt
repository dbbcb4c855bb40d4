/*
 * Handles the creator screen's detail action by saving the pending diary to the server with
 * save_flg 1 and then leaving the screen. On a successful register it stores the returned id on
 * the activity and in the local database, then opens MainActivity when no calendar id is set. When
 * a calendar id is set, a coroutine on activity.job removes a calendar event item and refreshes
 * the calendar list before it opens CalendarActivity at the diary's date. If neither event item is
 * removed, or the refresh fails, the new diary is deleted on the server, and locally when that
 * succeeds, and the user is sent back to the list with an error toast. The activity's
 * registerSendData, registerGrowsnapId, calendarId and commonCalendarId are the shared state read
 * and written along this path.
 */
package jp.co.welvelix.growsnap

import android.view.View
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.calendar.CalendarActivity
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.utils.appComponent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GrowsnapCreatorDetailClickListener(private val activity: GrowsnapCreatorActivity) : View.OnClickListener {

    override fun onClick(v: View) {

        activity.track("detail")

        // The click is tracked before this check, so even ignored clicks are counted, and
        // returning here leaves the progress indicator untouched.
        if (!activity.isBackButtonReady) return

        activity.showGlobalProgress(true)

        // When registerSendData is null, the run block at the end hides the progress indicator and
        // shows the register error toast.
        activity.registerSendData?.let {

            // The rotation boolean is sent as 1 or 0; save_flg 1 marks a final save, unlike the
            // edit listener, which registers with 0.
            it.photo_rotate_flg = if (activity.isRotate) 1 else 0
            it.delete_flg = 0
            it.save_flg = 1

            // サーバーに保存
            Api.registerGrowsnap(it) { result, growsnapId, hasPhoto, hasAlbum ->

                if (result == null) return@registerGrowsnap

                // A false result hides progress and shows the toast but stays on this screen,
                // while a null result returns above with progress still showing.
                if (!result) {
                    activity.showGlobalProgress(false)
                    Toast.makeText(activity, activity.resources.getText(R.string.growsnap_creator_register_error), Toast.LENGTH_LONG).show()
                } else {
                    // 日記IDが未設定の場合のみ、写真登録処理をここで
                    if (activity.registerSendData!!.growsnap_list_id == -1) activity.upLoadPhotos()

                    // idを取得できたので保持
                    activity.registerGrowsnapId = growsnapId!!
                    // This comes after the -1 check that decides whether photos are uploaded here,
                    // because from now on the send data carries the server id.
                    activity.registerSendData?.growsnap_list_id = growsnapId
                    // The local save runs after the id is copied in, so the stored row has the
                    // server's id.
                    activity.saveGrowsnapToDataBase(activity.registerSendData!!)
                    activity.registerSendData?.let { sendData ->
                        val child_id =
                                if (sendData.tags?.isNotEmpty() == true) {
                                    // The child id is the first tag's account_tag_id; null or
                                    // empty tags give -1, and a non-Int value makes the cast
                                    // throw.
                                    sendData.tags!![0]["account_tag_id"] as Int
                                } else {
                                    -1
                                }
                        // カレンダーID無し
                        if (activity.calendarId <= 0 && activity.commonCalendarId <= 0) {

                            // 元のMainActivityに戻り、画面描画
                            val dataBundle = hashMapOf(
                                    "mainPageKey" to "GrowsnapDetailFragment",
                                    "refresh" to true,
                                    "growsnapListId" to activity.registerGrowsnapId,
                                    "childrenAccountId" to child_id,
                                    "showModalPhoto" to hasPhoto,
                                    "showModalAlbum" to hasAlbum
                            )
                            // Progress is hidden before the activities are finished, since this
                            // activity is about to go away.
                            activity.showGlobalProgress(false)
                            activity.finishAllActivity()
                            activity.forwardActivity(MainActivity::class.java, false, dataBundle)
                        }
                        // カレンダー経由
                        else {
                            // The entry is looked up by calendarId even when only commonCalendarId
                            // is positive, for example calendarId 0 with commonCalendarId 5 still
                            // selects 0.
                            val calendarDao = activity.appComponent().calendarDao()
                            val calendarEntry = calendarDao.select(activity.calendarId)
                            // The coroutine runs in activity.job's context, so cancelling that job
                            // cancels this work; a null job throws here.
                            activity.job!!.let {
                                GlobalScope.launch(it) {
                                    // The when short-circuits: deleteCommonEventItem is called
                                    // only if deleteEventItem returns false, and isAdd is true if
                                    // either one returns true.
                                    val isAdd = when {
                                        activity.deleteEventItem(calendarEntry) -> true
                                        activity.deleteCommonEventItem(activity.commonCalendarId) -> true
                                        else -> false
                                    }
                                    if (isAdd) {
                                        val growsnapService = GrowsnapApplication.instance.growsnapService!!
                                        // カレンダーイベント一覧 再取得SV
                                        growsnapService.setCalendarList { result ->
                                            activity.showGlobalProgress(false)
                                            if (result) {
                                                // 追加する日記の日付でカレンダーを表示する
                                                val eventDate = try {
                                                    // A null or unparsable event_date makes parse throw,
                                                    // which the catch turns into the current time.
                                                    val date = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
                                                    date.parse(activity.registerSendData?.event_date)
                                                } catch (e: java.lang.Exception) {
                                                    Date()
                                                }
                                                // The date is handed to the calendar as epoch
                                                // milliseconds.
                                                val bundle = hashMapOf(
                                                        "target_date" to eventDate.time
                                                )
                                                activity.finishAllActivity()
                                                // MainActivity is put on the stack first so that
                                                // leaving the calendar returns to the main screen.
                                                activity.addActivityStack(MainActivity::class.java)
                                                activity.forwardActivity(CalendarActivity::class.java, false, bundle)
                                            } else {
                                                // A failed refresh undoes the register; the local
                                                // row is removed only when the server delete reports
                                                // success, but the toast and return happen either
                                                // way.
                                                Api.delete(activity.registerGrowsnapId) { isDelete ->
                                                    if (isDelete) {
                                                        activity.appComponent().growsnapListDao().delete(activity.registerGrowsnapId)
                                                    }
                                                    activity.showGlobalProgress(false)
                                                    Toast.makeText(activity, activity.resources.getText(R.string.growsnap_creator_register_error), Toast.LENGTH_LONG).show()
                                                    // 元のMainActivityに戻り、画面描画
                                                    activity.finishAllActivity()
                                                    val dataBundle = hashMapOf(
                                                            "mainPageKey" to "GrowsnapFragment"
                                                    )
                                                    activity.forwardActivity(MainActivity::class.java, false, dataBundle)
                                                }
                                            }
                                        }
                                    } else {
                                        // With no event item removed, the same undo runs: server
                                        // delete, local delete on success, then back to the list
                                        // page.
                                        Api.delete(activity.registerGrowsnapId) { isDelete ->
                                            if (isDelete) {
                                                activity.appComponent().growsnapListDao().delete(activity.registerGrowsnapId)
                                            }
                                            activity.showGlobalProgress(false)
                                            Toast.makeText(activity, activity.resources.getText(R.string.growsnap_creator_register_error), Toast.LENGTH_LONG).show()
                                            // 元のMainActivityに戻り、画面描画
                                            activity.finishAllActivity()
                                            val dataBundle = hashMapOf(
                                                    "mainPageKey" to "GrowsnapFragment"
                                            )
                                            activity.forwardActivity(MainActivity::class.java, false, dataBundle)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
                ?: run {
                    // Reached for a null registerSendData; progress is hidden and the same
                    // register error toast is shown.
                    activity.showGlobalProgress(false)
                    Toast.makeText(activity, activity.resources.getText(R.string.growsnap_creator_register_error), Toast.LENGTH_LONG).show()
                }

    }

}
