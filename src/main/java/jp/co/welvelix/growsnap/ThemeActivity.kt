/*
 * Hosts a web page for picking a design theme and turns the page's events into app navigation. The
 * page's events reach this code through a ThemeWebViewClient, whose home, back, error and
 * selection listeners are all set here before any page loads. Intent extras set the
 * return-to-calendar flag, the date range and the two optional payloads. When a theme is chosen,
 * the prepare data goes on to the input screen, or to the gallery first in calendar mode, while a
 * passed model is turned into a growsnap in the background and opened in the editor. A single Job
 * is the parent of that background work and is cancelled when the activity is destroyed.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast

import java.io.File
import java.util.Date

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.GrowsnapCreatePrepareData
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.common.CommonInProgress
import jp.co.welvelix.growsnap.common.DefaultWebChromeClient
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.WebViewRequest
import jp.co.welvelix.growsnap.common.createGs
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import jp.co.welvelix.growsnap.utils.appComponent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.parceler.Parcels

class ThemeActivity: BaseActivity() {

    private lateinit var growsnapThemeView : WebView
    /**
     * Both payloads are optional and are checked on their own in the selection callback, so if
     * both are present both branches run and each one starts a screen.
     */
    private var growsnapCreatePrepareData : GrowsnapCreatePrepareData? = null
    private var growsnapModel : GrowsnapModelPartial? = null
    /**
     * Parent of the coroutine started by the selection callback, which reads it with a non-null
     * assertion, so it must be set before the page can report a selection.
     */
    private var job: Job? = null
    /**
     * This flag picks both the URL loaded at start and whether a selection goes through the
     * gallery; it defaults to false when the extra is absent.
     */
    private var backCalendarFlg = false
    /**
     * A value of -1 means no date was passed; the selection callback then uses the current time
     * instead.
     */
    private var targetDate : Long = -1
    private var endDate : Long = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_theme)
        job = Job()

        growsnapThemeView = findViewById(R.id.growsnapThemeView)

        //mixedContentMode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, HTTP content inside HTTPS pages is blocked; older devices keep
            // the WebView's default behaviour.
            growsnapThemeView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        }

        // If the intent has no extras, the safe call yields null and the elvis operator falls back
        // to the same default as the getter.
        backCalendarFlg = intent.extras?.getBoolean("back_calendar_flg", false) ?: false
        targetDate = intent.extras?.getLong("target_date", -1) ?: -1
        endDate = intent.extras?.getLong("end_date", -1) ?: -1

        //on the top create progress bar
        val progress = findViewById<ProgressBar>(R.id.toTopProgressBar)


        val client = ThemeWebViewClient()

        // Handles the page's request to go home, branching on where theme selection started as
        // stored in shared preferences. A stored value other than the two handled here matches no
        // branch, so nothing happens.
        client.gstopListener = {

                val sharedPrefUtil = SharedPrefUtil(this@ThemeActivity)
                val themeSelectFrom = sharedPrefUtil.getThemeSelectFrom()
                if (themeSelectFrom != null) {

                    when (themeSelectFrom) {
                        "from_detail" -> showDialog(
                                this@ThemeActivity, null,
                                resources.getString(R.string.design_to_home_dialog_msg),
                                resources.getString(R.string.design_to_home_dialog_ok),
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface?, which: Int) {
                                        // The app's activity stack and the WebView history are
                                        // both cleared before Main starts, and this activity then
                                        // finishes itself.
                                        clearHistoryStack()
                                        growsnapThemeView.clearHistory()
                                        forwardActivity(MainActivity::class.java, false)
                                        finish()
                                    }
                                },
                                resources.getString(R.string.design_to_home_dialog_cancel),
                                DialogInterface.OnClickListener { _, _ -> }
                        )
                        "from_create" -> showDialog(
                                this@ThemeActivity, null,
                                resources.getString(R.string.design_to_home_dialog_create_flow_msg),
                                resources.getString(R.string.design_to_home_dialog_ok),
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface?, which: Int) {
                                        val wipGrowsnapId = sharedPrefUtil.getWipGrowsnapId()
                                        // An id above zero marks a growsnap still in progress. The
                                        // preference is reset to -1 before the delete request, so
                                        // it stays cleared even if deletion fails.
                                        if (wipGrowsnapId > 0) {
                                            sharedPrefUtil.setWipGrowsnapId(-1)
                                            // Navigation waits for the delete result and happens
                                            // whether or not it succeeded. The local database row
                                            // is removed only when the server reports success.
                                            Api.delete(wipGrowsnapId) { success ->
                                                if (success) {
                                                    this@ThemeActivity.appComponent().growsnapListDao().delete(wipGrowsnapId)
                                                }
                                                clearHistoryStack()
                                                growsnapThemeView.clearHistory()
                                                forwardActivity(MainActivity::class.java, false)
                                                finish()
                                            }
                                        } else {
                                            clearHistoryStack()
                                            growsnapThemeView.clearHistory()
                                            forwardActivity(MainActivity::class.java, false)
                                            finish()
                                        }
                                    }
                                },
                                resources.getString(R.string.design_to_home_dialog_cancel),
                                DialogInterface.OnClickListener { _, _ -> }
                        )
                    }
                } else {
                    // With no stored origin, the user is sent home at once with no dialog, and
                    // this activity does not call finish.
                    growsnapThemeView.clearHistory()
                    forwardActivity(MainActivity::class.java, false)
                }
        }

        //fun back Activity
        client.backListener = {
                backActivity()
        }

        client.errorListener = {
                if (GrowsnapApplication.getInstance().activityBackStack.size > 1) {
                    // Pops one entry only when more than one exists, so at least one entry is
                    // always left on the stack.
                    GrowsnapApplication.getInstance().activityBackStack.pop()
                }
                backActivity()
        }

        // The client controls this top progress bar while pages load; onPause hides it.
        client.progress = progress

        client.callback = setCallback@{ id, themePath, themeTitle, personLang, themeTargetDate, _ ->
                val themeIdInt = Integer.parseInt(id)
                val args = Bundle()

                growsnapCreatePrepareData?.let {
                    it.themeId = themeIdInt
                    it.themePath = themePath

                    //calendar
                    if (it.calendarId == null) {
                        it.themeTitle = themeTitle
                    }

                    it.personLang = personLang
                    args.putParcelable("growsnapCreatePrepareData", Parcels.wrap(it))
                    if (backCalendarFlg) {
                        // For example, if no target_date extra was passed, targetDate is still -1,
                        // so t becomes the current epoch time in milliseconds.
                        val t = if (targetDate != (-1).toLong()) targetDate else (Date()).time
                        val e = if (endDate != (-1).toLong())  endDate else (Date()).time
                        // These are the arguments for GalleryActivity; nextPageName tells the
                        // gallery which screen to open after photos are picked.
                        val argm = hashMapOf<String, Any?>(
                                "multiple" to true,
                                "target_date" to t,
                                "end_date" to e,
                                "nextPageName" to "GrowsnapInputActivity")
                        forwardActivity(GalleryActivity::class.java, true, argm, null, args)
                    } else {
                        forwardActivity(GrowsnapInputActivity::class.java, true, null, null, args)
                    }
                }

                growsnapModel?.let {
                    showGlobalProgress(true)

                    // Working folder under the app cache, passed to createGs as the place for the
                    // growsnap being built.
                    val sampleDirPath = cacheDir.path + "/gs_creator"
                    val sampleDir = File(sampleDirPath)

                    val imagePathList = it.photos
                    // Without photos nothing can be built, so the progress overlay is hidden, an
                    // error is shown and the user goes back; the labelled return leaves only this
                    // callback.
                    if (imagePathList == null) {
                        showGlobalProgress(false)
                        Toast.makeText(this@ThemeActivity, growsnapThemeView.resources.getText(R.string.growsnap_creator_create_failed), Toast.LENGTH_LONG).show()
                        backActivity()
                        return@setCallback
                    }

                    // GlobalScope is used, but because job is the parent, cancelling job in
                    // onDestroy also cancels this work.
                    GlobalScope.launch(job!!) {
                        createGs(this@ThemeActivity, sampleDir, imagePathList, themeIdInt, it, null, true, true) { r, _, _, tplJson ->
                            if (!r) {
                                // The failure toast and the progress change touch the UI, so they
                                // run on the main dispatcher.
                                launch(Dispatchers.Main) {
                                    showGlobalProgress(false)
                                    Toast.makeText(this@ThemeActivity, growsnapThemeView.resources.getText(R.string.growsnap_creator_create_failed), Toast.LENGTH_LONG).show()
                                }
                                return@createGs
                            }
                            // Removes the top entry of the app's back stack, if there is one,
                            // before the editor opens.
                            if (GrowsnapApplication.getInstance().activityBackStack.size > 0) {
                                GrowsnapApplication.getInstance().activityBackStack.pop()
                            }
                            // Records the chosen theme on the model before it is wrapped for the
                            // editor.
                            growsnapModel!!.design_categories_id = themeIdInt
                            args.putParcelable("growsnapModelPartial", Parcels.wrap(growsnapModel))
                            args.putStringArrayList("imagePathList", imagePathList)
                            args.putString("templateJson", tplJson)
                            forwardActivity(GrowsnapEditorActivity::class.java, false, null, null, args)
                        }
                    }
                }
        }

        growsnapThemeView.setWebViewClient(client)

        growsnapThemeView.setWebChromeClient(DefaultWebChromeClient(growsnapThemeView.getContext()))

        growsnapThemeView.getSettings().setJavaScriptEnabled(true)
        growsnapThemeView.getSettings().setAppCacheEnabled(true)

        // Both payloads are unwrapped after the listeners are set but before any URL loads, so
        // they are ready before the page can report a selection.
        growsnapCreatePrepareData = Parcels.unwrap<GrowsnapCreatePrepareData>(
                intent.extras?.getParcelable("growsnapCreatePrepareData"))

        growsnapModel = Parcels.unwrap<GrowsnapModelPartial>(
                intent.extras?.getParcelable("growsnapModel"))

        //戻り先がカレンダー
        if (backCalendarFlg) {
            // In calendar mode the theme search is run with the existing title, or with an empty
            // string when there is none.
            val title = growsnapCreatePrepareData?.themeTitle ?: ""
            growsnapThemeView.loadUrl(WebViewRequest(this).getThemeSearchURL(title))
        } else {
            growsnapThemeView.loadUrl(WebViewRequest(this).getCanBackThemeURL())
        }
    }

    override fun onBackPressed() {
        // Back first steps through the WebView's own history and leaves the screen only when no
        // earlier page remains.
        if (growsnapThemeView.canGoBack()) {
            growsnapThemeView.goBack()
            return
        }

        backActivity()
    }

    override fun onPause() {
        super.onPause()
        val topProgressBar = findViewById<ProgressBar>(R.id.toTopProgressBar)
        // Hides the top bar so it is not still showing when the user comes back to this screen.
        topProgressBar.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
        // Resets the shared in-progress theme id to -1 when this screen is destroyed.
        CommonInProgress.gsCreateThemeId = -1
    }
}
