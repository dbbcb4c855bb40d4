/*
 * Shows a full-screen dialog that pages sideways through one of two sources. The first is a photo
 * list handed in by the caller. The second is every growth record, own and shared, read from the
 * local DAOs and sorted newest first. One of the two show overloads fills the mode and its data
 * before display. onViewCreated then branches on mode to give the ViewPager a PhotoPickupAdapter
 * or a GsPickupAdapter. Page changes update targetGrowsnapId and the forward button. Favorite taps
 * call Api, and every outcome reaches the caller through the five-argument clickListener.
 */
package jp.co.welvelix.growsnap.component

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import java.util.Calendar
import java.util.Date
import java.util.Locale

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.AsyncDrawable
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.GrowsnapListImageLoaderTask
import jp.co.welvelix.growsnap.common.asyncTaskThreadPool
import jp.co.welvelix.growsnap.common.getExcludeExtensionFileName
import jp.co.welvelix.growsnap.common.getFileExtension
import jp.co.welvelix.growsnap.db.model.GrowsnapData
import jp.co.welvelix.growsnap.db.model.SharedGrowsnapData
import jp.co.welvelix.growsnap.utils.appComponent

class PhotoPickupView : DialogFragment() {
  var callback: (() -> Unit)? = null

  /**
   * Runs on every dismissal path, including the close button, the forward button and onPause, so
   * the listener also gets a CLOSE event after a FORWARD_GS event.
   */
  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    callback?.invoke()
    clickListener?.invoke(CLICK_TYPE_CLOSE, null, null, null, null)
  }

  /**
   * Any pause dismisses the dialog, so it passes through onDismiss and fires callback and the
   * close event.
   */
  override fun onPause() {
    super.onPause()
    this.dismiss()
  }

  /**
   * One photo page. onClickFavorite flips photoFavoriteFlg in place, and photoDataList holds the
   * caller's own list reference, so the caller's list sees the new flag. Only 1 counts as
   * favorited; 0 and null both show as not favorited.
   */
  data class GrowsnapListPhotoDataEx(
    var accountGrowsnapId: Int = -1,
    var accountListId: Int = -1,
    var photoFile: String,
    var photoFavoriteFlg: Int?,
    var gsTitle: String?,
    var gsEventDate: Date?,
    val connectAccountS3Dir: String?
  )

  /**
   * The CLICK_TYPE values arrive as the first listener argument; the MODE values select which show
   * path and adapter are used.
   */
  companion object {
    const val MODE_PHOTO = "photo"
    const val MODE_GS = "gs"
    const val CLICK_TYPE_FAVORITE_SUCCESS = 1
    const val CLICK_TYPE_FAVORITE_FAILURE = 2
    const val CLICK_TYPE_CLOSE = 3
    const val CLICK_TYPE_FORWARD_GS = 4
  }

  /**
   * Stays "" until a show overload runs; with "" neither branch in onViewCreated matches and the
   * pager gets no adapter.
   */
  private var mode: String = ""
  /**
   * True while a favorite request is pending; only the close button checks it.
   */
  private var isRequesting = false
  private var photoDataList: ArrayList<GrowsnapListPhotoDataEx>? = null
  private var defaultPosition = 0
  /**
   * Arguments are (clickType, growsnapId, photoFile, favoriteFlg, childrenAccountId), with unused
   * slots null. For example, FORWARD_GS sends (4, targetGrowsnapId, null, null,
   * currentChildrenAccountId).
   */
  private var clickListener: ((Int?, Int?, String?, Int?, Int?) -> Unit?)? = null
  /**
   * When false, photo mode hides the forward button on pages that belong to the same record as the
   * first photo shown.
   */
  private var fromMain = true
  /**
   * In photo mode this comes from the photo at defaultPosition; in gs mode the caller passes it to
   * show.
   */
  internal var initialGrowsnapId = -1
  /**
   * Only the gs-mode show sets this, so in photo mode the forward event carries -1.
   */
  private var currentChildrenAccountId = -1
  internal var targetGrowsnapId = -1

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // 画面全体に広がるように処理
    dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
    dialog?.window?.setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
    )
    // 背景色をクリア
    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    return inflater.inflate(R.layout.photo_pickup_view, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    isRequesting = false

    // 閉じるボタンが押されたらViewを閉じる
    requireView().findViewById<ImageView>(R.id.photoPickupDismiss).setOnClickListener {
      // A close tap is ignored while a favorite request is pending.
      if (isRequesting) return@setOnClickListener
      clickListener?.invoke(CLICK_TYPE_CLOSE, null, null, null, null)
      this.dismiss()
    }

    requireView().findViewById<TextView>(R.id.pickupViewGrowsnap).setOnClickListener {
      clickListener?.invoke(CLICK_TYPE_FORWARD_GS, targetGrowsnapId, null, null, currentChildrenAccountId)
      this.dismiss()
    }

    // Each branch must run after the view exists, because both look up views through
    // requireView().
    when (mode) {
      MODE_PHOTO -> {
        showPhotoContent()
      }
      MODE_GS -> {
        showGrowsnapContent()
      }
    }
  }

  private fun showPhotoContent() {
    // 写真投稿に紐づいたgsIdを取得
    initialGrowsnapId = photoDataList?.get(defaultPosition)?.accountGrowsnapId ?: -1
    // 遷移ボタンのテキストを変更
    requireView().findViewById<TextView>(R.id.pickupViewGrowsnap).setText(R.string.pickup_view_growsnap)
    requireView().findViewById<ImageView>(R.id.photoPickupFavoriteView)
      .visibility = View.VISIBLE
    requireView().findViewById<ImageView>(R.id.photoPickupFavoriteView).setOnClickListener {
      onClickFavorite()
    }
    val pagerView = requireView().findViewById<ViewPager>(R.id.pickupViewPager)
    // Throws if the photo-mode show was never called; defaultPosition must also lie inside the
    // list, or the get above throws.
    pagerView.adapter = PhotoPickupAdapter(photoDataList!!)
    pagerView.currentItem = defaultPosition
    // currentItem is set before this listener is attached, so the first page never passes through
    // onPageSelected. The direct setPhotoVariableContent call that follows fills it in.
    pagerView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
      ) {
      }

      override fun onPageSelected(position: Int) {
        setPhotoVariableContent(position)
      }

      override fun onPageScrollStateChanged(state: Int) {
      }
    })
    // 変数部分の中身書き換え
    setPhotoVariableContent(defaultPosition)
  }

  /**
   * Title and date change only when both are non-null, so a page lacking either keeps the previous
   * page's text. For example, with fromMain false and initial record 12, a page of record 12 hides
   * the forward button and a page of record 15 shows it.
   */
  private fun setPhotoVariableContent(position: Int) {
    // お気に入りボタンの状態変更
    val photoData = photoDataList?.get(position) ?: return
    requireView().findViewById<ImageView>(R.id.photoPickupFavoriteView).isSelected =
      photoData.photoFavoriteFlg == 1
    changeFavoriteView()
    // 成長記録のタイトル、日付を設定
    val title = photoData.gsTitle
    val eventDate = photoData.gsEventDate
    if (title != null && eventDate != null) {
      setGsTitle(title, eventDate)
    }
    // 成長記録へ遷移ボタンの表示切り替え
    targetGrowsnapId = photoData.accountGrowsnapId
    requireView().findViewById<TextView>(R.id.pickupViewGrowsnap)
      .visibility = if (!fromMain && initialGrowsnapId == targetGrowsnapId) {
      View.INVISIBLE
    } else {
      View.VISIBLE
    }
  }

  private fun onClickFavorite() {
    val pagerView = requireView().findViewById<ViewPager>(R.id.pickupViewPager)
    val position = pagerView.currentItem
    val photoData = photoDataList?.get(position) ?: return
    // Flips the flag locally before the request: 1 becomes 0, while 0 or null becomes 1. Nothing
    // here restores it if the request fails; the listener gets FAILURE together with the new flag.
    photoData.photoFavoriteFlg = if (photoData.photoFavoriteFlg == 1) 0 else 1
    requireView().findViewById<ImageView>(R.id.photoPickupFavoriteView).isSelected =
      photoData.photoFavoriteFlg == 1
    changeFavoriteView()
    isRequesting = true
    // The lambda receives the request result as a Boolean and clears isRequesting before
    // reporting.
    Api.setPhotofavorite(photoData.accountGrowsnapId, photoData.photoFile, photoData.photoFavoriteFlg!!) {
      isRequesting = false
      val clickType = if (it) CLICK_TYPE_FAVORITE_SUCCESS else CLICK_TYPE_FAVORITE_FAILURE
      clickListener?.invoke(clickType, photoData.accountGrowsnapId, photoData.photoFile, photoData.photoFavoriteFlg!!, null)
    }
  }

  private fun setGsTitle(title: String, eventDate: Date) {
    requireView().findViewById<TextView>(R.id.gsTitle).text = title
    val calendar = Calendar.getInstance()
    calendar.time = eventDate
    // The year is zero-padded to four digits, so 987 becomes "0987". Calendar months count from 0,
    // so MONTH 0 is shown as "1".
    val year = String.format(Locale.JAPAN, "%04d", calendar[Calendar.YEAR])
    val month = (calendar[Calendar.MONTH] + 1).toString()
    val day = calendar[Calendar.DATE].toString()
    requireView().findViewById<TextView>(R.id.gsEvent).text = resources.getString(
      R.string.growsnap_detail_edit_date_format,
      year, month, day
    )
  }

  /**
   * Reads isSelected, so callers must set it before calling this.
   */
  private fun changeFavoriteView() {
    val iconView = requireView().findViewById<ImageView>(R.id.photoPickupFavoriteView)
    if (iconView.isSelected) {
      iconView.setImageDrawable(resources.getDrawable(R.drawable.ic_favorite_black_24dp, null))
    } else {
      iconView.setImageDrawable(resources.getDrawable(R.drawable.ic_favorite_border_black_24dp, null))
    }
  }

  /**
   * A missing DAO or component yields an empty list instead of failing.
   */
  private fun showGrowsnapContent() {
    val growsnapList = (appComponent()?.growsnapListDao()?.selectAll(
      GrowsnapApplication.instance.user.accountListId
    ) ?: listOf())
    val sharedGrowsnapList = (appComponent()?.sharedGrowsnapDao()?.selectAll(
      GrowsnapApplication.instance.user.accountListId
    ) ?: listOf())
    // Shared records come first in the concatenation, and the sort is stable, so a shared and an
    // own record with equal eventDate keep the shared one first.
    val sortedGrowsnapList = (sharedGrowsnapList + growsnapList).sortedByDescending { it.eventDate }
    // With no records the method returns before setting an adapter, so the pager stays empty and
    // the button text and favorite icon are left as laid out.
    if (sortedGrowsnapList.isEmpty()) return
    // If no record has initialGrowsnapId, defaultPosition keeps its value, 0 unless changed.
    val position = sortedGrowsnapList.find { it.accountGrowsnapId == initialGrowsnapId }?.let {
      sortedGrowsnapList.indexOf(it)
    }
    if (position != null) {
      defaultPosition = position
    }
    // ボタンのテキスト変更
    requireView().findViewById<TextView>(R.id.pickupViewGrowsnap).setText(R.string.pickup_view_detail_growsnap)
    // お気に入りボタン非表示
    requireView().findViewById<ImageView>(R.id.photoPickupFavoriteView)
      .visibility = View.INVISIBLE
    val pagerView = requireView().findViewById<ViewPager>(R.id.pickupViewPager)
    pagerView.adapter = GsPickupAdapter(sortedGrowsnapList)
    pagerView.currentItem = defaultPosition
    pagerView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
      ) {
      }

      // Unlike photo mode, fromMain is not checked here; only the initial record's page hides the
      // forward button.
      override fun onPageSelected(position: Int) {
        val growsnap = sortedGrowsnapList[position]
        targetGrowsnapId = growsnap.accountGrowsnapId
        requireView().findViewById<TextView>(R.id.pickupViewGrowsnap)
          .visibility = if (initialGrowsnapId == growsnap.accountGrowsnapId) {
          View.INVISIBLE
        } else {
          View.VISIBLE
        }
      }

      override fun onPageScrollStateChanged(state: Int) {
      }
    })
    // 変数部分の中身書き換え
    targetGrowsnapId = initialGrowsnapId
    // The first page is treated as the initial record even when the lookup above found no match
    // and page 0 is some other record.
    requireView().findViewById<TextView>(R.id.pickupViewGrowsnap).visibility = View.INVISIBLE
  }

  /**
   * Stores the data before super.show. A null manager leaves the fields set but shows nothing.
   */
  fun show(
    manager: FragmentManager?,
    tag: String?,
    defaultPosition: Int,
    imageList: ArrayList<GrowsnapListPhotoDataEx>,
    fromMain: Boolean = true
  ) {
    mode = MODE_PHOTO
    photoDataList = imageList
    this.defaultPosition = defaultPosition
    this.fromMain = fromMain
    manager ?: return
    super.show(manager, tag)
  }

  fun show(manager: FragmentManager?, tag: String?, accountGrowsnapId: Int, childrenAccountId: Int) {
    mode = MODE_GS
    this.currentChildrenAccountId = childrenAccountId
    this.initialGrowsnapId = accountGrowsnapId
    manager ?: return
    super.show(manager, tag)
  }

  fun setOnClickListener(listener: (Int?, Int?, String?, Int?, Int?) -> Unit) {
    clickListener = listener
  }

  /**
   * Sizes the window to the visible frame width and to its bottom minus the status bar height. For
   * example, a frame with right 1080, left 0 and bottom 2200, with a 66-pixel status bar, gives
   * 1080×2134.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // Set dialog size
    val lp: WindowManager.LayoutParams = dialog?.window?.attributes ?: return

    val rectangle = Rect()
    dialog?.window?.decorView?.getWindowVisibleDisplayFrame(rectangle)
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    val status = resources.getDimensionPixelSize(resourceId)
    lp.width = rectangle.right - rectangle.left
    lp.height = rectangle.bottom - status

    dialog?.window?.attributes = lp
  }

  /**
   * Uses a plain Dialog when a context exists and falls back to the default one otherwise.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val context = context ?: return super.onCreateDialog(savedInstanceState)
    return Dialog(context)
  }

  /**
   * Each page is inflated on demand, and the inflated view itself is the key object, which
   * isViewFromObject and destroyItem rely on.
   */
  class PhotoPickupAdapter(
    private val photoDataList: ArrayList<GrowsnapListPhotoDataEx>
  ) : PagerAdapter() {
    override fun isViewFromObject(view: View, any: Any) = view == any

    override fun getCount() = photoDataList.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
      val view =
        LayoutInflater.from(container.context)
          .inflate(R.layout.photo_pickup_item_view, container, false)
      val currentData = photoDataList[position]

      // フォトイメージのセット
      val imageView = view.findViewById<ImageView>(R.id.photoPickupImageView)
      val progress = view.findViewById<ProgressBar>(R.id.photoPickupProgress)
      val photoFile = currentData.photoFile
      // Asks for the "_origin" variant, built as the name without its extension, then "_origin.",
      // then the extension.
      val photoFileOrigin =
        "${getExcludeExtensionFileName(photoFile)}_origin.${getFileExtension(photoFile)}"
      val task = GrowsnapListImageLoaderTask(
        imageView,
        progress,
        false,
        currentData.connectAccountS3Dir
      )
      val displayMetrics = view.resources.displayMetrics
      val width = displayMetrics.widthPixels
      imageView.setImageDrawable(AsyncDrawable(Resources.getSystem(), null, task))
      // The screen width in pixels is sent as both size arguments, so a 1080-pixel-wide screen
      // requests "1080", "1080".
      task.executeOnExecutor(
        asyncTaskThreadPool,
        "photo",
        photoFileOrigin,
        width.toString(),
        width.toString()
      )

      container.addView(view)
      return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) =
      container.removeView(any as View)
  }

  /**
   * Shows record thumbnails. Only SharedGrowsnapData entries supply an S3 directory; own records
   * pass null.
   */
  class GsPickupAdapter(private val growsnapDataList: List<GrowsnapData>) : PagerAdapter() {
    override fun isViewFromObject(view: View, any: Any) = view == any

    override fun getCount() = growsnapDataList.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
      val view =
        LayoutInflater.from(container.context)
          .inflate(R.layout.photo_pickup_item_view, container, false)
      val currentData = growsnapDataList[position]

      // フォトイメージのセット
      val imageView = view.findViewById<ImageView>(R.id.photoPickupImageView)
      val progress = view.findViewById<ProgressBar>(R.id.photoPickupProgress)
      val title = currentData.gsThumbnailFile
      val task = GrowsnapListImageLoaderTask(
        imageView,
        progress,
        true,
        (currentData as? SharedGrowsnapData)?.connectAccountS3Dir
      )
      val displayMetrics = view.resources.displayMetrics
      val width = displayMetrics.widthPixels
      imageView.setImageDrawable(AsyncDrawable(Resources.getSystem(), null, task))
      // Loads the record's thumbnail file under the "gs_thumb" kind, with the same width-based
      // size arguments as the photo adapter.
      task.executeOnExecutor(asyncTaskThreadPool, "gs_thumb", title, width.toString(), width.toString())

      container.addView(view)
      return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) =
      container.removeView(any as View)

  }
}
