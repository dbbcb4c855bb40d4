/*
 * Shows the detail screen for one shared item, identified by the "growsnapListId" argument. It
 * loads the record from the local database, then fills in the blurred background, thumbnail,
 * title, date, weather, place and five reaction buttons. Data comes from the DAOs reached through
 * appComponent(). Reactions come from the local table first; only when that table has none for
 * this item are they fetched from the server and cached. onCreateView must run before
 * onViewCreated because it preloads growsnapReactionList, which setReactions checks later. Tapping
 * the thumbnail opens a PhotoPickupView. Choosing another shared item there overwrites
 * accountGrowsnapId, childrenAccountId and the reaction list, then runs initializeData again on
 * the same views.
 */
package jp.co.welvelix.growsnap

import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.renderscript.RenderScript
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.appsflyer.AppsFlyerLib

import java.util.Calendar
import java.util.Date
import java.util.Locale

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.ImageLoaderTask
import jp.co.welvelix.growsnap.common.ListenerAsyncDrawable
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.asyncTaskThreadPool
import jp.co.welvelix.growsnap.common.blurProcess
import jp.co.welvelix.growsnap.common.getCloudImage
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.component.GlobalProgress
import jp.co.welvelix.growsnap.component.PhotoPickupView
import jp.co.welvelix.growsnap.db.model.GrowsnapReactionData
import jp.co.welvelix.growsnap.listener.GrowsnapFragmentListener
import jp.co.welvelix.growsnap.utils.appComponent
import jp.co.welvelix.growsnap.utils.getRequestOptions
import jp.co.welvelix.growsnap.utils.launchUI
import jp.co.welvelix.growsnap.utils.loadOnFragment
import jp.co.welvelix.growsnap.utils.selectAspectRatio

import kotlin.math.ceil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class SharedGrowsnapDetailFragment : BaseFragmentV4() {

    /**
     * Set by initializeData to the thumbnail file name of the record currently shown, or null when
     * the record has no thumbnail.
     */
    var targetFileName: String? = null
    /**
     * Stays -1 until onViewCreated confirms the record exists; the picker can later replace it.
     * changeReactionState reads it when the request runs, so it always posts for the item shown at
     * that moment.
     */
    var accountGrowsnapId: Int = -1
    /**
     * Only assigned when a shared item is picked in PhotoPickupView; until then -1 is passed to
     * the picker's show call.
     */
    private var childrenAccountId: Int = -1
    /**
     * Copied from the record's connectAccountName when it is non-null; otherwise it keeps its last
     * value, which is empty at first.
     */
    private var connectAccountName: String = ""
    /**
     * Holds the request launched by the most recent reaction tap; each tap cancels it and replaces
     * it with a new one.
     */
    private var job: Job = Job()

    /** listener */
    var growsnapFragmentListener: GrowsnapFragmentListener? = null
    /** 共有グロースナップのリアクションリスト */
    private var growsnapReactionList: List<GrowsnapReactionData>? = null



    companion object {

        /** 画面共通のリアクションの数定数 */
        const val REACTION_TYPE_COUNT = 5

        /**
         * fragment生成
         * @param account_growsnap_id 共有グロースナップID
         * @return 共有グロースナップ詳細Fragment
         */
        fun newInstance(account_growsnap_id: Int): SharedGrowsnapDetailFragment {
            val fragment = SharedGrowsnapDetailFragment()
            val bundle = Bundle()
            // Both onCreateView and onViewCreated read this key back with a default of -1.
            bundle.putInt("growsnapListId", account_growsnap_id)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * With no arguments, onViewCreated reads -1 and goes straight to the load-failure dialog.
         */
        fun newInstance(): SharedGrowsnapDetailFragment {
            return SharedGrowsnapDetailFragment()
        }
    }



    override fun onResume() {
        super.onResume()

        // Tells the host each time the screen resumes, not only on first creation.
        growsnapFragmentListener?.onFragmentViewCreated()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // 共有グロースナップIDの取得
        val accountGrowsnapId = if (arguments != null) {
            // The local name shadows the accountGrowsnapId field, so this step leaves the field at
            // -1; onViewCreated sets it.
            arguments!!.getInt("growsnapListId", -1)
        } else -1
        // リアクション情報の取得
        if (accountGrowsnapId != -1) {
            // An empty result is turned into null, because setReactions treats null as "nothing
            // cached, ask the server".
            growsnapReactionList = this.appComponent()?.growsnapReactionDao()
                ?.select(accountGrowsnapId, GrowsnapApplication.instance!!.accountListId)
                ?.takeIf { it.isNotEmpty() }
        }

        // The view is inflated after the reaction query, so growsnapReactionList is already set
        // when onViewCreated calls initializeData.
        return inflater!!.inflate(R.layout.fragment_shared_growsnap_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ツールバー非表示
        requireView().findViewById<View>(R.id.sharedGrowsnapDetailToolBar).apply {
            // Both right-side toolbar buttons are hidden, leaving only the back control that
            // initializeData wires up.
            findViewById<ImageButton>(R.id.toolbarRightEndImage).visibility = View.GONE
            findViewById<ImageButton>(R.id.toolbarRightImage).visibility = View.GONE
        }
        // 共有グロースナップID取得
        val targetGrowsnapId = arguments?.getInt("growsnapListId", -1) ?: -1
        // 共有グロースナップのデータを取得
        val targetSharedGrowsnapData = this.appComponent()?.sharedGrowsnapDao()?.select(targetGrowsnapId)
        // データ取得できなかった場合
        if (targetGrowsnapId == -1 || targetSharedGrowsnapData == null) {
            // Runs when the argument is missing (-1) or no local record has that id. Both pressing
            // OK and dismissing the dialog call onShowInitMainFragment, and the rest of setup is
            // skipped.
            val message = resources.getString(R.string.growsnap_detail_load_failed)
            showDialog(
                context = view.context,
                msg = message,
                positiveButtonLabel = resources.getString(R.string.growsnap_detail_load_failed_ok),
                positiveButtonListener = DialogInterface.OnClickListener { _, _ ->
                    // 何もせずメイン画面へ戻る
                    growsnapFragmentListener?.onShowInitMainFragment()
                },
                dismissListener = DialogInterface.OnDismissListener {
                    // 何もせずメイン画面へ戻る
                    growsnapFragmentListener?.onShowInitMainFragment()
                }
            )
            return
        }
        // 共有グロースナップ詳細の情報編集
        this.accountGrowsnapId = targetGrowsnapId
        // The field is set before initializeData because initializeData reads the id from it, not
        // from the arguments.
        initializeData()
    }



    /**
     * Fills every part of the screen from the record whose id is in accountGrowsnapId. The picker
     * calls it again after switching items. It returns early when the fragment has no context, and
     * skips all content when the id is not positive.
     */
    private fun initializeData() {

        // コンテキスト取得
        val context = this.context ?: return

        // 共有グロースナップID取得
        val targetGrowsnapId = this.accountGrowsnapId

        // View取得
        val view = requireView()

        // 戻るボタン初期化
        view.findViewById<View>(R.id.sharedGrowsnapDetailToolBar).apply {
            findViewById<TextView>(R.id.toolbarBackText).text = ""
            // The back button only forwards to the host listener; navigation itself is left to the
            // host.
            findViewById<ImageButton>(R.id.toolbarBackImage).setOnClickListener {
                growsnapFragmentListener?.onBackButtonPressed()
            }
        }

        // ツールバーの表示アニメーション設定
        val detailContentToolBar = requireView().findViewById<View>(R.id.sharedGrowsnapDetailToolBar)
            .findViewById<View>(R.id.growsnapDetailToolBarView)
        // Fades the inner toolbar view according to scroll position. Above the toolbar's height it
        // fades to transparent; past it, it fades back to opaque.
        requireView().findViewById<NestedScrollView>(R.id.sharedGrowsnapDetailNestedScrollView)
            .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                val fromAlpha: Float
                val toAlpha: Float
                // Example: with a 150px toolbar, scrollY 40 picks 1→0 and scrollY 200 picks 0→1.
                // The same comparison is repeated below to choose the start condition.
                if (scrollY < requireView().findViewById<View>(R.id.sharedGrowsnapDetailToolBar).height) {
                    fromAlpha = 1.0f
                    toAlpha = 0.0f
                } else {
                    fromAlpha = 0.0f
                    toAlpha = 1.0f
                }
                val animator = ValueAnimator.ofFloat(fromAlpha, toAlpha)
                animator.duration = 350L
                animator.addUpdateListener {
                    detailContentToolBar?.alpha = (it.animatedValue as Float)
                    detailContentToolBar?.alpha = (it.animatedValue as Float)
                }
                if (scrollY < requireView().findViewById<View>(R.id.sharedGrowsnapDetailToolBar).height) {
                    // An animation starts only when alpha rests at its starting end. Scroll events
                    // during a 350ms fade, when alpha is in between, start nothing new.
                    if (detailContentToolBar.alpha != 1.0f) return@OnScrollChangeListener
                    animator.start()
                } else {
                    if (detailContentToolBar.alpha != 0.0f) return@OnScrollChangeListener
                    animator.start()
                }
            })

        // DB検索
        if (targetGrowsnapId > 0) {
            // The record is read again here rather than passed in, because after a picker
            // selection this method runs with a new id.
            val targetSharedGrowsnapData = this.appComponent()?.sharedGrowsnapDao()
                ?.select(targetGrowsnapId)

            // 対象ファイル名の保持
            targetFileName = targetSharedGrowsnapData?.gsThumbnail

            // 背景のサムネイル読み込み
            targetSharedGrowsnapData?.gsThumbnail?.let { fileName ->
                view.findViewById<ImageView>(R.id.sharedGrowsnapDetailBackground)
                    ?.takeIf { ListenerAsyncDrawable.cancelWorkerTask(fileName, it) }
                    ?.let { imageView ->
                        runBlocking { getFile("gs_thumb", fileName) }
                            ?.let { file ->
                                val options = BitmapFactory.Options().apply {
                                    inJustDecodeBounds = true
                                }
                                BitmapFactory.decodeFile(file.path, options)

                                // Example: width 1080px with an aspect ratio of 0.75 gives
                                // ceil(810.0) = 810px; ceil rounds any fractional height up.
                                val screenWidth = context.resources.displayMetrics.widthPixels
                                val aspectRatio = selectAspectRatio(targetSharedGrowsnapData.type)
                                val windowHeight = ceil(screenWidth * aspectRatio).toInt()

                                // The listener will layer the gradient shape over the loaded
                                // bitmap and supplies the blur step used by the task.
                                val asyncTask = ImageLoaderTask(true).apply {
                                    listener = createImageLoaderTaskListener(
                                        imageView = imageView,
                                        needGradient = true
                                    )
                                }
                                ListenerAsyncDrawable(
                                    Resources.getSystem(),
                                    null,
                                    asyncTask
                                ).let { asyncDrawable ->
                                    view.findViewById<ImageView>(R.id.sharedGrowsnapDetailBackground)
                                        .layoutParams.apply {
                                            // The view is sized before the drawable is attached,
                                            // so it takes its final height even before the bitmap
                                            // arrives.
                                            width = screenWidth
                                            height = windowHeight
                                        }
                                    view.findViewById<ImageView>(R.id.sharedGrowsnapDetailBackground)
                                        .setImageDrawable(asyncDrawable)
                                    // The task gets the folder, the file name, and the target
                                    // width and height as strings, in that order.
                                    asyncTask.executeOnExecutor(
                                        asyncTaskThreadPool,
                                        "gs_thumb", fileName,
                                        screenWidth.toString(), windowHeight.toString()
                                    )
                                }
                            }
                    }
            }

            // グロースナップのサムネイル読み込み
            targetSharedGrowsnapData?.gsThumbnail?.let { fileName ->
                view.findViewById<ImageView>(R.id.sharedGrowsnapDetailThumbnail)
                    ?.takeIf { ListenerAsyncDrawable.cancelWorkerTask(fileName, it) }
                    ?.let {
                        // runBlocking makes the calling thread wait for getFile. A null file skips
                        // the image load, but the click listener below is still installed.
                        runBlocking { getFile("gs_thumb", fileName) }
                            ?.also { targetFile ->
                                val options = BitmapFactory.Options().apply {
                                    inJustDecodeBounds = true
                                }
                                BitmapFactory.decodeFile(targetFile.path, options)

                                val aspectRatio = selectAspectRatio(targetSharedGrowsnapData.type)
                                // The thumbnail uses half the screen width. Example: 1080px width
                                // with a 0.75 ratio gives 540 × ceil(405.0) = 405px.
                                val screenWidth = context.resources.displayMetrics.widthPixels / 2
                                val windowHeight = ceil(screenWidth * aspectRatio).toInt()
                                val reqOptions = getRequestOptions()
                                // Loading is tied to this fragment rather than done with
                                // ImageLoaderTask. It has no gradient or blur, unlike the
                                // background.
                                view.findViewById<ImageView>(R.id.sharedGrowsnapDetailThumbnail).loadOnFragment(
                                    fragment = this,
                                    file = targetFile,
                                    options = reqOptions,
                                    width = screenWidth,
                                    height = windowHeight
                                )
                            }
                        // ピクアップ呼び出し
                        var isPickupShow = false
                        // isPickupShow is captured per listener. It stays true from a tap until
                        // the picker's close callback clears it, so repeated taps open only one
                        // picker.
                        view.findViewById<ImageView>(R.id.sharedGrowsnapDetailThumbnail)
                            ?.setOnClickListener {
                                // 処理開始フラグON
                                if (!isPickupShow) {    // 重複クリック防止
                                    // The flag is set before the analytics event and picker
                                    // creation, so a second tap arriving meanwhile is ignored.
                                    isPickupShow = true
                                    // Appsflyerログ
                                    AppsFlyerLib.getInstance().trackEvent(context, "tap_gs_detail_view", null)
                                    // 処理実行
                                    getPhotoPickerView(
                                        {},
                                        {
                                            // 処理終了フラグOFF
                                            isPickupShow = false
                                        }
                                    ).also {
                                        // The picker gets the ids current at tap time;
                                        // childrenAccountId is still -1 until a shared item has
                                        // been picked once.
                                        it.show(activity?.supportFragmentManager, "GrowsnapPickup",
                                            accountGrowsnapId,
                                            childrenAccountId
                                        )
                                    }
                                }
                            }
                    }
            }

            // タイトルSET
            targetSharedGrowsnapData?.connectAccountName?.also {
                view.findViewById<TextView>(R.id.sharedGrowsnapDetailFriendTitle).apply {
                    text = getString(R.string.shared_growsnap_detail_title, it)
                }
                // Kept in a field as well as shown, so later code can use the friend's name
                // without another query.
                connectAccountName = it
            }

            // タイトルSET
            targetSharedGrowsnapData?.title?.also {
                view.findViewById<TextView>(R.id.sharedGrowsnapDetailTitle).apply {
                    text = it.toString()
                }
            }

            // 日付SET
            setEventDate(
                eventDate = targetSharedGrowsnapData?.eventDate
            )

            // 天気SET
            setWeatherIcon(
                weatherName = targetSharedGrowsnapData?.weather.let {
                    // A null weather becomes an empty string, which setWeatherIcon treats as "hide
                    // the icon".
                    return@let it ?: ""
                }
            )

            // 場所SET
            targetSharedGrowsnapData?.place?.also {
                // When place is null, the run branch hides the view. This matters when
                // initializeData runs again for a record without a place.
                view.findViewById<TextView>(R.id.sharedGrowsnapDetailPlace).apply {
                    visibility = View.VISIBLE
                    text = it
                }
            } ?: run {
                view.findViewById<TextView>(R.id.sharedGrowsnapDetailPlace).apply {
                    visibility = View.GONE
                }
            }


            // リアクション情報の設置
            setReactions(targetGrowsnapId)
        }
    }

    /**
     * リアクション情報の設定
     * [targetSharedGrowsnapId] 共有グロースナップID
     */
    private fun setReactions(targetSharedGrowsnapId: Int) {

        // コンテキストの取得
        val context = this.context ?: return

        // Runs on the main thread. Only the server call moves to IO, so progress display, database
        // writes and view updates stay on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            // DB内に選択中の共用グロースナップのリアクション記録がない場合
            if (growsnapReactionList == null) {
                // リアクション情報をサーバーから読み込む
                val progress = GlobalProgress(context).also { it.show() }
                // Read before switching threads so the same id goes into both the mapped list and
                // the rows saved below.
                val accountListId = GrowsnapApplication.instance!!.accountListId
                withContext(Dispatchers.IO) {
                    val reactionResponse = Api.getGrowsnapShareReactionState(targetSharedGrowsnapId)
                    // If the response or its list is null, the field stays null, nothing is saved,
                    // and the buttons below fall back to default data.
                    this@SharedGrowsnapDetailFragment.growsnapReactionList =
                        reactionResponse?.growsnapShareReactionStateList?.map { element ->
                            GrowsnapReactionData(
                                accountListId,
                                targetSharedGrowsnapId,
                                element
                            )
                        }
                }
                // リアクション情報を内部DBに保存
                growsnapReactionList?.forEach { data ->
                    this@SharedGrowsnapDetailFragment.appComponent()?.growsnapReactionDao()?.apply {
                        // Each server entry is saved as a fresh row with just the four fields
                        // needed: item id, account list id, type and status.
                        insertOrUpdate(
                            GrowsnapReactionData().also { d ->
                                d.accountGrowsnapId = targetSharedGrowsnapId
                                d.accountListId = accountListId
                                d.reactionType = data.reactionType
                                d.reactionStatus = data.reactionStatus
                            }
                        )
                    }
                }
                // Hidden only in this branch, because the progress dialog is only shown when a
                // server fetch happens.
                progress.hide()
            }
            // リアクションの種類毎にリアクションボタンの表示を制御する
            for (i in 0 until REACTION_TYPE_COUNT) {
                // Buttons are found by tags "sharedGrowsnapDetailReaction1" to "...5". Position i
                // in the list feeds the button with tag i + 1, so list order decides which button
                // shows which entry. If the view is gone, the loop does nothing.
                this@SharedGrowsnapDetailFragment.view?.findViewWithTag<ImageView>("sharedGrowsnapDetailReaction${i + 1}")
                    ?.apply {
                        // タッチ可能にする
                        this.isClickable = true
                        // Buttons become clickable only now, after reaction data is ready.
                        this.isFocusable = true
                        // 保存されているリアクション情報を取得する
                        val targetReaction = growsnapReactionList?.getOrNull(i)
                            ?: GrowsnapReactionData()
                        // リアクション状態によってアイコンを変更する
                        changeReactionImage(targetReaction.reactionType, targetReaction.reactionStatus)
                            ?.let {
                                // The entry's reactionType, not the button position, picks the
                                // icon. A missing entry or a type outside 1–5 returns null and
                                // leaves the current image.
                                this.setImageResource(it)
                            }
                        // 現在の状態
                        var currentReaction = targetReaction.reactionStatus
                        // クリック処理
                        this.setOnClickListener {
                            // 状態を反転
                            currentReaction = !currentReaction
                            // リアクション状態によってアイコンを変更する
                            changeReactionImage(targetReaction.reactionType, currentReaction)
                                ?.also {
                                    // The icon flips at once, before the server replies. The
                                    // shared job is then cancelled and replaced. Since every
                                    // button uses the same field, a tap on any button cancels the
                                    // pending request from the previous tap. Cancellation takes
                                    // effect at the request's next suspension point, such as its
                                    // withContext.
                                    this.setImageResource(it)
                                }
                            // 前回のJobをキャンセル
                            job.cancel()
                            // Jobを新しく付け替え
                            job = changeReactionState(
                                reactionType = targetReaction.reactionType,
                                reactionStatus = currentReaction
                            )
                        }
                    }
            }
        }
    }

    /**
     * リアクションのタイプ、状態によって表示する画像を変更する
     * @param [type] リアクションのタイプ
     * @param [status] リアクションの状態
     */
    private fun changeReactionImage(type: Int?, status: Boolean): Int? {
        // Maps reaction types 1 to 5 to a colour icon when status is true and a monochrome icon
        // when false. Example: type 3 with false gives ic_reaction_odoroki. Any other type, or
        // null, gives null and callers then leave the image unchanged.
        return when (type) {
            1 -> {
                when (status) {
                    // カラー
                    true -> R.drawable.ic_reaction_ukeru_color
                    // モノクロ
                    else -> R.drawable.ic_reaction_ukeru
                }
            }
            2 -> {
                when (status) {
                    // カラー
                    true -> R.drawable.ic_reaction_kawaii_color
                    // モノクロ
                    else -> R.drawable.ic_reaction_kawaii
                }
            }
            3 -> {
                when (status) {
                    // カラー
                    true -> R.drawable.ic_reaction_odoroki_color
                    // モノクロ
                    else -> R.drawable.ic_reaction_odoroki
                }
            }
            4 -> {
                when (status) {
                    // カラー
                    true -> R.drawable.ic_reaction_kandou_color
                    // モノクロ
                    else -> R.drawable.ic_reaction_kandou
                }
            }
            5 -> {
                when (status) {
                    // カラー
                    true -> R.drawable.ic_reaction_nagomi_color
                    // モノクロ
                    else -> R.drawable.ic_reaction_nagomi
                }
            }
            // NULL
            else -> null
        }
    }

    /**
     * リアクション状態をサーバーへ送信し、結果を内部DBに保存する
     *
     * @param [reactionType] リアクションのタイプ
     * @param [reactionStatus] リアクションの状態
     */
    private fun changeReactionState(reactionType: Int?, reactionStatus: Boolean) = GlobalScope.launch(Dispatchers.IO) {

        // Without a type there is nothing to send, so a tap on a button with a null reactionType
        // only changes its icon locally.
        if (reactionType == null) return@launch

        // A null response, or any code other than 200, changes nothing locally. The icon already
        // flipped on tap is not restored.
        Api.changeGrowsnapShareReactionState(
            targetGrowsnapShareId = accountGrowsnapId,
            reactionType = reactionType,
            reactionStatus = reactionStatus
        )?.also { changeGrowsnapShareReactionStateResponse ->
            when (changeGrowsnapShareReactionStateResponse.code?.toIntOrNull()) {
                // 成功
                200 -> {
                    // The id and account list id are read when the response arrives, so rows are
                    // stored under the item shown at that moment.
                    val targetGrowsnapShareId = this@SharedGrowsnapDetailFragment.accountGrowsnapId
                    val accountListId = GrowsnapApplication.instance!!.accountListId
                    // DB writes happen on Main here, matching the writes in setReactions.
                    withContext(Dispatchers.Main) {
                        changeGrowsnapShareReactionStateResponse.reaction
                            ?.forEach { element ->
                                this@SharedGrowsnapDetailFragment.appComponent()?.growsnapReactionDao()
                                    ?.insertOrUpdate(
                                        GrowsnapReactionData().also { d ->
                                            d.accountGrowsnapId = targetGrowsnapShareId
                                            d.accountListId = accountListId
                                            d.reactionType = element.reactionType
                                            d.reactionStatus = element.reactionStatus
                                        }
                                    )
                            }
                    }
                }
                // 失敗
                else -> { }
            }
        }
    }

    /** 日付 */
    private fun setEventDate(eventDate: Date?) {
        // A null date leaves the event date view as the layout set it.
        if (eventDate == null) return

        // 指定日付
        val calendar = Calendar.getInstance().apply {
            time = eventDate
        }

        // 年月日に分ける
        val calendarYear = String.format(Locale.JAPAN, "%04d", calendar[Calendar.YEAR])
        // Calendar.MONTH counts from 0, so 1 is added: a stored 2 shows as "3". Month and day are
        // not zero-padded, while the year is padded to four digits, e.g. 987 → "0987".
        val calendarMonth = (calendar[Calendar.MONTH] + 1).toString()
        val calendarDay = calendar[Calendar.DAY_OF_MONTH].toString()
        // 日付のテキストを編集
        view!!.findViewById<TextView>(R.id.sharedGrowsnapDetailEventDate)?.also {
            // view!! assumes the view exists; this is only called from initializeData, which has
            // already used requireView().
            it.text = resources.getString(
                R.string.growsnap_detail_event_date_format,
                calendarYear,
                calendarMonth,
                calendarDay
            )
        }
    }

    /** 天気 */
    private fun setWeatherIcon(weatherName: String) {

        // Any non-empty name is looked up in the weather table. The view is shown even when the
        // lookup or its icon is null, leaving whatever image it already had.
        if (weatherName != "") {
            // 天気の取得
            val targetWeather = this.appComponent()?.weatherDao()?.selectByName(weatherName)
            // 天気アイコンを表示
            targetWeather?.icon.also { icon ->
                // 天気アイコンを表示（Viewがない場合は終了）
                view?.findViewById<ImageView>(R.id.sharedGrowsnapDetailWeather)?.apply {
                    // If the fragment view or the weather ImageView is missing, the whole branch
                    // returns before the cloud image is fetched.
                    visibility = View.VISIBLE
                } ?: return
                // The icon name is resolved to a local file by getCloudImage, which calls back
                // with null when there is no file.
                icon?.also { iconName ->
                    getCloudImage(this.context!!, iconName) { file ->
                        // nullの場合
                        if (file == null) return@getCloudImage
                        // Only the image size is read first, so a sample size can be chosen before
                        // the full decode.
                        val iconPath = file.path
                        val options = BitmapFactory.Options().apply {
                            inJustDecodeBounds = true
                        }
                        BitmapFactory.decodeFile(iconPath, options)

                        // Example: a 300px-tall icon in a 96px-high view gives inSampleSize 300 /
                        // 96 = 3. The divisor is held at 1 or more, so a view not yet laid out
                        // (height 0) gives 1, not a division by zero.
                        val virtualHeight = options.outHeight
                        // 表示サイズより画像が大きい場合
                        if (virtualHeight > requireView().findViewById<ImageView>(R.id.sharedGrowsnapDetailWeather)!!.height) {
                            options.inSampleSize = options.outHeight / requireView().findViewById<ImageView>(R.id.sharedGrowsnapDetailWeather)!!.height.coerceAtLeast(1)
                        }

                        // The same options object is reused for the real decode, so this flag must
                        // be cleared or decodeFile would again return no bitmap.
                        options.inJustDecodeBounds = false

                        // UIスレッドで非同期で実行
                        launchUI {
                            // viewがnullでない場合
                            view?.findViewById<ImageView>(R.id.sharedGrowsnapDetailWeather)?.apply {
                                // 読み込み実行
                                setImageBitmap(BitmapFactory.decodeFile(iconPath, options))
                            }
                        }
                    }
                }
            }

            // Logs the looked-up icon name, which may be null.
            Log.log("weather icon ================> ${targetWeather?.icon}")
        } else {
            // 天気アイコンを非表示
            view!!.findViewById<ImageView>(R.id.sharedGrowsnapDetailWeather)?.apply {
                // An empty name hides the icon. This clears a previously shown icon when
                // initializeData runs again for a record without weather.
                visibility = View.GONE
            }
        }
    }

    /**
     * 写真選択ビューを返却する
     * @param [selectedCallback] 選択後のコールバック
     * @param [closeCallback] 閉じた時のコールバック
     */
    private fun getPhotoPickerView(
        selectedCallback: (Int) -> Unit,
        closeCallback: () -> Unit
    ): PhotoPickupView {
        // Builds a new picker on each call. Its click handler decides whether to stay on this
        // screen with new data or hand off to the host.
        val photoPickupView = PhotoPickupView()
        // closeCallback runs first for every result type, so the caller's duplicate-tap flag is
        // cleared even for types 1 and 4 that are ignored below.
        photoPickupView.setOnClickListener { type, accountId, target, accountListPhotoId, childAccountId ->
            // CLOSE通知
            closeCallback()
            // ピクアップからの選択結果分岐
            when (type) {
                // ピクアップからの選択の場合
                1 -> {
                    // データ確認
                    if (accountId != null && accountListPhotoId != null) {
                        // お気に入りフラグの更新
                        photoPickupView.appComponent()?.growsnapListPhotoDao()
                            ?.updateFavoriteFlg(accountId, target, accountListPhotoId)
                        // コールバック実行
                        selectedCallback(accountListPhotoId)
                    }
                }
                // 共有グロースナップ詳細へ遷移
                4 -> {
                    // 共有グロースナップのデータがない場合
                    photoPickupView.appComponent()
                        ?.sharedGrowsnapDao()
                        ?.select(accountId!!)
                        ?: run {
                            //　グロースナップ詳細へ遷移
                            growsnapFragmentListener?.onSelectedGrowsnap(
                                accountGrowsnapId = accountId!!,
                                childrenAccountId = childAccountId
                            )
                            // A missing local shared record means the picked item is not a shared
                            // one. The host is asked to open the plain detail, and this screen's
                            // state is left as is.
                            return@setOnClickListener
                        }

                    // シェアIDの保存
                    this@SharedGrowsnapDetailFragment.accountGrowsnapId = accountId!!
                    // 子供アカウントIDの保存
                    this@SharedGrowsnapDetailFragment.childrenAccountId = childAccountId!!
                    // 選択した共有グロースナップのリアクション情報を取得
                    this@SharedGrowsnapDetailFragment.growsnapReactionList =
                        this@SharedGrowsnapDetailFragment.appComponent()?.growsnapReactionDao()
                            ?.select(accountId, GrowsnapApplication.instance!!.accountListId)
                            ?.takeIf { it.isNotEmpty() }
                    // 詳細のデータ再作成
                    this@SharedGrowsnapDetailFragment.initializeData()
                }
            }
        }

        // Types other than 1 and 4 only trigger the close callback.
        return photoPickupView
    }

    /**
     * Builds the loader callback used for the background image. needGradient decides whether the
     * gradient layer is added on success.
     */
    private fun createImageLoaderTaskListener(imageView: ImageView, needGradient: Boolean): ImageLoaderTask.ImageLoaderTaskListener {
        return object: ImageLoaderTask.ImageLoaderTaskListener {
            override fun onSuccess(bitmap: Bitmap) {
                // LayerDrawable draws its layers in array order, so the gradient shape is painted
                // over the bitmap.
                if (needGradient) {
                    val gradientDrawable = context?.getDrawable(R.drawable.gradient_shape)
                    when {
                        // If the gradient resource is not a GradientDrawable, the plain bitmap is
                        // used. If the background view is missing, nothing is set at all.
                        gradientDrawable != null && gradientDrawable is GradientDrawable -> {
                            // グラデーション背景の設置
                            if (view?.findViewById<ImageView>(R.id.sharedGrowsnapDetailBackground) != null) {
                                (LayerDrawable(
                                    arrayOf(
                                        BitmapDrawable(
                                            requireView().findViewById<ImageView>(R.id.sharedGrowsnapDetailBackground).resources,
                                            bitmap
                                        ),
                                        gradientDrawable
                                    )
                                )).also { gradientLayerDrawable ->
                                    imageView.setImageDrawable(gradientLayerDrawable)
                                }
                            }
                        }

                        else -> {
                            // Fallback that shows the bitmap with no gradient layer.
                            imageView.setImageBitmap(bitmap)
                        }
                    }
                } else {
                    imageView.setImageBitmap(bitmap)
                }

            }

            /**
             * A cancelled load leaves the image view as it is.
             */
            override fun onCancel(bitmap: Bitmap?) {}

            /**
             * Returns the input bitmap unchanged when the fragment has no context.
             */
            override fun onBlur(bitmap: Bitmap): Bitmap {
                var blurredBitmap = bitmap
                context?.also {
                    // A RenderScript context is created and destroyed on every call, so none is
                    // held between loads.
                    val renderScript = RenderScript.create(it)
                    blurredBitmap = blurProcess(blurredBitmap, renderScript, 25f)
                    renderScript.destroy()
                }
                return blurredBitmap
            }

            override fun onProgress() {}
        }
    }

    /**
     * Activityをリスナーとして保持する
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosts that do not implement the interface get no callbacks; every listener call in this
        // class is null-safe.
        if (context is GrowsnapFragmentListener) {
            growsnapFragmentListener = context
        }
    }

    /**
     * Activityから解放する
     */
    override fun onDetach() {
        super.onDetach()
        // Cleared on detach so callbacks that finish later do not reach an activity that is gone.
        growsnapFragmentListener = null
    }

    /**
     * Reports the class's simple name with "start" or "stop", so the host can track which main
     * screen is visible.
     */
    override fun onStart() {
        super.onStart()

        // 画面の状態変更を通知
        growsnapFragmentListener?.onMainFragmentChange(javaClass.simpleName, "start")
    }

    override fun onStop() {
        super.onStop()

        // 画面の状態変更を通知
        growsnapFragmentListener?.onMainFragmentChange(javaClass.simpleName, "stop")
    }
}
