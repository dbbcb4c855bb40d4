/*
 * Lets the user choose device photos and passes them on to the next screen. onCreate reads the
 * mode, limit and destination from the intent and resets the shared SelectImageController. It
 * registers the thumbnail strip and MediaActionHandler on the controller, fills the drawer with
 * folders and shows an ImageFragment for all photos. GalleryAdapter reports checks and taps
 * through the fragment to this activity's GalleryFragmentListener methods, which add to or remove
 * from the controller; its listeners then redraw the strip and react. In single mode a tap
 * replaces the selection and triggers the OK button at once.
 */
package jp.co.welvelix.growsnap

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import jp.co.welvelix.growsnap.api.model.GrowsnapCreatePrepareData
import jp.co.welvelix.growsnap.common.getMediaContents
import jp.co.welvelix.growsnap.common.initOption
import jp.co.welvelix.growsnap.common.organizeMediaListToDirectory
import jp.co.welvelix.growsnap.component.GalleryPickupView
import jp.co.welvelix.growsnap.component.SquareImageView
import jp.co.welvelix.growsnap.listener.GalleryFragmentListener

import org.parceler.Parcels

/**
 * 端末の写真を選んで次の画面へ渡すギャラリー
 */
class GalleryActivity : BaseActivity(), GalleryFragmentListener {

    /**
     * 写真1枚、またはフォルダ（type "dir"）、日付見出し（type "date_title"）
     */
    class MediaData(var id: Long, val type: String, var title: String? = null, var selected: Boolean = false,
                    val contentUri: Uri? = null, var fileFullPath: String? = null, val filePath: String? = null,
                    val takenDate: String? = null, var imageCount: Int = 0) {
        var isCamera = false
    }

    /**
     * 選択中の写真。画面をまたいで共有し、変化を "add"、"remove"、"remove_all" で知らせる
     */
    object SelectImageController {
        /**
         * Kept in the order photos were added. The strip draws thumbnails in this order, so a
         * thumbnail's index is its index here.
         */
        val imageData = ArrayList<MediaData>()
        /**
         * Each listener gets the event name and the photo involved, or null for remove_all.
         */
        private val listeners = ArrayList<(String, MediaData?) -> Unit>()

        fun count() = imageData.size

        /**
         * A new list with the same MediaData objects. Callers may reorder or shrink it without
         * touching the selection, but changes to an item's fields are shared.
         */
        fun dataAll() = ArrayList(imageData)

        /**
         * A photo already selected (same path) is not added twice.
         */
        fun add(data: MediaData) {
            // Matching is by fileFullPath, so the copy of a photo built by another ImageFragment
            // page counts as the same photo. Two items whose path is null also match each other.
            if (imageData.none { it.fileFullPath == data.fileFullPath }) {
                data.selected = true
                imageData.add(data)
                notifyListeners("add", data)
            }
        }

        fun remove(data: MediaData) {
            // Every entry with the path is dropped, and listeners hear nothing when none matched.
            // The selected flag of the passed item is not changed here.
            if (imageData.removeAll { it.fileFullPath == data.fileFullPath }) {
                notifyListeners("remove", data)
            }
        }

        fun removeAll() {
            imageData.clear()
            // Listeners are told even when the list was already empty, as on every gallery
            // opening.
            notifyListeners("remove_all", null)
        }

        fun addListener(listener: (String, MediaData?) -> Unit) {
            listeners.add(listener)
        }

        fun clearListener() {
            listeners.clear()
        }

        private fun notifyListeners(type: String, data: MediaData?) {
            // A copy is iterated, so a listener may add or clear listeners while being notified
            // without breaking the loop.
            listeners.toList().forEach { it(type, data) }
        }
    }

    /**
     * 選択中の写真のサムネイル列。タップでその写真を選択から外せる
     */
    class SelectedImageView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {
        var listController: SelectImageController? = null
        var isPickupShow = false
        private val row = LinearLayout(context).also { addView(it) }

        fun setController(controller: SelectImageController) {
            listController = controller
            // The strip redraws on every event, whatever its type. clearListener also drops this
            // listener, so setController must run after it.
            controller.addListener { _, _ -> update() }
            update()
        }

        private fun update() {
            row.removeAllViews()
            // 64 dp per square thumbnail; at density 3.0 that is 192 px.
            val size = (64 * resources.displayMetrics.density).toInt()
            listController?.imageData?.forEachIndexed { index, data ->
                val imageView = ImageView(context)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView.setPadding(2, 2, 2, 2)
                imageView.setImageBitmap(decodeThumbnail(data.fileFullPath, size))
                // The index is valid only until the next change, but every change rebuilds the
                // row, so it stays in step with imageData.
                imageView.setOnClickListener(SetAllImageClickListener(this, index))
                row.addView(imageView, LinearLayout.LayoutParams(size, size))
            }
        }
    }

    /**
     * 縦横に同じ余白をつける
     */
    class CustomItemDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Each side gets half, so two neighbours together leave the full margin between them
            // and half of it at the outer edges. With margin 9, integer division gives 4 per side
            // and 8 between items.
            outRect.set(margin / 2, margin / 2, margin / 2, margin / 2)
        }
    }

    /**
     * 目的の位置を画面の先頭に合わせてスクロールする
     */
    class LinearSmoothScrollerAlwaysTop(context: Context) : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference() = SNAP_TO_START
    }

    /**
     * フォルダ一覧（写真枚数つき）
     */
    class DirectoryAdapter(private val context: Context, private val dataList: List<MediaData>,
                           private val onClick: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(TextView(context).apply { setPadding(24, 24, 24, 24) }) {}

        override fun getItemCount() = dataList.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = "${dataList[position].title} (${dataList[position].imageCount})"
            // position is captured at bind time, and a rebound view gets a fresh listener.
            holder.itemView.setOnClickListener { onClick(position) }
        }
    }

    /**
     * ドロワーのフォルダ一覧
     */
    class NavigationDirectoryAdapter(private val context: Context, private val dataList: List<MediaData>,
                                     private val onClick: (MediaData) -> Unit) : BaseAdapter() {
        override fun getCount() = dataList.size

        override fun getItem(position: Int) = dataList[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Recycled rows are reused only if they are TextViews. The listener is replaced on
            // each call so it points at the row's current item.
            val view = (convertView as? TextView) ?: TextView(context).apply { setPadding(24, 24, 24, 24) }
            view.text = "${dataList[position].title} (${dataList[position].imageCount})"
            view.setOnClickListener { onClick(dataList[position]) }
            return view
        }
    }

    /**
     * 日付見出しと写真の格子。選択モードでは写真のタップでチェックを切り替える
     */
    class GalleryAdapter(private val context: Context, private val dataList: List<MediaData>,
                         private val onEvent: (String, Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var selectMode = false
        private var checkEnabled = true

        override fun getItemViewType(position: Int) = if (dataList[position].type == "date_title") 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = if (viewType == 0) {
                TextView(context).apply { setPadding(8, 16, 8, 8) }
            } else {
                FrameLayout(context).apply {
                    addView(SquareImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP })
                    // onBindViewHolder reads the image as child 0 and the checkbox as child 1, so
                    // this order must not change. Gravity.END alone puts the box at the top end.
                    addView(CheckBox(context), FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END))
                }
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun getItemCount() = dataList.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = dataList[position]
            if (data.type == "date_title") {
                (holder.itemView as TextView).text = data.takenDate
                return
            }
            val frame = holder.itemView as FrameLayout
            val imageView = frame.getChildAt(0) as ImageView
            val checkBox = frame.getChildAt(1) as CheckBox
            // Decoded at bind time to about 200 px.
            imageView.setImageBitmap(decodeThumbnail(data.fileFullPath, 200))
            // The old listener is cleared first. Otherwise a recycled checkbox would fire it when
            // isChecked is set, and report a check for the item the view showed before.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = data.selected
            checkBox.visibility = if (selectMode) View.VISIBLE else View.GONE
            // A photo already checked can always be unchecked, even at the limit.
            checkBox.isEnabled = checkEnabled || data.selected
            // selected is written before reporting, because ImageFragment passes data.selected on
            // as the new state.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                data.selected = isChecked
                report("check", holder.adapterPosition)
            }
            imageView.setOnClickListener {
                if (selectMode) {
                    // In select mode a tap toggles the box, which fires the listener above and so
                    // reports "check". A disabled box ignores the tap.
                    if (checkBox.isEnabled) checkBox.isChecked = !checkBox.isChecked
                } else {
                    report("click", holder.adapterPosition)
                }
            }
            imageView.setOnLongClickListener {
                report("longclick", holder.adapterPosition)
                true
            }
        }

        /**
         * Clears the flag on this page's copies of the photo and rebinds, which unchecks their
         * boxes.
         */
        fun notifiyRemove(item: MediaData) {
            dataList.filter { it.fileFullPath == item.fileFullPath }.forEach { it.selected = false }
            notifyDataSetChanged()
        }

        fun notifiyEnabled(enabled: Boolean) {
            // false disables the boxes of unselected photos only, per the rule in
            // onBindViewHolder.
            checkEnabled = enabled
            notifyDataSetChanged()
        }

        fun imageCheck(path: String?) {
            // Marks this page's items with the path as selected and rebinds; the controller is not
            // touched.
            dataList.filter { it.fileFullPath == path }.forEach { it.selected = true }
            notifyDataSetChanged()
        }

        fun imageUnCheck() {
            dataList.forEach { it.selected = false }
            notifyDataSetChanged()
        }

        fun notifyModeChange(selectMode: Boolean) {
            this.selectMode = selectMode
            notifyDataSetChanged()
        }

        /**
         * The page is leaving: later taps are no longer reported.
         */
        fun clearObserver() {
            observing = false
        }

        private var observing = true

        private fun report(type: String, position: Int) {
            if (observing) onEvent(type, position)
        }
    }

    /**
     * 1フォルダ（selectedDirがなければ全部）の写真を撮影日ごとに並べる
     */
    class ImageFragment : Fragment() {
        /**
         * Receives the check and tap events. The activity sets it right after newInstance, before
         * the view is created.
         */
        var galleryFragmentListener: GalleryFragmentListener? = null
        var gridView: RecyclerView? = null
        private val dataList = ArrayList<MediaData>()

        companion object {
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)

            // The folder and mode go into arguments, which survive recreation of the fragment.
            fun newInstance(selectedDir: String?, selectMode: Boolean): ImageFragment = ImageFragment().apply {
                arguments = Bundle().apply {
                    putString("selectedDir", selectedDir)
                    putBoolean("selectMode", selectMode)
                }
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val context = requireContext()
            // Cleared so that a second view creation does not append the items again.
            dataList.clear()
            var rangeDate: String? = null
            for (data in getMediaContents(context, arguments?.getString("selectedDir"))) {
                // A title is inserted whenever the date differs from the previous photo's, so
                // grouping relies on the media list coming ordered by date. Dates A, A, B, A give
                // titles A, B and then A again.
                if (rangeDate != data.takenDate) {
                    dataList.add(MediaData(0, "date_title", takenDate = data.takenDate))
                    rangeDate = data.takenDate
                }
                // Photos chosen on another page stay checked.
                data.selected = SelectImageController.imageData.any { it.fileFullPath == data.fileFullPath }
                dataList.add(data)
            }
            val recyclerView = RecyclerView(context)
            // Four columns; titles span all four, so each title starts a new row.
            val layoutManager = GridLayoutManager(context, 4)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) = if (dataList[position].type == "date_title") 4 else 1
            }
            recyclerView.layoutManager = layoutManager
            // 4 dp in total, which is 2 dp on each side of every cell.
            recyclerView.addItemDecoration(CustomItemDecoration((resources.displayMetrics.density * 4).toInt()))
            recyclerView.adapter = GalleryAdapter(context, dataList) { type, position ->
                val data = dataList[position]
                when (type) {
                    "check" -> galleryFragmentListener?.onChangeCheckBoxState(data.selected, data)
                    "click", "longclick" -> galleryFragmentListener?.onClickLitener("image", data)
                }
            }.apply { notifyModeChange(arguments?.getBoolean("selectMode") ?: false) }
            gridView = recyclerView
            return recyclerView
        }

        /**
         * null before the view exists, which makes the three calls below do nothing then.
         */
        private fun adapter() = gridView?.adapter as? GalleryAdapter

        /**
         * These update only this page's checkboxes; the selection itself lives in
         * SelectImageController.
         */
        fun addItem(data: MediaData) {
            adapter()?.imageCheck(data.fileFullPath)
        }

        fun removeItem(data: MediaData) {
            adapter()?.notifiyRemove(data)
        }

        fun changeCheckEnabled(enabled: Boolean) {
            adapter()?.notifiyEnabled(enabled)
        }

        /**
         * Finds this page's copy of a photo by path. Titles are skipped because their path is
         * null.
         */
        fun getItem(data: MediaData): MediaData? = dataList.find { it.type != "date_title" && it.fileFullPath == data.fileFullPath }

        /**
         * Position of the date title above the photo, or -1.
         */
        fun getItemDatePosition(data: MediaData): Int = dataList.indexOfFirst { it.type == "date_title" && it.takenDate == data.takenDate }
    }

    var isCompBtnClicked = false
    /**
     * When true, nextView never limits the selection.
     */
    var forPhotoPrintUpload = false
    var saveTargetDateTime = -1L
    var saveEndDate = -1L
    var selectMode = ""
    var webRepage: String? = null
    var growsnapCreatePrepareData: GrowsnapCreatePrepareData? = null
    lateinit var imageFragment: ImageFragment
    lateinit var selectedPhotoCount: TextView
    private var maxCount = 6
    private var nextPageName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        // ChildEditActivity asks for one photo with image_select_mode; the other callers pass multiple.
        selectMode = intent.getStringExtra("image_select_mode")
                ?: if (intent.getBooleanExtra("multiple", false)) "multiple" else "signle"
        nextPageName = intent.getStringExtra("nextPageName")
        forPhotoPrintUpload = nextPageName == "PhotoPrintUploadActivity"
        maxCount = intent.getIntExtra("maxCount", 6)
        saveTargetDateTime = intent.getLongExtra("target_date", -1L)
        saveEndDate = intent.getLongExtra("end_date", -1L)
        webRepage = intent.getStringExtra("webRepage")
        // A new GrowsnapCreatePrepareData is used when unwrap yields null, so the field is not
        // null after onCreate.
        growsnapCreatePrepareData = Parcels.unwrap<GrowsnapCreatePrepareData>(intent.getParcelableExtra("growsnapCreatePrepareData"))
                ?: GrowsnapCreatePrepareData()

        val toolbar = findViewById<View>(R.id.galleryToolbar)
        toolbar.findViewById<TextView>(R.id.toolbarTitleText).text = getString(R.string.gallery_default_page_title)
        toolbar.findViewById<TextView>(R.id.toolbarTitleText).setOnClickListener {
            findViewById<DrawerLayout>(R.id.gallery_navigation_layout).openDrawer(GravityCompat.START)
        }
        toolbar.findViewById<ImageButton>(R.id.toolbarBackImage).setOnClickListener { backActivity() }
        val compButton = toolbar.findViewById<TextView>(R.id.toolbarRightText)
        compButton.text = getString(R.string.gallery_select_ok)
        compButton.setOnClickListener(CompBtnClickListener(this))
        // Without image_select_mode or a true multiple extra, the mode is "signle". That mode
        // hides the OK button and the strip; performClick in onClickLitener still runs the
        // button's listener while it is hidden.
        if (selectMode == "signle") {
            compButton.visibility = View.GONE
            findViewById<View>(R.id.galleryLastSelectedListArea).visibility = View.GONE
        }

        // The selection starts empty on every opening.
        SelectImageController.removeAll()
        // The controller is a process-wide object that outlives this activity, so listeners left
        // by an earlier gallery are dropped before new ones are added.
        SelectImageController.clearListener()
        findViewById<SelectedImageView>(R.id.gallerySelectedImageList).setController(SelectImageController)
        // Listeners run in the order they were added, so the strip redraws before
        // MediaActionHandler sees the event.
        SelectImageController.addListener(MediaActionHandler(this, maxCount))
        selectedPhotoCount = findViewById(R.id.selectPhotoCountTxt)
        selectedPhotoCount.text = getString(R.string.gallery_selected_image_count_label, 0, maxCount)

        val directories = organizeMediaListToDirectory(getMediaContents(this))
        findViewById<ListView>(R.id.drawerListView).adapter = NavigationDirectoryAdapter(this, directories) { data ->
            showImages(File(data.fileFullPath!!).parent, data.title)
            findViewById<DrawerLayout>(R.id.gallery_navigation_layout).closeDrawers()
        }
        showImages(null, getString(R.string.gallery_default_page_title))
    }

    private fun showImages(dir: String?, title: String?) {
        // Each folder gets a new fragment; its checkboxes show in every mode except "signle".
        imageFragment = ImageFragment.newInstance(dir, selectMode != "signle")
        imageFragment.galleryFragmentListener = this
        // commitNow runs the replace at once, so imageFragment's view and adapter exist when this
        // returns and nextView can reach them.
        supportFragmentManager.beginTransaction().replace(R.id.container, imageFragment).commitNow()
        onChangePageTitle(title ?: "")
    }

    /**
     * The screen named by the nextPageName extra, looked up among the activities the manifest
     * declares; null when none was given.
     */
    fun nextPageClass(): Class<*>? {
        val name = nextPageName ?: return null
        val activities = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities
        // Matches by suffix: "PhotoPrintUploadActivity" finds the declared activity whose name
        // ends in ".PhotoPrintUploadActivity", and Class.forName then loads it.
        return activities.firstOrNull { it.name.endsWith(".$name") }?.let { Class.forName(it.name) }
    }

    /**
     * Landscape photos need at least 2000 x 1500 px, portrait ones 1500 x 2000.
     */
    fun checkSize(filePath: String): Boolean {
        // inJustDecodeBounds reads only the dimensions, without allocating pixels. On a decode
        // error BitmapFactory sets them to -1, so the check fails.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(filePath, options)
        val long = Math.max(options.outWidth, options.outHeight)
        val short = Math.min(options.outWidth, options.outHeight)
        // 3000 x 2000 passes (long side 3000, short side 2000), and 2400 x 1800 passes in either
        // orientation. 2500 x 1400 fails on the short side.
        return long >= 2000 && short >= 1500
    }

    /**
     * At the limit the other photos can no longer be checked; the OK button is greyed while
     * nothing is selected.
     */
    fun nextView(remove: Boolean) {
        val count = SelectImageController.count()
        // With maxCount 6, five selected keeps all boxes enabled and six disables the unselected
        // ones. Photo print uploads never disable them.
        imageFragment.changeCheckEnabled(forPhotoPrintUpload || count < maxCount)
        findViewById<View>(R.id.galleryToolbar).findViewById<TextView>(R.id.toolbarRightText)
                .setTextColor(if (count > 0) Color.BLACK else Color.LTGRAY)
    }

    override fun onChangePageTitle(title: String) {
        findViewById<View>(R.id.galleryToolbar).findViewById<TextView>(R.id.toolbarTitleText).text = title
    }

    override fun onChangeCheckBoxState(check: Boolean, data: MediaData) {
        // The adapter has already set data.selected. add and remove notify the listeners, which
        // redraw the strip and pass the change on to MediaActionHandler.
        if (check) {
            SelectImageController.add(data)
        } else {
            SelectImageController.remove(data)
        }
    }

    override fun onChangeSelectMode(selectImageMode: Boolean) {}

    /**
     * In single mode a tapped photo is the choice and goes on at once; otherwise it is previewed.
     */
    override fun onClickLitener(type: String, data: MediaData) {
        if (selectMode == "signle") {
            // The selection is cleared and replaced, then the OK button's listener runs through
            // performClick so the choice moves on.
            SelectImageController.removeAll()
            SelectImageController.add(data)
            findViewById<View>(R.id.galleryToolbar).findViewById<TextView>(R.id.toolbarRightText).performClick()
        } else {
            // Other modes preview the photo without changing the selection.
            GalleryPickupView(this).show(data.fileFullPath!!, false)
        }
    }

    override fun onchangePage() {}
}

/**
 * 写真を長辺がおよそsize pxになるよう縮小して読む
 */
private fun decodeThumbnail(path: String?, size: Int) = path?.let { BitmapFactory.decodeFile(it, initOption(it, size, size)) }
