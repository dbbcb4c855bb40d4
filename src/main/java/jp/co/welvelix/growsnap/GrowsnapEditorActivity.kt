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

class GrowsnapEditorActivity(var job: Job? = null): BaseActivity() {
    private var calendarJob: Job? = null
    /**
     * This is updated by EditingContext and decides whether going back asks for confirmation.
     */
    var changed: Boolean = false
    var isEditGsInfo: Boolean = false

    init {
        // The handler goes on the thread that constructs the activity. Any uncaught exception
        // there shows the failure toast and leaves the editor.
        Thread.currentThread().uncaughtExceptionHandler = Thread.UncaughtExceptionHandler {_, e -> fail(e, true)}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_growsnap_editor)
        // This is the parent of the calendar deletion coroutines and is kept apart from the
        // loading job cancelled in onStop.
        calendarJob = Job()
    }

    override fun onResume() {
        super.onResume()
        // The job is cancelled in onStop but never reset to null, so once loading has started,
        // later resumes (after another screen or after a stop) never load the template again.
        if (job != null) { return }

        val extras = intent.extras
        val data: GrowsnapModelPartial
        try {
            data = Parcels.unwrap(extras?.getParcelable("growsnapModelPartial"))
        } catch (e: Exception) {
            this.finish()
            return
        }

        val templateJson = extras?.getString("templateJson")
        this.isEditGsInfo = extras?.getBoolean("isEditGsInfo") ?: false

        showGlobalProgress(true)

        val template = Template(this)
        template.growsnapModel = data
        template.stampResolver = { filename, callback -> callback(getCloudImage(this, filename))}
        template.textResolver = { parameters, callback -> getGsText(this, parameters, callback)}
        template.photoResolver = { path, callback -> callback(File(path)) }

        job = GlobalScope.launch {
            val accountGrowsnapId = data.growsnapID.toInt()

            // バックエンドから編集の部位を取得
            preparingData(accountGrowsnapId) { success, json ->
                if (success) {
                    try {
                        // A missing gs_parts is turned into a TemplateException so the catch below
                        // leaves the editor.
                        val parts = json?.getString("gs_parts") ?: throw TemplateException("gs_parts is null")
                        template.loadParts(parts)
                    } catch (e: Exception) {
                        // fail without main posts the toast and back navigation to the main
                        // thread, because this runs in a background coroutine.
                        fail(e)
                        return@preparingData
                    }

                    if (templateJson != null) {
                        // 保存したgsを修復
                        try {
                            template.fetch(templateJson)
                            showEditContext(template, data)

                        } catch (e: Exception) {
                            fail(e, true)
                        }
                    } else {
                        // 新しGSを作成
                        try {
                            // fetch(null) builds a new template and is skipped if loadParts
                            // already fetched it.
                            if (!template.isFetched) { template.fetch(null) }
                            showEditContext(template, data)

                            // ロード後処理チェーン
                            template.onLoad = { 
                                if (data.account_calendar_Id == null || data.account_calendar_Id == 0) {
                                    save(template, accountGrowsnapId)
                                }
                            }
                        } catch (e: Exception) {
                            fail(e, true)
                        }
                    }
                } else {
                    backActivity()
                }
            }
        }
    }

    //デザイン編集のコーチマークを表示
    private fun showDesignEditCoach() {
        val accountListId = GrowsnapApplication.getInstance().accountListId
        // The coach mark is remembered per account list and shown until it is tapped once.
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
        job?.cancel()
    }
    override fun onDestroy() {
        super.onDestroy()
        calendarJob?.cancel()
    }

    //データの準備
    private suspend fun preparingData(accountGrowsnapId: Int, callback: (s: Boolean, data: JSONObject?) -> Unit) {
        val accountListId = GrowsnapApplication.getInstance().user_2.accountListId
        val hash = GrowsnapApplication.getInstance().hash
        val jsonStr = Api.getGrowsnapParts(accountListId, hash, accountGrowsnapId) {
            backActivity()
        }
        // A null response reports failure, and the caller then goes back as well.
        if (jsonStr == null) {
            fail(TemplateException("json is null"))
            return callback(false, null)
        }

        //通信エラーの場合呼び出し中止
        if (jsonStr != "network error") {
            val json = JSONObject(jsonStr)
            if (json.has("status")) {
                // Status 600 shows the server's message and reports failure, which sends the
                // caller back.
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

    private fun save(template: Template, account_growsnap_id: Int) {
        showGlobalProgress(true)
        GlobalScope.launch {
            val accountGrowsnapId = template.growsnapModel.growsnapID.toInt()

            val calendar = Calendar.getInstance()
            // The thumbnail is rendered at 800 by 420. When none is produced, null is sent.
            val thumbFile = template.generateThumbnailFile(this@GrowsnapEditorActivity, 800, 420)
            // NO_WRAP keeps the Base64 on one line so it forms a valid data URI.
            val thumbnail: String? = if (thumbFile != null) {
                "data:image/jpeg;base64," + Base64.encodeToString(thumbFile.readBytes(), Base64.NO_WRAP)
            } else null
            val jsonStr = Api.finishGrowsnap(
                GrowsnapApplication.getInstance().accountListId,
                accountGrowsnapId,
                GrowsnapApplication.getInstance().publicUUID,
                thumbnail,
                template.saveData,
                calendar.getTime()
            ) {
                backActivity()
            }

            // The save data is invalidated once the request returns, whatever the response was.
            template.invalidateSaveData()

            // JSONの読み込み
            if (jsonStr != null && jsonStr != "network error") {
                val json = JSONObject(jsonStr)
                if (json.has("status")) {
                    // Status 600 carries a server message. Any other status besides 200 gets the
                    // generic dialog, and a response without a status key is handled as success.
                    if (json.getInt("status") == 600) {
                        // 失敗時メッセージ
                        runOnUiThread {
                            Api.apiInterface?.onAlertMessage(json.getString("message"))
                        }
                        return@launch
                    }
                    if (json.getInt("status") != 200) {
                        runOnUiThread { Api.apiInterface?.onAlertErrorDialog() }
                        return@launch
                    }
                }

                var account_growsnap_id = 0
                var account_calendar_id = 0
                var common_calendar_id = 0

                // Each returned id clears its matching cache, so the list or calendar is rebuilt
                // on the next read.
                if (json.has("registor_account_growsnap_id")) {
                    account_growsnap_id = json.getInt("registor_account_growsnap_id")
                    GrowsnapApplication.getInstance().gsListCacheData = null
                }
                if (json.has("registor_calendar_event_id")) {
                    account_calendar_id = json.getInt("registor_calendar_event_id")
                    GrowsnapApplication.getInstance().calendarCacheData = null
                }
                if(json.has("registor_calendar_common_event_id")){
                    common_calendar_id = json.getInt("registor_calendar_common_event_id")
                    GrowsnapApplication.getInstance().commonCalendarCacheData = null
                }

                // A new calendar or common event id means the growsnap was registered to a
                // calendar. Photos are uploaded and the previous event is removed: the local event
                // when the DAO still has it, otherwise only the common event. With only a growsnap
                // id the editor just closes.
                if (account_calendar_id > 0 || common_calendar_id > 0) {
                    val registerSendData = GrowsnapRegisterModel.getGrowsnapRegisterModel(template.growsnapModel)
                    //GSの写真をアップロードする
                    upLoadPhotos(template, registerSendData)
                    //登録済みのカレンダーイベントを削除する
                    if (appComponent().calendarDao().select(template.growsnapModel.account_calendar_Id ?: -1) != null) {
                        deleteCalendar(registerSendData, template)
                    } else {
                        deleteCommonEventItem(registerSendData, template)
                    }
                } else if (account_growsnap_id > 0) {
                    // 編集画面を終了
                    finish()
                } else {
                    runOnUiThread {
                        Api.apiInterface?.onAlertErrorDialog()
                    }
                }
            } else {
                runOnUiThread { Api.apiInterface?.onAlertErrorDialog() }
            }
        }
    }

    private fun showControls() {
        val header = findViewById<View>(R.id.editorHeader)
        val footer = findViewById<View>(R.id.editorFooter)
        // header animation
        header.visibility = View.VISIBLE
        // The header slides in from one header height above its place and the footer from one
        // footer height below, over 300 ms each. A view not yet laid out has height 0 and does not
        // move.
        val animH = TranslateAnimation(0f, 0f, -1f * header.height, 0f)
        animH.duration = 300
        animH.interpolator = AccelerateDecelerateInterpolator()
        header.startAnimation(animH)
        // footer animation
        footer.visibility = View.VISIBLE
        val animF = TranslateAnimation(0f, 0f, 1f * footer.height, 0f)
        animF.duration = 300
        animF.interpolator = AccelerateDecelerateInterpolator()
        footer.startAnimation(animF)
    }

    override fun onBackPressed() {
        // The buffer is cleared before the check, so it is gone even if the user cancels the
        // dialog.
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
     * When main is true, the toast and navigation run on the calling thread. Otherwise they are
     * launched on Dispatchers.Main.
     */
    private fun fail(e: Throwable, main: Boolean = false) {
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
            GlobalScope.launch(context = Dispatchers.Main) {
                run.invoke()
            }
        }
    }

    private fun showEditContext(template: Template, data: GrowsnapModelPartial) {
        // On a save request (s true), the temporary thumbnail is discarded and the template is
        // sent. Otherwise the temporary thumbnail and save state replace gs_thumb.jpg and
        // saveState.dat in gs_creator before leaving.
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
                save(t, i)
            } else {
                val dir = File(cacheDir.path + "/gs_creator")
                if (tmpGs.exists()) {
                    val to = File(dir.path, "gs_thumb.jpg")
                    if (to.exists()) {
                        to.delete()
                    }
                    // Kotlin's copyTo without overwrite throws if the target exists, which is why
                    // the target is deleted first. It also creates the gs_creator directory when
                    // it is missing.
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
        c.setTemplate(template)
        c.init()

        showControls()
        showGlobalProgress(false)
    }

    //写真を保存する
    private fun upLoadPhotos(template: Template, registerSendData: GrowsnapRegisterModel?){
        for (photo in template.unuploadedPhotos) {
            // The original sits next to the photo with "_origin" before the extension, e.g.
            // "a.jpg" pairs with "a_origin.jpg".
            val filename = photo.file.name.getExcludeExtensionFileName() + "_origin." + photo.file.name.getFileExtension()
            val origin = File(photo.file.parent, filename)
            // The original is uploaded only from the photo's completion callback, so it always
            // follows the photo.
            photo.file.path.saveFile("photo", photo.file.name, true) {
                // 元画像も続けて保存する
                if (origin.exists()) {
                    origin.path.saveFile("photo", origin.name, true) {}
                }
            }
        }
    }

    //カレンダーイベント削除
    private fun deleteCalendar(registerSendData: GrowsnapRegisterModel?,template: Template){
        val gs = template.growsnapModel
        val dao = appComponent().calendarDao()
        // The DAO record is read before the coroutine starts, and it is deleted locally only after
        // the API confirms.
        val data = dao.select(gs.account_calendar_Id ?: -1)
        // This runs as a child of calendarJob, which is cancelled only in onDestroy, so the
        // deletion keeps running while the activity is stopped.
        GlobalScope.launch(calendarJob!!) {
            val eventData = deleteEventItemByApi(data, gs.growsnapID.toInt())
            if(eventData) {
                Log.log("delete calendar success")
                //remove db
                data?.let { appComponent().calendarDao().delete(it) }
                // The common event deletion is posted to the main looper because it can show a
                // toast.
                Handler(mainLooper).post {
                    //続けて共有カレンダーの削除を実行
                    deleteCommonEventItem(registerSendData,template)
                }
            } else {
                Log.log("not delete calendar")
                Handler(mainLooper).post {
                    showGlobalProgress(false)
                    backActivity()
                    finish()
                }
            }
        }
    }

    /**
     * The result is true only for status 200. A null response, a missing status or any other
     * status gives false.
     */
    private suspend fun deleteEventItemByApi(event: CalendarData?, calendarId: Int): Boolean = coroutineScope {
        val accountListId = GrowsnapApplication.getInstance().accountListId
        val json = Api.deleteEventItem(accountListId, calendarId, event?.objectId, message = "delete failure")
        if(json != null) {
            if(json.has("status")){
                if(json.getInt("status") == 200){
                    true
                } else {
                    false
                }
            } else {
                false
            }
        } else {
            //error
            if(BuildConfig.DEBUG) { com.crashlytics.android.Crashlytics.log("deleteEventItemByApi connect is null") }
            false
        }
    }

    private fun deleteCommonEventItem(registerSendData: GrowsnapRegisterModel?, template: Template){
        // A null common id becomes -1. Any id of 0 or less ends the flow with an error toast and
        // closes the editor.
        val commonCalendarId = template.growsnapModel.getCommon_calendar_Id()?:-1
        if(commonCalendarId <= 0){
            //失敗
            Toast.makeText(this, R.string.growsnap_creator_register_error, Toast.LENGTH_LONG).show()
            Handler(mainLooper).post {
                showGlobalProgress(false)
                backActivity()
                this@GrowsnapEditorActivity.finish()
            }
            return
        }

        GlobalScope.launch(calendarJob!!) {
            val accountListId = GrowsnapApplication.getInstance().accountListId
            val json = Api.deleteEventItem(accountListId, commonCalendarId, null, message = "delete failure")
            if(json != null) {
                if(json.has("status")) {
                    if (json.getInt("status") == 200) {
                        //メイン画面へ戻る
                        Handler(mainLooper).post {
                            showGlobalProgress(false)
                            // All activities are finished first, so MainActivity opens on the
                            // growsnap page with no editor left on the back stack.
                            finishAllActivity()
                            forwardActivity(MainActivity::class.java, false, hashMapOf("mainPageKey" to "GrowsnapFragment"))
                        }
                    } else {
                        //failed
                        if(BuildConfig.DEBUG) { com.crashlytics.android.Crashlytics.log("send deleteCommonEventItem error: status error") }
                        Handler(mainLooper).post {
                            //TODO: メッセージ要更新
                            Toast.makeText(baseContext, R.string.growsnap_creator_update_failed, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            } else {
                //error
                if(BuildConfig.DEBUG) { com.crashlytics.android.Crashlytics.log("send deleteCommonEventItem error: connect error") }
                Handler(mainLooper).post {
                    //TODO: メッセージ要更新
                    Toast.makeText(baseContext, R.string.growsnap_creator_update_failed, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
