/*
 * Runs the growsnap design editor. On resume it unwraps the passed model, builds a Template with
 * stamp, text and photo resolvers, and loads it in a GlobalScope coroutine held in job; onStop
 * cancels that job, so the next resume loads again. showEditContext wires an EditingContext to a
 * template, and the changed flag it sets decides whether back asks for confirmation. Calendar
 * deletions run as children of calendarJob, created in onCreate and cancelled in onDestroy.
 * Failures, including uncaught exceptions on the thread that built the activity, go through fail,
 * which shows a toast and leaves the editor.
 */
package jp.co.welvelix.growsnap

import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import java.io.File
import java.util.Calendar

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.getCloudImage
import jp.co.welvelix.growsnap.common.getExcludeExtensionFileName
import jp.co.welvelix.growsnap.common.getFileExtension
import jp.co.welvelix.growsnap.common.getGsText
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.saveFile
import jp.co.welvelix.growsnap.component.ThumbnailTemplateLoader
import jp.co.welvelix.growsnap.db.model.CalendarData
import jp.co.welvelix.growsnap.edit.EditingContext
import jp.co.welvelix.growsnap.edit.Template
import jp.co.welvelix.growsnap.edit.TemplateException
import jp.co.welvelix.growsnap.utils.appComponent
import jp.co.welvelix.growsnap.utils.SharedPrefUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject
import org.parceler.Parcels

/**
 * job may be passed in; while it is set and not cancelled, onResume skips loading.
 */
class GrowsnapEditorActivity(var job: Job? = null): BaseActivity() {
    private var calendarJob: Job? = null
    /**
     * Captured when the activity object is constructed, so the handler below is installed on that
     * thread only, not on threads started later.
     */
    private val handlerThread: Thread = Thread.currentThread()
    /**
     * Passes main = true, so fail shows the toast and leaves directly on the failing thread
     * instead of posting to the main dispatcher.
     */
    private val editorHandler = Thread.UncaughtExceptionHandler {_, e -> fail(e, true)}
    var changed: Boolean = false
    var isEditGsInfo: Boolean = false

    init {
        handlerThread.uncaughtExceptionHandler = editorHandler
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_growsnap_editor)
        // Parent of the calendar deletion coroutines; deleteCalendar and deleteCommonEventItem
        // dereference it with !!, so onCreate must have run before them.
        calendarJob = Job()
    }

    override fun onResume() {
        super.onResume()
        // The job is cancelled in onStop, so the template is loaded again on resume only when
        // loading was cancelled before it finished.
        if (job?.isCancelled == false) { return }

        val extras = intent.extras
        val data: GrowsnapModelPartial
        try {
            data = Parcels.unwrap(extras?.getParcelable("growsnapModelPartial"))
        } catch (e: Exception) {
            // A missing or unreadable model closes the editor without a message.
            this.finish()
            return
        }

        val templateJson = extras?.getString("templateJson")
        // Absent extras or a missing key leave isEditGsInfo false.
        this.isEditGsInfo = extras?.getBoolean("isEditGsInfo") ?: false

        showGlobalProgress(true)

        val template = Template(this)
        template.growsnapModel = data
        // Stamps are fetched by file name through getCloudImage, and the result goes straight to
        // the template's callback.
        template.stampResolver = { filename, callback -> callback(getCloudImage(this, filename))}
        template.textResolver = { parameters, callback -> getGsText(this, parameters, callback)}
        template.photoResolver = ThumbnailTemplateLoader

        job = GlobalScope.launch {
            // テンプレートを読み込んで編集画面を表示
            loadTemplateData(this, templateJson, template, data)
        }
    }

    //デザイン編集のコーチマークを表示
    internal fun showDesignEditCoach() {
        val accountListId = GrowsnapApplication.getInstance().accountListId
        // The coach layer appears once per accountListId: the tap that hides it stores the
        // finished flag, so later visits skip it.
        if (!SharedPrefUtil(this).getDesignEditCoachFinish(accountListId)) {
            val designEditCoachLayer = findViewById<FrameLayout>(R.id.designEditCoachLayer)
            designEditCoachLayer.visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.designEditCoachLayer).setOnClickListener {
                it.visibility = View.GONE
                SharedPrefUtil(this).setDesignEditCoachFinish(accountListId, true)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancelling here makes the next onResume load the template again.
        job?.cancel()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops any calendar deletion still running, since those coroutines are children of
        // calendarJob.
        calendarJob?.cancel()
        // The thread goes back to the default handler, unless a newer editor has put its own.
        if (handlerThread.uncaughtExceptionHandler === editorHandler) {
            handlerThread.uncaughtExceptionHandler = null
        }
    }

    //データの準備
    internal suspend fun preparingData(accountGrowsnapId: Int, callback: (s: Boolean, data: JSONObject?) -> Unit) {
        val accountListId = GrowsnapApplication.getInstance().user.accountListId
        val hash = GrowsnapApplication.getInstance().hash
        // The trailing lambda calls backActivity; when Api.getGrowsnapParts invokes it is decided
        // by that API.
        val jsonStr = Api.getGrowsnapParts(accountListId, hash, accountGrowsnapId) {
            backActivity()
        }
        if (jsonStr == null) {
            // fail is called with main false, so the toast and exit are posted to the main
            // dispatcher while callback(false, null) returns at once.
            fail(TemplateException("json is null"))
            return callback(false, null)
        }

        //通信エラーの場合呼び出し中止
        if (jsonStr != "network error") {
            // JSONObject throws JSONException when the body is not a JSON object, and nothing here
            // catches it.
            val json = JSONObject(jsonStr)
            if (json.has("status")) {
                // get returns the parsed value boxed, so only a numeric 600 matches; the message
                // must then be a string or the cast throws.
                if (json.get("status") == 600) {
                    Api.apiInterface?.onAlertMessage(json.get("message") as String)
                    return callback(false, json)
                }
            }
            callback(true, json)
        } else {
            Log.log("network error")
        }
    }

    private fun showControls() {
        val header = findViewById<View>(R.id.editorHeader)
        val footer = findViewById<View>(R.id.editorFooter)
        // header animation
        header.visibility = View.VISIBLE
        // Slides in from one header height above its final place; a view not yet laid out has
        // height 0 and does not move.
        val animH = TranslateAnimation(0f, 0f, -1f * header.height, 0f)
        animH.duration = 300
        animH.interpolator = AccelerateDecelerateInterpolator()
        header.startAnimation(animH)
        // footer animation
        footer.visibility = View.VISIBLE
        // Mirrors the header, starting one footer height below and using the same 300 ms duration
        // and interpolator.
        val animF = TranslateAnimation(0f, 0f, 1f * footer.height, 0f)
        animF.duration = 300
        animF.interpolator = AccelerateDecelerateInterpolator()
        footer.startAnimation(animF)
    }

    override fun onBackPressed() {
        // The buffer is cleared on every back press, before the dialog, whichever button is chosen
        // afterwards.
        EditingContext.clearBuffer()

        if (changed) {
            AlertDialog.Builder(this)
                    .setMessage(getStringFromResource(R.string.editor_back_confirm_message))
                    .setPositiveButton(getStringFromResource(R.string.editor_back_confirm_close)) { dialog, which ->
                        backActivity()
                    }
                    .setNegativeButton(getStringFromResource(R.string.editor_back_confirm_cancel)) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
        } else {
            backActivity()
        }
    }

    /**
     * Prints the stack trace, then shows the create-failed toast and calls backActivity.
     */
    internal fun fail(e: Throwable, main: Boolean = false) {
        e.printStackTrace()
        val run = {
            Toast.makeText(
                    applicationContext,
                    this@GrowsnapEditorActivity.resources.getText(R.string.growsnap_creator_create_failed),
                    Toast.LENGTH_SHORT
            ).show()
            backActivity()
        }
        if (main) {
            run.invoke()
        } else {
            // Other callers post the toast and exit to the main dispatcher, since Toast and views
            // must be used on the main thread.
            GlobalScope.launch(context = Dispatchers.Main) {
                run.invoke()
            }
        }
    }

    internal fun showEditContext(template: Template, data: GrowsnapModelPartial) {
        val c: EditingContext = EditingContext(this@GrowsnapEditorActivity, data, isEditGsInfo,
                //変更フラグの更新
                fun(i: Boolean) {
                    changed = i
                }
        , callback = fun(t, i, s) {
            val tmpGs = File(cacheDir.path + "/gs_thumb_temp.jpg")
            val tmpSs = File(cacheDir.path + "/saveState_temp.dat")
            if (s) {
                if (tmpGs.exists()) {
                    tmpGs.delete()
                }
                saveGrowsnap(t)
            } else {
                val dir = File(cacheDir.path + "/gs_creator")
                if (tmpGs.exists()) {
                    val to = File(dir.path, "gs_thumb.jpg")
                    // copyTo throws when the target exists and overwrite is off, so the old file
                    // is deleted first.
                    if (to.exists()) {
                        to.delete()
                    }
                    tmpGs.copyTo(to)
                    tmpGs.delete()
                }
                if (tmpSs.exists()) {
                    val to = File(dir.path, "saveState.dat")
                    if (to.exists()) {
                        to.delete()
                    }
                    tmpSs.copyTo(to)
                    tmpSs.delete()
                }
                backActivity()
            }
        })
        // The template is set before init, and the controls and progress change only after init
        // returns.
        c.setTemplate(template)
        c.init()

        showControls()
        showGlobalProgress(false)
    }

    //写真を保存する
    internal fun upLoadPhotos(template: Template, registerSendData: GrowsnapRegisterModel?){
        for (photo in template.unuploadedPhotos) {
            // The companion name is the helper's base name plus "_origin." plus the helper's
            // extension, in the same directory as the photo.
            val filename = getExcludeExtensionFileName(photo.file.name) + "_origin." + getFileExtension(photo.file.name)
            val origin = File(photo.file.parent, filename)
            // The companion save starts only from this completion lambda, after the main photo's
            // save reports back; each photo's save is started without waiting for the previous
            // photo.
            saveFile(photo.file.path, "photo", photo.file.name, true) {
                // 元画像も続けて保存する
                if (origin.exists()) {
                    saveFile(origin.path, "photo", origin.name, true) {}
                }
            }
        }
    }

    //カレンダーイベント削除
    internal fun deleteCalendar(registerSendData: GrowsnapRegisterModel?,template: Template){
        // The lookup runs on the calling thread with -1 for a null calendar id; a null row or
        // registerSendData throws inside the coroutine through !!.
        val data = appComponent().calendarDao().select(template.growsnapModel.account_calendar_Id ?: -1)
        // Launching under calendarJob lets onDestroy cancel a deletion still in progress.
        GlobalScope.launch(calendarJob!!) {
            DeleteCalendarAction(this@GrowsnapEditorActivity, data!!, template.growsnapModel, template, registerSendData!!).run()
        }
    }

    /**
     * The result is true only when the server deleted the event.
     */
    internal suspend fun deleteEventItemByApi(event: CalendarData?, calendarId: Int): Boolean = coroutineScope {
        // coroutineScope returns the call's Boolean once the scope finishes, and an exception from
        // the call propagates to the caller.
        deleteEventItemByApiCall(event, calendarId)
    }

    internal fun deleteCommonEventItem(registerSendData: GrowsnapRegisterModel?, template: Template){
        // A null common id becomes -1.
        val commonCalendarId = template.growsnapModel.common_calendar_Id ?: -1
        // Runs under calendarJob like deleteCalendar, and registerSendData must be non-null or !!
        // throws inside the coroutine.
        GlobalScope.launch(calendarJob!!) {
            DeleteCommonEventItemAction(this@GrowsnapEditorActivity, commonCalendarId, template, registerSendData!!).run()
        }
    }
}
