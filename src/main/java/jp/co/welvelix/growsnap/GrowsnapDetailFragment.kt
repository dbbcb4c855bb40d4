/*
 * Shows the detail screen for one saved growsnap entry, looked up in the local database by the id
 * passed in the fragment arguments. onViewCreated checks the id and the database row, then
 * initializeData fills the toolbar, a blurred background, a thumbnail, reactions, date, weather,
 * place, comment, a child list and up to six photos, and wires each button to a listener object.
 * Images load off the main thread through ImageLoaderTask or a coroutine and are delivered back
 * through listeners. The activity acts as GrowsnapFragmentListener, which receives navigation and
 * share requests; it is attached in onAttach and cleared in onDetach. Scroll position is saved in
 * onPause and restored after the next initializeData.
 */
package jp.co.welvelix.growsnap

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.renderscript.RenderScript
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.appsflyer.AppsFlyerLib

import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import jp.co.welvelix.growsnap.adapter.GrowsnapDeailChildRecyclerViewAdapter
import jp.co.welvelix.growsnap.adapter.GrowsnapDetailChild
import jp.co.welvelix.growsnap.ConfirmTicketActivity.ItemMarginDecoration
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.ImageLoaderTask
import jp.co.welvelix.growsnap.common.ListenerAsyncDrawable
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.asyncTaskThreadPool
import jp.co.welvelix.growsnap.common.blurProcess
import jp.co.welvelix.growsnap.common.getAgeYearMonth
import jp.co.welvelix.growsnap.common.getCloudImage
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.component.PhotoPickupView
import jp.co.welvelix.growsnap.listener.GrowsnapFragmentListener
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import jp.co.welvelix.growsnap.utils.appComponent
import jp.co.welvelix.growsnap.utils.createGrowsnapModelPartial
import jp.co.welvelix.growsnap.utils.getRequestOptions
import jp.co.welvelix.growsnap.utils.loadOnFragment
import jp.co.welvelix.growsnap.utils.selectAspectRatio

import kotlinx.android.synthetic.main.fragment_growsnap_detail.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import kotlin.jvm.internal.Ref
import kotlin.math.ceil

class GrowsnapDetailFragment : BaseFragmentV4() {

    var growsnapFragmentListener: GrowsnapFragmentListener? = null

    /**
     * Id of the entry on screen; -1 means none yet, and initializeData only builds the screen when
     * it is above zero.
     */
    var accountGrowsnapId = -1
    var targetFileName: String? = null
    val growsnapUpdateListener = DetailGrowsnapUpdateListener(this)
    /**
     * Saved in onPause and reset in onCreate, so it outlives view recreation while the fragment
     * instance is kept.
     */
    var scrollY = 0
    var isDialogShow = false
    internal var childrenAccountId = -1
    internal var growsnapType = 1
    /**
     * Created only when the home coach is shown, so onPause's removeCallbacksAndMessages call only
     * has work when a coach run is pending.
     */
    private var handler: Handler? = null

    companion object {

        /**
         * Leaves arguments null, so onViewCreated reads -1 and shows the load-failed dialog.
         */
        fun newInstance(): GrowsnapDetailFragment {
            return GrowsnapDetailFragment()
        }

        fun newInstance(accountGrowsnapId: Int): GrowsnapDetailFragment {
            return GrowsnapDetailFragment().apply {
                arguments = Bundle().apply {
                    putInt("growsnapListId", accountGrowsnapId)
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scrollY = 0
        isDialogShow = false
    }

    override fun onResume() {
        super.onResume()
        growsnapFragmentListener?.onFragmentViewCreated()
        val accountListId = GrowsnapApplication.getInstance().user.accountListId
        showHomeCoach(accountListId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_growsnap_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments or a missing key both give -1, which matches no row and leads to the
        // error dialog below.
        val argAccountGrowsnapId = arguments?.getInt("growsnapListId", -1) ?: -1
        val appComponent = appComponent()
        val growsnapData = appComponent?.growsnapListDao()?.select(argAccountGrowsnapId)

        if (argAccountGrowsnapId == -1 || growsnapData == null) {
            // Both the OK button and any dismissal send the user back to the main fragment, so the
            // screen is never left empty.
            showDialog(view.context, msg = resources.getString(R.string.growsnap_detail_load_failed),
                    positiveButtonLabel = resources.getString(R.string.growsnap_detail_load_failed_ok),
                    positiveButtonListener = DialogInterface.OnClickListener { _, _ ->
                        growsnapFragmentListener?.onShowInitMainFragment()
                    }, dismissListener = DialogInterface.OnDismissListener {
                growsnapFragmentListener?.onShowInitMainFragment()
            })
        } else {
            // The fragment can be reused for another entry. If the id changed, the old scroll
            // offset is dropped; if it is the same, the offset saved in onPause is kept for
            // restoring.
            if (argAccountGrowsnapId != accountGrowsnapId) {
                //表示対象が変わっていた場合はスクロール位置をリセット
                scrollY = 0
            }
            accountGrowsnapId = argAccountGrowsnapId
            initializeData()
        }
    }

    /**
     * Each section is filled from the row for accountGrowsnapId. Each call sets fresh click
     * listeners and reloads images, so calling it again on the same view refreshes the screen.
     */
    fun initializeData() {

        val displayMetrics = resources.displayMetrics
        val density = displayMetrics.density

        // ツールバー設定
        growsnapDetailToolBar.findViewById<TextView>(R.id.toolbarBackText).text = ""
        growsnapDetailToolBar.findViewById<ImageButton>(R.id.toolbarBackImage).setOnClickListener {
            growsnapFragmentListener?.onBackButtonPressed()
        }
        growsnapDetailToolBar.findViewById<ImageButton>(R.id.toolbarRightImage).setOnClickListener {
            AppsFlyerLib.getInstance().trackEvent(context, "tap_gs_detail_info_edit", null)
            val isAgainFlag = false
            // The flag is written as false before navigating, so the edit screen that opens from
            // this button sees theme selection as not coming from a second pass.
            context?.let { SharedPrefUtil(it).setThemeSelectFrom(isAgainFlag) }
            growsnapFragmentListener?.onForwardEditClick(createGrowsnapModelPartial(accountGrowsnapId))
        }

        baseNestedScrollView.setOnScrollChangeListener(ToolBarScrollListener(this))
        if(accountGrowsnapId > 0) {

            val growsnapLayout = baseNestedScrollView
            if (growsnapLayout != null) {
                // Posted to the scroll view's queue so the restore runs on the UI thread after
                // this method has filled the content it scrolls over.
                growsnapLayout.post(ScrollRestoreRunnable(this))
            }

            val growsnapData = appComponent()?.growsnapListDao()?.select(accountGrowsnapId)
            // The database type picks the aspect ratio and the web-share rule; a missing row falls
            // back to type 1.
            growsnapType = growsnapData?.type ?: 1

            val userAccountId = GrowsnapApplication.getInstance().user.accountListId
            // The key is built per signed-in user and per entry, for example user 12 and entry 34
            // give gs_update_12_34, and it is handed to the update listener.
            val sharedPreferenceName = "gs_update_" + userAccountId + "_" + accountGrowsnapId.toString()
            val sharedPreference = PreferenceManager.getDefaultSharedPreferences(context)

            // 画像
            sharedPreference.getBoolean(sharedPreferenceName, false)
            targetFileName = growsnapData?.gsThumbnail


            //背景
            val hasThumbnail = (targetFileName != null)
            if(hasThumbnail) {
                val backgroundView = growsnapDetailBackground

                // A new background load starts only when cancelWorkerTask returns true for this
                // file name and view; otherwise nothing is loaded here.
                if (ListenerAsyncDrawable.cancelWorkerTask(targetFileName!!, backgroundView)) {
                    // Blocks until the cached file lookup finishes; a null result means no
                    // background is loaded.
                    val cacheFile = runBlocking { loadBackgroundThumbnailFile(targetFileName!!) }

                    cacheFile?.let {
                        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        BitmapFactory.decodeFile(it.path, options)

                        val ratio = selectAspectRatio(growsnapData!!.type)
                        val width = requireContext().resources.displayMetrics.widthPixels
                        // The background spans the full screen width and its height follows the
                        // type's ratio; with a 1080 px screen and a ratio of 0.75 the view becomes
                        // 1080 × 810.
                        val height = ceil(width * ratio).toInt()

                        // needBlur makes the task call onBlur on the decoded bitmap before
                        // onSuccess, giving the blurred backdrop.
                        val task = ImageLoaderTask(needBlur = true)
                        task.listener = createImageLoaderTaskListener(growsnapDetailBackground, true)
                        val asyncDrawable = ListenerAsyncDrawable(Resources.getSystem(), null, task)
                        val params: ViewGroup.LayoutParams = growsnapDetailBackground.layoutParams
                        params.width = width
                        params.height = height
                        growsnapDetailBackground.setImageDrawable(asyncDrawable)
                        // Width and height are sent as strings along with the "gs_thumb" mode and
                        // the file name, so the task can size its decode to the view.
                        task.executeOnExecutor(asyncTaskThreadPool,
                                "gs_thumb",
                                targetFileName,
                                width.toString(),
                                height.toString()
                        )
                    }
                }

            }

            // 画像
            val thumbView = growsnapDetailThumbnail
            // The thumbnail and its click handler are set only when a file name exists and
            // cancelWorkerTask returns true.
            if (targetFileName?.let { ListenerAsyncDrawable.cancelWorkerTask(it, thumbView) } == true) {
                val cacheFile = runBlocking { loadThumbnailFile(targetFileName!!) }

                cacheFile?.let {
                    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeFile(it.path, options)

                    val ratio = selectAspectRatio(growsnapData!!.type)
                    // The thumbnail uses the screen width divided by 1.7; with 1080 px that is 635
                    // px wide, and at a ratio of 0.75 the height is ceil(476.25) = 477 px.
                    val width = (requireContext().resources.displayMetrics.widthPixels / 1.7).toInt()
                    val height = ceil(width * ratio).toInt()

                    val options2 = getRequestOptions()
                    growsnapDetailThumbnail.loadOnFragment(
                            this@GrowsnapDetailFragment,
                            cacheFile,
                            options2,
                            width,
                            height)

                }
                // The listener keeps this flag while its picker is shown.
                val isSharing = Ref.BooleanRef()
                growsnapDetailThumbnail.setOnClickListener(PickupClickListener(this, isSharing))
            }

            // リアクションボタン
            setReactions(accountGrowsnapId)

            // タイトル
            growsnapData?.title?.let {
                growsnapDetailTitle.text = it
            }

            // 登録日
            setEventDate(growsnapData?.eventDate)

            // 天気
            setWeatherIcon(growsnapData?.weather ?: "")

            // 場所
            growsnapData?.place?.let {
                // The place row is shown only when the entry has a place; a null place hides it
                // with GONE, so it takes no space.
                growsnapDetailPlace.visibility = View.VISIBLE
                growsnapDetailPlace.text = it
            } ?: run {
                growsnapDetailPlace.visibility = View.GONE
            }

            //シェアボタンの処理追加
            setShareButton()


            // 編集ボタン
            val updateButtonListener = UpdateClickListener(this, sharedPreference, sharedPreferenceName)
            // The analytics event is sent first, then the listener that holds the preference and
            // its key is invoked.
            growsnapDetailToolBar.findViewById<ImageButton>(R.id.toolbarRightEndImage).setOnClickListener { _ ->
                AppsFlyerLib.getInstance().trackEvent(context, "tap_gs_detail_graphic_edit", null)
                updateButtonListener()
            }

            // Web共有ボタン
            setShareWebButton()

            //共有ボタン
            setShareFriendButton()

            // コメント
            val message = growsnapData?.message
            // isEmpty treats both null and "" as no comment, so either case hides the message
            // view.
            if (!TextUtils.isEmpty(message)) {
                growsnapDetailMessage.visibility = View.VISIBLE
                growsnapDetailMessage.text = message
            } else {
                growsnapDetailMessage.visibility = View.GONE
            }

            // 子供リスト
            setChildList(accountGrowsnapId, growsnapData?.eventDate)

            // 写真リスト
            setPhotoList(accountGrowsnapId)

            // 削除ボタン
            growsnapDetailDeleteButton.setOnClickListener(EditDeleteClickListener(this))
        }
    }

    /**
     * Returns a listener that writes the loaded bitmap into imageView. With backGroundFlag true
     * the bitmap is drawn under the gradient_shape drawable; in all other cases it is set as is.
     */
    private fun createImageLoaderTaskListener(imageView: ImageView,
                                              backGroundFlag: Boolean): ImageLoaderTask.ImageLoaderTaskListener {
        return object : ImageLoaderTask.ImageLoaderTaskListener {
            override fun onProgress() {}
            override fun onCancel(bitmap: Bitmap?) {}

            override fun onSuccess(bitmap: Bitmap) {
                if (backGroundFlag) {
                    // If the fragment has no context, gradient is null and the else branch below
                    // shows the bare bitmap.
                    val gradient = context?.getDrawable(R.drawable.gradient_shape)
                    if (gradient is GradientDrawable) {

                        // Synthetic view access gives null once the view is gone, and then the
                        // finished bitmap is dropped.
                        if(growsnapDetailBackground != null) {
                            val resources = growsnapDetailBackground.resources
                            val layers = arrayOfNulls<Drawable>(2)
                            // Layer order matters: index 0 is drawn first, so the gradient at
                            // index 1 sits over the photo.
                            layers[0] = BitmapDrawable(resources, bitmap)
                            layers[1] = gradient
                            val layerDrawable = LayerDrawable(layers)

                            imageView.setImageDrawable(layerDrawable)
                        }

                    } else {
                        imageView.setImageBitmap(bitmap)
                    }
                } else {
                    imageView.setImageBitmap(bitmap)
                }
            }

            override fun onBlur(bitmap: Bitmap): Bitmap? {
                var result: Bitmap? = bitmap
                // Without a context no blur is done and the original bitmap is returned. A
                // RenderScript is created and destroyed for each call so none is kept after the
                // blur.
                context?.let { ctx ->
                    val renderScript = RenderScript.create(ctx)
                    result = blurProcess(bitmap, renderScript, 25f)
                    renderScript.destroy()
                }
                return result
            }
        }
    }

    /**
     * A null date leaves the date view unchanged.
     */
    private fun setEventDate(eventDate: Date?) {

        if (eventDate != null) {
            val calendar = Calendar.getInstance()
            calendar.time = eventDate

            // The year is padded to four digits, so year 987 becomes "0987"; month and day are not
            // padded.
            val year = String.format(Locale.JAPAN, "%04d", calendar.get(Calendar.YEAR))
            // Calendar.MONTH counts from 0, so January reads 0 and is shown as "1".
            val month = (calendar.get(Calendar.MONTH) + 1).toString()
            val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH).toString()
            growsnapDetailEventDate.text = resources.getString(R.string.growsnap_detail_event_date_format, year, month, dayOfMonth)
        }
    }

    /**
     * An empty name hides the weather view. Otherwise the name is looked up in the weather table
     * and the icon file is fetched through getCloudImage, which reports back through
     * WeatherIconFileCallback.
     */
    private fun setWeatherIcon(weather: String) {

        if (weather != "") {
            val appComponent = appComponent()
            val weatherData = appComponent?.weatherDao()?.selectByName(weather)
            val icon = weatherData?.icon
            // Stops before touching the view when it is already gone.
            if(growsnapDetailWeather == null){
                return
            }
            growsnapDetailWeather.visibility = View.VISIBLE

            icon?.let {
                getCloudImage(requireContext(), it, WeatherIconFileCallback(this@GrowsnapDetailFragment))
            }
            Log.log("weather icon ================> " + weatherData?.icon)
        } else {
            growsnapDetailWeather.visibility = View.GONE
            return
        }
    }

    private fun setReactions(accountGrowsnapId: Int) {

        // INVISIBLE hides the reaction row but keeps its space, so the layout does not shift when
        // reactions load.
        growsnapDetailReactions?.visibility = View.INVISIBLE
        GlobalScope.launch {
            // Runs on GlobalScope, so the load is not tied to this fragment's lifecycle.
            loadReactions(this@GrowsnapDetailFragment, accountGrowsnapId)
        }
    }

    /**
     * Maps reaction types 1 to 5 to their colored icons; any other value, including null, gives
     * null.
     */
    internal fun setReactionImage(type: Int?): Int? = when (type) {
        (1) -> R.drawable.ic_reaction_ukeru_color
        (2) -> R.drawable.ic_reaction_kawaii_color
        (3) -> R.drawable.ic_reaction_odoroki_color
        (4) -> R.drawable.ic_reaction_kandou_color
        (5) -> R.drawable.ic_reaction_nagomi_color
        else -> null
    }

    private fun setShareButton(){
        val shareButtonListener = ShareButtonClickListener(this)
        growsnapDetailShareButton.setOnClickListener(shareButtonListener)
    }

    private fun setShareWebButton() {
        growsnapDetailShareWebButton.setOnClickListener {
            // Type 2 entries show a warning dialog whose OK button does nothing, and no share
            // request is sent for them.
            if (growsnapType == 2) {
                context?.let {
                    showDialog(it,
                            msg = resources.getString(R.string.growsnap_detail_warn_nenga_share),
                            positiveButtonLabel = resources.getString(R.string.child_edit_back_confirm_dialog_ok),
                            positiveButtonListener = NoOpDialogListener)
                }
            } else {
                AppsFlyerLib.getInstance().trackEvent(context, "tap_gs_detail_share_url", null)

                val growsnapData = createGrowsnapModelPartial(accountGrowsnapId)
                growsnapFragmentListener?.onWebShareClick(growsnapData)
            }
        }
    }

    private fun setShareFriendButton() {
        val shareFriendButtonListener = ShareFriendButtonListener(this)
        growsnapDetailShareFriendButton.setOnClickListener(shareFriendButtonListener)
    }

    /**
     * Broadcasts a media scanner request for the file so the system media index picks it up;
     * requireContext throws if the fragment is detached.
     */
    internal fun notifiyMediaScan(file: File) {
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(file)

        requireContext().sendBroadcast(intent)
    }

    private fun setChildList(accountGrowsnapId: Int, eventDate: Date?) {

        val appComponent = appComponent()
        val childList = appComponent?.growsnapListTagDataDao()?.selectByGrowsnapId(accountGrowsnapId)
        // A null or empty tag list hides the child list.
        if (childList != null && !childList.isEmpty()) {
            val childItems = ArrayList<GrowsnapDetailChild>()
            for (childData in childList) {
                val childAppComponent = appComponent()
                val tag = childAppComponent?.tagDao()?.select(childData.accountTagId)
                val context = this@GrowsnapDetailFragment.context
                // A child whose tag row is missing, or any child read while the fragment has no
                // context, is left out of the list.
                if (tag != null && context != null) {
                    val title = if (eventDate != null) {
                        // The label shows the age in years when it is above 0; otherwise it shows
                        // months. A null result from getAgeYearMonth or a missing event date gives
                        // an empty label.
                        getAgeYearMonth(tag.birthday, eventDate)?.run {
                            if (age > 0) {
                                context.resources.getString(R.string.growsnap_main_child_age, age.toString())
                            } else {
                                context.resources.getString(R.string.growsnap_main_child_age_month, month.toString())
                            }
                        } ?: ""
                    } else {
                        ""
                    }
                    childItems.add(GrowsnapDetailChild(tag.name, tag.photo, title, childData.height, childData.weight, childData.weightUnit, type = tag.type))
                }
            }

            growsnapDetailChildList.run {
                visibility = View.VISIBLE
                layoutManager = LinearLayoutManager(context)
                // The guard keeps a repeated initializeData on the same RecyclerView from stacking
                // another margin decoration.
                if (itemDecorationCount == 0) {
                    addItemDecoration(ItemMarginDecoration())
                }
                setHasFixedSize(true)
                val adapter = GrowsnapDeailChildRecyclerViewAdapter(
                        childList = childItems,
                        displayEditIcon = false)

                this.adapter = adapter
            }
        } else {
            growsnapDetailChildList.visibility = View.GONE
        }
    }

    /**
     * Photo i of the query result is shown in view i of the six views below. Views past the photos
     * are cleared before the new loads start.
     */
    private fun setPhotoList(accountGrowsnapId: Int) {

        val photoList = appComponent()?.growsnapListPhotoDao()?.selectByGrowsnapId(accountGrowsnapId)
        photoList ?: return

        val listenerAsyncViews = listOf<ImageView>(
            growsnapDetailPhoto1,
            growsnapDetailPhoto2,
            growsnapDetailPhoto3,
            growsnapDetailPhoto4,
            growsnapDetailPhoto5,
            growsnapDetailPhoto6)

        // With fewer than four photos the bottom row is hidden; four or more show it.
        if(photoList.size < 4) {

            //写真が3枚以下なら下段を非表示
            growsnapDetailPhotoTableBottomLine.visibility = View.GONE

            // For 3 photos this gives 2, and the loop below clears views 5 down to 2; view 2 is
            // then filled again by the third photo. With no photos it gives 0 and all six views
            // are cleared.
            val photoSizeNotImported = if(photoList.isEmpty()) {
                photoList.size
            } else {
                photoList.size - 1
            }

            val isNeedTruncate  = photoList.size < 6 && (listenerAsyncViews.lastIndex >= photoSizeNotImported)
            if(isNeedTruncate) {
                for(i in listenerAsyncViews.lastIndex downTo photoSizeNotImported){
                    listenerAsyncViews[i].setImageDrawable(null)
                }
            }
        } else {

            //写真が4枚以上なら下段を表示
            growsnapDetailPhotoTableBottomLine.visibility = View.VISIBLE

            val photoSizeNotImported = if(photoList.isEmpty()) {
                photoList.size
            } else {
                photoList.size - 1
            }

            val isNeedTruncate = photoList.size < 3 && (3 >= photoSizeNotImported)
            if(isNeedTruncate) {
                for(i in 3 downTo photoSizeNotImported){
                    listenerAsyncViews[i].setImageDrawable(null)
                }
            }
        }

        // Created once per setPhotoList call and passed to every PhotoClickListener, so all six
        // views share the same state.
        val isCliped = Ref.BooleanRef()
        photoList.forEachIndexed { index, photoData ->
            val cacheFile = photoData.photoFile
            val imageView = listenerAsyncViews[index]
            cacheFile?.let {
                if (ListenerAsyncDrawable.cancelWorkerTask(cacheFile, imageView)) {
                    val task = ImageLoaderTask(needBlur = false)
                    task.listener = createImageLoaderTaskListener(imageView, false)
                    val asyncDrawable = ListenerAsyncDrawable(Resources.getSystem(), null, task)
                    imageView.setImageDrawable(asyncDrawable)
                    // Photos are decoded at 400 × 400 with the "photo" mode and without blur.
                    task.executeOnExecutor(asyncTaskThreadPool,
                            "photo",
                            cacheFile,
                            "400",
                            "400")
                    // All six photos share isCliped, so one picker opens at a time.
                    imageView.setOnClickListener(PhotoClickListener(cacheFile, photoData, this, listenerAsyncViews, isCliped))
                }
            }
        }
    }

    /**
     * requireContext is called first so that an unattached fragment throws before the picker view
     * is created.
     */
    internal fun getPhotoPickerView(getAndroidPictures: (Int) -> Unit, onPhotoModeClosed:() -> Unit): PhotoPickupView {
        // アタッチされていなければ例外
        requireContext()
        val shadowLayer = PhotoPickupView()
        // The view gets one listener that holds the view itself, this fragment and both callbacks.
        shadowLayer.setOnClickListener(PhotoPickerSelectionListener(shadowLayer, this, onPhotoModeClosed, getAndroidPictures))
        return shadowLayer
    }

    private fun setAdditionalText(weatherId: Int?, message: String?, updateFlag: Boolean?, clickListener: View.OnClickListener?) {

        // && binds tighter than ||, so the hint is hidden when a weather id other than -1 is set,
        // when a message exists, or when updateFlag is true.
        if (weatherId != null && weatherId != -1 || !TextUtils.isEmpty(message) || updateFlag == true) {
            // 天気・メッセージ・更新のいずれかがあれば追記案内は出さない
            growsnapDetailAdditionalText.visibility = View.GONE

        } else {
            growsnapDetailAdditionalText.visibility = View.VISIBLE
            growsnapDetailAdditionLink.setOnClickListener(clickListener)
        }
    }

    /**
     * The coach runs only while the initial coach for this account is unfinished. The disable
     * layer goes up at once and HomeCoachRunnable runs three seconds later. onResume calls this
     * each time, and onPause removes the pending run.
     */
    private fun showHomeCoach(accountListId: Int) {
        val context = context ?: return
        val isFinishCoach = SharedPrefUtil(context).getInitialCoachFinish(accountListId)
        if(!isFinishCoach){
            growsnapDetailDisableLayer.visibility = View.VISIBLE
            handler = Handler()

            handler?.postDelayed(HomeCoachRunnable(this), 3 * 1000L)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The listener is taken only when the host activity implements it; otherwise the ?. calls
        // that use it do nothing.
        if (context is GrowsnapFragmentListener) {
            growsnapFragmentListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()

        growsnapFragmentListener = null
    }

    override fun onStart() {
        super.onStart()
        // The host is told this class's simple name with "start" or "stop" so it can track which
        // main fragment is visible.
        growsnapFragmentListener?.onMainFragmentChange(this.javaClass.simpleName, "start")
    }

    override fun onStop() {
        super.onStop()
        growsnapFragmentListener?.onMainFragmentChange(this.javaClass.simpleName, "stop")
    }

    override fun onPause() {
        super.onPause()
        // スクロール位置を保存
        scrollY = baseNestedScrollView.scrollY

        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Returns true as soon as any DialogFragment is found among the activity's top-level
     * fragments. A null activity gives false, and fragments nested in child fragment managers are
     * not checked.
     */
    internal fun hasOpenedDialogs(context: FragmentActivity?): Boolean {
        // DialogFragmentが開いているか
        if (context != null) {
            val fragments = context.supportFragmentManager.fragments
            fragments.forEach {
                if (it is DialogFragment) {
                    return true
                }
            }
        }
        return false
    }


}
