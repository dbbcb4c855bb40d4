/*
 * Builds and shows the result of the growsnap creator, using work files kept under
 * cacheDir/gs_creator. onCreate restores state from the saved Bundle, or from
 * getGrowsnapModelPartial() and the local database, and reads any serialized parts list from
 * saveState.dat. onShow then either shows an already produced gs_thumb.jpg at once, or shows the
 * progress overlay and starts createGrowsnapFromFile on a GlobalScope coroutine tied to job.
 * finishCreator reveals the result and re-enables the bottom and back views. Leaving through the
 * back button or onBackPressed deletes the registered record on the server and in the local
 * database, and empties the work directory.
 */
package jp.co.welvelix.growsnap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.appsflyer.AppsFlyerLib
import com.bumptech.glide.Glide

import java.io.File
import java.io.FileInputStream
import java.io.ObjectInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.DeleteCalendarModel
import jp.co.welvelix.growsnap.api.model.GrowsnapModel
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.api.model.GrowsnapPhotoModel
import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterModel
import jp.co.welvelix.growsnap.api.model.GrowsnapTagModel
import jp.co.welvelix.growsnap.api.model.UpLoadFiles
import jp.co.welvelix.growsnap.common.CommonInProgress
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.s3Upload
import jp.co.welvelix.growsnap.common.setSenderModel
import jp.co.welvelix.growsnap.db.model.CalendarData
import jp.co.welvelix.growsnap.db.model.GrowsnapListData
import jp.co.welvelix.growsnap.utils.appComponent
import jp.co.welvelix.growsnap.utils.SharedPrefUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import org.parceler.Parcels

/**
 * The job constructor argument is replaced by a new Job in onCreate, so the default null is only
 * seen before onCreate runs.
 */
public class GrowsnapCreatorActivity(var job: Job? = null) : BaseActivity() {

    /**
     * Kept so onPause can drop the delayed task that finishCreator posts.
     */
    private var handler: Handler? = null
    /**
     * True between showProgress and hideProgress; while it is set, onBackPressed returns without
     * doing anything.
     */
    private var isExecute: Boolean = false
    internal var isRotate: Boolean = false
    /**
     * One-shot guard, so onShow builds or shows the result only once for each activity instance.
     */
    public var isGSCreate = false
    public var isBackButtonReady: Boolean = false
    public var registerData: GrowsnapModelPartial? = null
    public var registerSendData: GrowsnapRegisterModel? = null
    /**
     * Filled from the saved Bundle, from a database row via forwardBuildData, or by
     * saveTempRegisterSendData; onShow uses it before falling back to getGrowsnapModelPartial.
     */
    public var tempSaveRegisterData: GrowsnapModelPartial? = null
    /**
     * Parts list read from saveState.dat in onCreate; restoreTempRegisterSendData needs it
     * together with tempSaveRegisterData.
     */
    public var tempSaveParts: ArrayList<HashMap<String, String?>>? = null

    /**
     * -1 means no record has been registered; any value above -1 makes both back paths delete that
     * record on the server and locally.
     */
    var registerGrowsnapId: Int = -1

    /**
     * Both calendar ids use -1 for none; forwardBuildData copies them into the model it builds.
     */
    internal var calendarId:Int = -1
    internal var commonCalendarId:Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_growsnap_creator)

        // Parent job for the creation coroutine started in onShow; onDestroy cancels it.
        job = Job()

        // After a process or configuration restart, the values written by onSaveInstanceState take
        // precedence over the intent-derived model.
        if(savedInstanceState != null) {
            registerGrowsnapId = savedInstanceState.getInt("registerGrowsnapId", -1)
            tempSaveRegisterData = Parcels.unwrap<GrowsnapModelPartial>(savedInstanceState.getParcelable<Parcelable>("tempSaveRegisterData"))
            calendarId = savedInstanceState.getInt("calendarId", -1)
            commonCalendarId = savedInstanceState.getInt("commonCalendarId", -1)
        }

        // Only when nothing was restored: calendar ids come from the model first, because
        // forwardBuildData reads calendarId and commonCalendarId when it runs.
        if (tempSaveRegisterData == null) {
            var model = getGrowsnapModelPartial()
            calendarId = model?.account_calendar_Id ?: -1
            commonCalendarId = model?.common_calendar_Id ?: -1
            val id = model?.account_growsnap_id
            // A missing id or -1 means nothing is stored locally yet, so tempSaveRegisterData
            // stays null and registerGrowsnapId stays -1.
            if(id != null && id != -1) {
                var data = appComponent().growsnapListDao().select(id)
                // If the DAO finds no row, the partial model itself is used, and
                // registerGrowsnapId takes its account_growsnap_id.
                tempSaveRegisterData = data?.run{forwardBuildData(this)} ?: model
                registerGrowsnapId = tempSaveRegisterData?.account_growsnap_id ?: -1
            }
        }

        // Same work directory that onShow reads gs_thumb.jpg from and that the back paths empty.
        var tempFilePath = "${cacheDir.path}/gs_creator/saveState.dat"
        var fss = File(tempFilePath)
        //通信中画面の場合以外で1ログインまえでの復帰の場合
        if (fss.exists()) {
            FileInputStream(fss.path).use {
                // 指定のストリームからデータを読み出します。
                val data = ObjectInputStream(it).readObject()
                // Unchecked cast: the file must hold an ArrayList of String-keyed maps, otherwise
                // a ClassCastException is thrown here.
                tempSaveParts = data as ArrayList<HashMap<String,String?>>
            }
        }

        //編集ボタン
        findViewById<LinearLayout>(R.id.growsnapCreatorResultBottomEditButton).setOnClickListener(GrowsnapCreatorEditClickListener(this))

        //保存ボタン
        findViewById<LinearLayout>(R.id.growsnapCreatorResultBottomNextSaveButton).setOnClickListener(GrowsnapCreatorDetailClickListener(this))

        //保存しないボタン
        findViewById<TextView>(R.id.growsnapCreatorResultBottomNotSaveButton).setOnClickListener(DeleteClickListener(this))

        //バックボタン
        findViewById<LinearLayout>(R.id.creatorBackBotton).setOnClickListener { view ->
            track("back")
            // Deletes the server record through Api.delete and the local row, then clears the work
            // files, the same as onBackPressed but without the isExecute check.
            if(registerGrowsnapId > -1) {
                Api.delete(registerGrowsnapId, GrowsnapCreatorActivityOnBackPressedCallback)

                //ローカルデータ削除
                appComponent().growsnapListDao().delete(registerGrowsnapId)
            }
            (File("${cacheDir.path}/gs_creator")).run {
                if (this.exists()) {
                    try {
                        listFiles()!!.forEach {
                            it.delete()
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            backActivity()

        }
    }

    /**
     * Runs the creation once. A later call after the first returns at once because isGSCreate is
     * already true.
     */
    override fun onShow() {
        //タイムラインにいるまでのonResumeは処理しない
        if(isGSCreate) return
        isGSCreate = true

        //同時にウィザードもある場合はイベント中止
        hideProgress()

        var path = "${cacheDir.path}/gs_creator"
        val creatorDir = File(path)

        // An existing thumbnail means the creation already finished earlier, so the stored result
        // is shown instead of building it again.
        var f: File = File(creatorDir.path, "gs_thumb.jpg")

        //スマホアプリがバックグランドに回り通信諦める
        if (f.exists()) {

            //ログイン復帰しても復帰せんでもどっちでおんなじ（とりま）
            if (tempSaveRegisterData != null) {
                // Gives null unless both the temp model and the parts list were restored.
                registerSendData = restoreTempRegisterSendData()
            }

            val bit = BitmapFactory.decodeFile(f.path)
            // Passes true, so finishCreator shows every view at once without the reveal animation
            // or the delayed task.
            finishCreator(bit, true)
            isBackButtonReady = true

        } else {

            // Nothing was produced yet: uses the restored model if present, otherwise the one from
            // getGrowsnapModelPartial.
            registerData = tempSaveRegisterData ?: getGrowsnapModelPartial()

            if (registerData == null) {
                Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show()
            }

            // Cleared so that a later onSaveInstanceState does not save stale data from an earlier
            // run.
            tempSaveRegisterData = null
            tempSaveParts = null

            isBackButtonReady = false

            // Sets isExecute and hides the back button before the coroutine starts, so it cannot
            // be tapped while the creation is running.
            showProgress()

            //処理実行
            GlobalScope.launch(job!!) { createGrowsnapFromFile(this@GrowsnapCreatorActivity, creatorDir) }
        }

    }

    internal fun onTutorialSaveGrowsnap() {
        launchUI(this, CoachLayerShower(this))
    }

    /**
     * Shows the bitmap with its title. When isFromThemeSelect is true it shows everything at once
     * and may start the coach layer; otherwise it plays the gs_create animation, lets the listener
     * reveal the views, and makes them tappable later from a delayed task.
     */
    internal fun finishCreator(bitmap: Bitmap, isFromThemeSelect: Boolean = false) {

        //プログレス枠全体
        hideProgress()

        //ResultImage
        val imageView = findViewById<ImageView>(R.id.growsnapCreatorResultImageView)

        //ダウンロード画像をＩｍａｇｅＶｉｅｗに設定
        val drawable = BitmapDrawable(resources, bitmap)
        imageView.visibility = View.GONE
        imageView.setImageDrawable(drawable)

        val scale = resources.displayMetrics.density

        // fillAfter false means the view returns to its laid-out state once the animation ends.
        var animationToReveive = AnimationUtils.loadAnimation(this, R.anim.gs_create)
        animationToReveive.fillAfter = false

        //done view part
        val titleView: TextView = findViewById(R.id.growsnapCreatorResultTitleLabelView)
        val bottomView: LinearLayout = findViewById(R.id.growsnapCreatorResultBottomView)
        val backView: LinearLayout = findViewById(R.id.creatorBackBotton)

        // The title comes from getGrowsnapModelPartial, not from registerData or the temp model.
        val title = getGrowsnapModelPartial()?.title
        titleView.text = title

        //全テーマの戻る後はEventダイアログ無し
        if (isFromThemeSelect) {
            //タイムラインへの移動は抑え気味に
            val accountListId = GrowsnapApplication.instance.accountListId
            // The coach layer starts only while the initial coach for the current accountListId is
            // not recorded as finished.
            if(!SharedPrefUtil(this).getInitialCoachFinish(accountListId))
                onTutorialSaveGrowsnap()
            imageView.visibility = View.VISIBLE
            bottomView.visibility = View.VISIBLE
            bottomView.isClickable = true
            titleView.visibility = View.VISIBLE
            backView.visibility = View.VISIBLE
            backView.isClickable = true
            return
        }

        // Visibility is set right after startAnimation, so the view appears through the animation
        // rather than jumping in.
        imageView.startAnimation(animationToReveive)
        imageView.visibility = View.VISIBLE

        animationToReveive.setAnimationListener(GrowsnapCreatorActivityFinishCreatorListener(titleView, bottomView, backView))

        //anim終わったあとにすぐにタップでタイムラインに戻ってしまうことが多々あるので、anim後、2sec以内にはタップ不可に変更
        val handler = Handler()
        this.handler = handler
        // The task runs after 1800 ms and receives the bottom and back views; onPause removes it
        // if the activity is paused first.
        handler.postDelayed(GrowsnapCreatorActivityFinishCreatorTask(this, bottomView, backView), 1800)
    }

    /**
     * Reads the preview ids, paths and theme from the intent and hands them to fetchTemplateParts
     * on the main thread, which reports through callback. A missing imagePathList extra throws at
     * photoPathList!!.
     */
    private fun preparingData(callback: (list: ArrayList<String>?, partialList: ArrayList<String>?, path: String?) -> Unit) {

        //プレビュー時の画像
        var imageIdList = intent.getStringArrayListExtra("imageIdList")
        var photoPathList: ArrayList<String>? = intent.getStringArrayListExtra("imagePathList")
        var selectedThemeId: Int = intent.getIntExtra("selectedThemeId", -1)

        // Reassigns job, so from then on onDestroy cancels this coroutine instead of the Job made
        // in onCreate.
        job = GlobalScope.launch(Dispatchers.Main) {
            fetchTemplateParts(
                    activity = this@GrowsnapCreatorActivity,
                    themeId = selectedThemeId,
                    imagePathList = photoPathList!!,
                    callback = callback,
                    imageIdList =  imageIdList
            )
        }

    }

    //DBに書き込み
    internal fun saveGrowsnapToDataBase(data: GrowsnapRegisterModel) {

        // Maps the register model onto a GrowsnapModel and upserts it into the main database under
        // the current user's accountListId.
        val model = GrowsnapModel()
        // register_date and update_date use the same instant, for example "2024-01-05 09:30:00" in
        // this pattern.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN)
        val date = Date()

        //growsnapList
        model.account_growsnap_id = data.growsnap_list_id
        model.register_date = format.format(date)
        model.update_date = format.format(date)
        model.design_categories_id = data.design_categories_id
        model.type = data.type
        model.title = data.title
        model.event_date = data.event_date
        model.end_date = data.end_date
        model.gs_thumbnail = data.gs_thumbnail
        model.movie = data.movie
        model.movie_thumbnail = data.movie_thumbnail
        model.audio = data.audio
        model.weather = data.weather
        model.place = data.place
        model.mask_change_flg = null //とりあえずここは無視

        //ローカルPath
        model.gs_thumbnail_file = data.gs_thumbnail
        model.movie_file = null //ムービーは無い
        model.movie_thumbnail_file = data.movie_thumbnail
        model.audio_file = null   //これはまだ

        //growsnapListTag
        model.name = data.name
        model.age = data.age
        model.age_month = data.age_month

        //photo
        model.photos = arrayListOf()
        // photos and tags must be non-null, or the !! throws; each photo starts with
        // photo_favorite_flg 0.
        data.photos!!.forEach { str ->
            var photo = GrowsnapPhotoModel()
            photo.photo_file = str
            photo.photo_favorite_flg = 0
            model.photos!!.add(photo)
        }

        model.tag = arrayListOf()

        data.tags!!.forEach { map ->

            val tagId = map["account_tag_id"]

            var tag = GrowsnapTagModel()
            // account_tag_id must be an Int in the map, or the cast throws ClassCastException.
            tag.account_tag_id = (tagId as Int)
            tag.height = map["height"]?.toString()
            tag.weight = map["weight"]?.toString()
            // A missing weight_unit stays null. A present value must be numeric, or toInt throws
            // NumberFormatException.
            tag.weight_unit = map["weight_unit"]?.toString()?.toInt()
            model.tag!!.add(tag)
        }

        // A null save_flg is stored as 1.
        model.save_flg = data.save_flg ?: 1

        //本DBに保存
        val archModel = GrowsnapListData(GrowsnapApplication.instance.user.accountListId, model)
        // db must already be set, or the !! throws before anything is written.
        archModel.upsert(db!!)
    }

    /**
     * Ignored while the progress overlay is up; otherwise it deletes the registered record
     * remotely and locally, empties the work directory and returns through backActivity.
     */
    override fun onBackPressed() {
        if(isExecute)  return
        if(registerGrowsnapId > -1) {
            Api.delete(registerGrowsnapId, GrowsnapCreatorActivityOnBackPressedCallback)

            //ローカルデータ削除
            appComponent().growsnapListDao().delete(registerGrowsnapId)

        }
        (File("${cacheDir.path}/gs_creator")).run {
            if(this.exists()) {
                try {
                    listFiles()!!.forEach {
                        it.delete()
                    }
                } catch(e: Exception) {
                }
            }
        }
        backActivity()
    }

    /**
     * Saves the ids and the temp model that onCreate reads back; the model is wrapped with
     * Parceler because the model class is not itself Parcelable.
     */
    override fun onSaveInstanceState(outState: Bundle) {

        super.onSaveInstanceState(outState)
        outState.putInt("registerGrowsnapId", registerGrowsnapId)
        outState.putInt("calendarId", calendarId)
        outState.putInt("commonCalendarId", commonCalendarId)
        tempSaveRegisterData?.let {
            outState.putParcelable("tempSaveRegisterData", Parcels.wrap(it))
        }
        tempSaveParts?.run {

        }

    }

    /**
     * Rebuilds a partial model from a stored row plus its photo and tag rows, keeping only the
     * fields needed to save locally. calendarId and commonCalendarId must already be set, since
     * they are copied in.
     */
    internal fun forwardBuildData(growsnapData: GrowsnapListData): GrowsnapModelPartial {
        return GrowsnapModelPartial().apply {

            //ローカル保存で最小限必要なデータのみ
            this.account_growsnap_id = growsnapData.accountGrowsnapId
            this.account_list_id = growsnapData.accountListId
            this.design_categories_id = growsnapData.designCategoriesId
            this.type = growsnapData.type
            this.title = growsnapData.title

            // Dates are cut down to the day, for example "2024-01-05"; a null eventDate or endDate
            // would be passed to format as is.
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
            this.event_date = format.format(growsnapData.eventDate)
            this.end_date = format.format(growsnapData.endDate)

            this.movie = growsnapData.movie
            this.movie_thumbnail = growsnapData.movieThumbnail
            this.audio = growsnapData.audio
            this.message = growsnapData.message
            this.weather = growsnapData.weather
            this.place = growsnapData.place

            // Photo paths keep the DAO order, and a null photoFile throws at the !!.
            this.photos = arrayListOf<String>()
            appComponent().growsnapListPhotoDao().selectByGrowsnapId(growsnapData.accountGrowsnapId)?.let {
                it.forEach {
                    this.photos!!.add(it.photoFile!!)
                }
            }

            this.gs_thumbnail = growsnapData.gsThumbnail

            this.account_tag_id = arrayListOf<Int>()
            this.height = hashMapOf()
            this.weight = hashMapOf()
            this.weight_unit = hashMapOf()
            // Each tag row adds its id to the list and its height, weight and weight unit to maps
            // keyed by that same id.
            appComponent().growsnapListTagDataDao().selectByGrowsnapId(growsnapData.accountGrowsnapId)?.let {
                it.forEach {
                    this.account_tag_id!!.add(it.accountTagId)
                    this.height!!.put(it.accountTagId, it.height)
                    this.weight!!.put(it.accountTagId, it.weight)
                    this.weight_unit!!.put(it.accountTagId, it.weightUnit)
                }
            }

            this.print_name = growsnapData.name
            this.print_age = growsnapData.age
            this.print_age_month = growsnapData.ageMonth
            this.account_calendar_Id = calendarId
            this.common_calendar_Id = commonCalendarId

        }
    }

    /**
     * Copies a register model into tempSaveRegisterData so onSaveInstanceState can keep it across
     * a restart; the lists are new ArrayLists filled item by item.
     */
    internal fun saveTempRegisterSendData(growsnapData: GrowsnapRegisterModel) {

        tempSaveRegisterData = GrowsnapModelPartial().apply {
            this.account_growsnap_id = growsnapData.growsnap_list_id
            this.account_list_id = growsnapData.account_list_id
            this.design_categories_id = growsnapData.design_categories_id
            this.type = growsnapData.type
            this.title = growsnapData.title
            this.event_date = growsnapData.event_date
            this.end_date = growsnapData.end_date
            this.movie = growsnapData.movie
            this.movie_thumbnail = growsnapData.movie_thumbnail
            this.audio = growsnapData.audio
            this.message = growsnapData.message
            this.weather = growsnapData.weather
            this.place = growsnapData.place

            this.photos = arrayListOf<String>()
            growsnapData.photos?.let {
                it.forEach {
                    this.photos!!.add(it)
                }
            }

            this.upload_files = arrayListOf<UpLoadFiles>()
            growsnapData.upload_files?.let {
                it.forEach {
                    this.upload_files!!.add(it)
                }
            }

            this.gs_thumbnail = growsnapData.gs_thumbnail

            this.account_tag_id = arrayListOf<Int>()
            this.height = hashMapOf()
            this.weight = hashMapOf()
            this.weight_unit = hashMapOf()
            growsnapData.tags?.let {
                it.forEach { map ->
                    val tagId = map["account_tag_id"] as Int
                    // A repeated tag id is listed twice while its map entries are overwritten by
                    // the later values.
                    this.account_tag_id!!.add(tagId)
                    // Values are parsed through toString, so 52.5 or "52.5" both give 52.5f, a
                    // missing value gives null, and non-numeric text throws NumberFormatException.
                    this.height!!.put(tagId, map["height"]?.toString()?.toFloat())
                    this.weight!!.put(tagId, map["weight"]?.toString()?.toFloat())
                    this.weight_unit!!.put(tagId, map["weight_unit"]?.toString()?.toInt())
                }
            }

            this.print_name = growsnapData.name
            this.print_age = growsnapData.age
            this.print_age_month = growsnapData.age_month



        }

    }

    /**
     * Returns null unless both the temp model and the parts list exist; otherwise it builds a
     * sender model with setSenderModel and adds the photos, upload files and parts.
     */
    private fun restoreTempRegisterSendData(): GrowsnapRegisterModel? {

        if (tempSaveRegisterData != null && tempSaveParts != null) {

            var model = setSenderModel(tempSaveRegisterData!!)

            tempSaveRegisterData!!.photos?.let {
                it.forEach {
                    // Nothing is appended if the model built by setSenderModel has a null photos
                    // or upload_files list.
                    model.photos?.add(it)
                }
            }

            tempSaveRegisterData!!.upload_files?.let {
                it.forEach {
                    model.upload_files?.add(it)
                }
            }

            // The list is assigned directly, so model and activity refer to the same parts list.
            model.parts = tempSaveParts

            return model

        }

        return null
    }

    override fun onPause() {
        super.onPause()

        // Drops the pending delayed task from finishCreator, so it does not run while the activity
        // is not in the foreground.
        handler?.removeCallbacksAndMessages(null)

    }

    /**
     * Covers the screen with the animated progress overlay and makes the back button invisible and
     * unclickable.
     */
    private fun showProgress() {
        isExecute = true

        (findViewById<LinearLayout>(R.id.creatorBackBotton)).visibility = View.INVISIBLE
        (findViewById<LinearLayout>(R.id.creatorBackBotton)).isClickable = false

        //progress関係
        Glide.with(this)
                .load(R.drawable.light)
                .into(findViewById<ImageView>(R.id.progressGif))

        (findViewById<LinearLayout>(R.id.backGroundProgress)).visibility = View.VISIBLE
        (findViewById<LinearLayout>(R.id.backgroundView)).visibility = View.GONE

        var fadein = AnimationUtils.loadAnimation(this, R.anim.fadein)
        (findViewById<LinearLayout>(R.id.backGroundProgress)).startAnimation(fadein)
        //ここまで
    }

    private fun hideProgress() {
        // Cleared before the isDestroyed check, so onBackPressed works again even if the views are
        // no longer updated.
        isExecute = false

        if (isDestroyed) return

        //progress停止
        Glide.with(this).clear(findViewById<ImageView>(R.id.progressGif))
        (findViewById<LinearLayout>(R.id.backGroundProgress)).visibility = View.GONE
        (findViewById<LinearLayout>(R.id.backgroundView)).visibility = View.VISIBLE
        //progress関係
        var fadeout = AnimationUtils.loadAnimation(this, R.anim.fadeout)
        (findViewById<LinearLayout>(R.id.backGroundProgress)).startAnimation(fadeout)

    }

    /**
     * Returns false at once for a null event; otherwise it sends a delete request built from the
     * activity's calendarId, not from the event, and waits for deleteEventItemJob's result.
     */
    internal suspend fun deleteEventItem(event : CalendarData?):Boolean {
        // Launch the async task to call the service
        return coroutineScope {

            if (event == null) {
                return@coroutineScope false
            }

            val data = DeleteCalendarModel().apply {
                this.accountCalendarId = calendarId
                this.accountListId = GrowsnapApplication.instance.user.accountListId
                this.hash = GrowsnapApplication.instance.hash
            }
            // async followed directly by await runs the job inside this scope and returns its
            // Boolean.
            val deferred = async { deleteEventItemJob(data) }
            deferred.await()
        }

    }

    internal suspend fun deleteCommonEventItem(commonCalendarId: Int):Boolean {
        return coroutineScope {
            // The fully qualified name calls the package-level function of the same name, not this
            // member.
            jp.co.welvelix.growsnap.deleteCommonEventItem(this, commonCalendarId)
        }
    }

    /**
     * Uploads each listed file to S3 from the work directory; registerSendData and its
     * upload_files must be non-null, and files that are not present are skipped.
     */
    internal fun upLoadPhotos() {

        var path = "${cacheDir.path}/gs_creator"

        for (files in registerSendData!!.upload_files!!) {

            // device_file_path is resolved relative to cacheDir/gs_creator, for example "a.jpg"
            // becomes cacheDir/gs_creator/a.jpg.
            val f = File("$path", files.device_file_path)

            //ファイルが所定の場所にあれば統相実行
            if (f.exists()) {
                s3Upload(f)
            }

        }
    }

    /**
     * Shows a long custom toast with str in completeGSLabel.
     */
    internal fun showCreateGSToast(str: String, cont: Context){
        var toast = Toast(cont)
        var layout = layoutInflater.inflate(R.layout.toast_complete_create,findViewById<LinearLayout>(R.id.toastCompleteLayout))

        layout.findViewById<TextView>(R.id.completeGSLabel).text = str

        toast.view = layout
        toast.duration = Toast.LENGTH_LONG
        // Centered on screen and moved 100 px up from the center.
        toast.setGravity(Gravity.CENTER,0,-100)
        toast.show()
    }

    internal fun track(keySuffix: String) {
        // For example, track("back") sends the event "tap_gs_completed_back".
        val eventKey = "tap_gs_completed_$keySuffix"
        AppsFlyerLib.getInstance().trackEvent(this, eventKey, null)
    }

    /**
     * Cancels the creation or template coroutine referenced by job at this point.
     */
    override fun onDestroy(){
        super.onDestroy()

        job?.let {
            it.cancel()
        }
        // Resets the shared theme id to -1 when this activity is destroyed.
        CommonInProgress.gsCreateThemeId = -1
    }

}
