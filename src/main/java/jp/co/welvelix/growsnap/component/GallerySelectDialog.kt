/*
 * Shows a full-screen dialog for picking images from device storage: a single image is returned at
 * once in the "signle" mode, while other modes gather several images in the shared
 * GalleryActivity.SelectImageController and return them on OK. Each resume queries MediaStore for
 * existing JPEG files, groups them by directory, fills the drawer list and opens the first camera
 * directory, falling back to the first directory or a no-data page. Child fragments report taps,
 * long presses and checkbox changes through GalleryFragmentListener, and the dialog updates the
 * controller and toolbars and swaps between the directory page and image pages. showDialog must be
 * used to open the dialog so that selectMode is set before the view is built. The listener
 * receives the chosen paths, or null on close when callbackOnClose was enabled.
 */
package jp.co.welvelix.growsnap.component

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.Fragment
import android.app.FragmentManager
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import jp.co.welvelix.growsnap.BaseFragment
import jp.co.welvelix.growsnap.GalleryActivity
import jp.co.welvelix.growsnap.GalleryActivity.MediaData
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.getMediaContents
import jp.co.welvelix.growsnap.common.organizeMediaListToDirectory
import jp.co.welvelix.growsnap.listener.GalleryFragmentListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 画像選択ダイアログ
 */
class GallerySelectDialog :  DialogFragment(), GalleryFragmentListener {
    /**
     * Set once a result has been delivered, so onDismiss and onCancel do not also report null.
     */
    private var callbacked: Boolean = false
    /**
     * When true, closing without a result invokes resultListener with null.
     */
    private var callbackOnClose: Boolean = false;
    // DirectoryFragment用変数
    private lateinit var directoryFragment: DirectoryFragment
    /**
     * Receives the chosen full paths, or null for a close with no result; set only by showDialog.
     */
    private var resultListener: ((selectedImages: List<String>?) -> Unit)? = null
    // ImageFragment用変数
    private lateinit var imageFragment: ImageFragment
    /**
     * Rebuilt in every onResume from the MediaStore query, ordered newest first.
     */
    private lateinit var mediaList: ArrayList<GalleryActivity.MediaData>
    /**
     * Compared against "signle" for immediate single-image return; any other value enables
     * multi-select with the OK button.
     */
    private lateinit var selectMode: String
    /**
     * Scroll state read from the outgoing page by setPosition and handed to the incoming page in
     * replaceFragment.
     */
    var position: Int = 0
    private var positionOffset: Int = 0
    /**
     * 現在表示されているfragmentの種類（"dir" または "image"）
     */
    private var showFragment: String = ""

    /**
     * Guards against opening a second preview while one is visible; cleared by the preview's close
     * callback.
     */
    private var isPickupShow: Boolean = false

    /**
     * 選択モード時の選択完了ボタン
     */
    private val onCompBtnClickListener = View.OnClickListener {
        // Reads the paths from the shared controller rather than from any fragment, so selections
        // made across several directories are all returned.
        val paths = ArrayList<String>()
        val imageData = GalleryActivity.SelectImageController.dataAll()
        for (data in imageData) {
            paths.add(data.fileFullPath!!)
        }
        this.resultListener?.invoke(paths)
        // Must be set before dismiss, because dismiss leads to onDismiss, which would otherwise
        // also send null when callbackOnClose is on.
        this.callbacked = true
        this.dismiss()
    }

    /**
     * Returns this so that it can be chained before showDialog, for example
     * dialog.callbackOnClose(true).showDialog(...).
     */
    fun callbackOnClose(value: Boolean): GallerySelectDialog {
        this.callbackOnClose = value
        return this
    }

    /**
     * ステートの保存
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)

        // Only the mode survives recreation; resultListener is not stored, so a recreated dialog
        // starts with no listener.
        outState?.putString("selectMode", this.selectMode)
    }

    /**
     * ダイアログの起動
     */
    fun showDialog(manager: FragmentManager, selectMode: String, listener: ((selectedImages: List<String>?) -> Unit)?) {
        // selectMode is lateinit and onViewCreated reads it, so it has to be assigned before show
        // schedules the fragment transaction.
        this.selectMode = selectMode
        this.resultListener = listener
        super.show(manager, null)
    }

    /**
     * ナビゲーションの初期化
     */
    private fun initializeNavigation() {
        // The drawer holds the directory list filled by setDirectoryDataList; none of the
        // callbacks registered here take any action.
        val drawer: DrawerLayout =  this.view!!.findViewById<View>(R.id.gallery_navigation_layout) as DrawerLayout
        drawer.addDrawerListener(
                object : DrawerLayout.DrawerListener {
                    override fun onDrawerClosed(drawerView: View) {

                    }

                    override fun onDrawerOpened(drawerView: View) {
                    }

                    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                        // 何もしない
                    }

                    override fun onDrawerStateChanged(newState: Int) {
                        // 何もしない
                    }
                }
        )
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // Sends null only when no path list was delivered and the caller asked for close
        // callbacks.
        if (!this.callbacked && this.callbackOnClose) {
            this.resultListener?.invoke(null)
        }
        super.onDismiss(dialog)
        // Clears the shared selection so the next dialog starts empty; dismiss also does this, so
        // the clear runs twice on a normal dismiss.
        GalleryActivity.SelectImageController.removeAll()
    }

    override fun onCancel(dialog: DialogInterface?) {
        // A cancel is followed by onDismiss; setting callbacked here keeps onDismiss from sending
        // a second null.
        if (!this.callbacked && this.callbackOnClose) {
            this.resultListener?.invoke(null)
            this.callbacked = true
        }
    }

    override fun onPause() {
        super.onPause()
        // The dialog closes whenever the host pauses, so it never resumes with stale MediaStore
        // data.
        this.dismiss()
    }

    override fun dismiss() {
        super.dismiss()
        // Clears the selection right after the dialog is dismissed, in addition to the clear in
        // onDismiss.
        GalleryActivity.SelectImageController.removeAll()
    }

    override fun onClickLitener(type: String, data: GalleryActivity.MediaData) {
        // A directory tap always builds a fresh ImageFragment, because its arguments cannot be
        // replaced once it has been added.
        if (type == "dir") {
            imageFragment =  ImageFragment.newInstance()
            imageFragment.galleryFragmentListener = this
            setImageDataList(data)
            replaceFragment(imageFragment)
        } else if (type == "image") {
            // In "signle" mode a tap returns that image at once; in other modes it only opens a
            // preview.
            if (selectMode == "signle") {
                val componentName = this.activity!!.componentName
                // The resolution check applies only when the host activity's class name matches
                // this editor class; other hosts skip it.
                if (componentName.className == "jp.co.welvelix.growsnap.GrowsnapEditorActivity") {
                    val returnVal = this.checkSize(data.fileFullPath!!)
                    if (!returnVal) {
                        // The alert is posted to the main dispatcher. Its positive button still
                        // returns the small image, so the user can accept it after the warning.
                        GlobalScope.launch(Dispatchers.Main) {
                            val alert = AlertDialog.Builder(this@GallerySelectDialog.activity!!)
                            alert.setMessage(this@GallerySelectDialog.resources.getString(R.string.gallery_image_small))
                            alert.setPositiveButton(android.R.string.yes) { _, _ ->
                                this@GallerySelectDialog.resultListener?.invoke(listOf(data.fileFullPath!!))
                                this@GallerySelectDialog.callbacked = true
                                this@GallerySelectDialog.dismiss()
                            }
                            alert.create().show()
                        }
                        // Returns without dismissing, so the dialog stays open behind the alert
                        // until the user confirms.
                        return
                    }
                }

                // Common path for large images and for hosts that skip the check: deliver, mark
                // delivered, close.
                this.resultListener?.invoke(listOf(data.fileFullPath!!))
                this.callbacked = true
                this.dismiss()
            } else {
                // single以外はタップ時に画像のプレビューを表示する
                val pickupView = GalleryPickupView(this.activity!!)
                // A close resets isPickupShow so another preview can open; any button click
                // dismisses the preview, which is expected to report the close.
                pickupView.setHandler(object : GalleryPickupView.ButtonClickListener {
                    override fun onCloseListener() {
                        this@GallerySelectDialog.isPickupShow = false
                    }
                    override fun onClickListener(type: GalleryPickupView.ClickType, obj: Any?) {
                        pickupView.dismiss()
                    }
                })
                // A preview view is built on every tap, but it is shown only while no other
                // preview is open.
                if (!isPickupShow) {
                    isPickupShow = true
                    pickupView.show(data.fileFullPath!! , false);
                }
            }
        }
    }

    /**
     * 選択された画像が指定サイズ以上かどうかをチェックする
     */
    private fun checkSize(filePath: String): Boolean {
        // inJustDecodeBounds reads only the header, so the size is known without allocating the
        // bitmap.
        val imgLoaderOptions = BitmapFactory.Options()
        imgLoaderOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, imgLoaderOptions)
        val width: Int = imgLoaderOptions.outWidth
        val height: Int = imgLoaderOptions.outHeight
        // The longer side must be at least 2000 and the shorter side at least 1500. For example,
        // 3000x1400 fails on height and 1600x2400 passes; a square image is judged by the portrait
        // branch.
        if (width > height) {
            if (width < 2000) {
                return false
            }
            if (height < 1500) {
                return false
            }
        } else {
            if (height < 2000) {
                return false
            }
            if (width < 1500) {
                return false
            }
        }
        return true
    }

    override fun onChangePageTitle(title: String) {
        // The title view is inside the included galleryToolbar, so it is looked up through that
        // layout.
        val toolbarTitleText = this.view!!.findViewById<View>(R.id.galleryToolbar).findViewById<View>(R.id.toolbarTitleText) as TextView
        toolbarTitleText.text = title
    }

    override fun onchangePage() {
        // Single-select mode hides the OK button in onViewCreated, so there is nothing to update
        // here.
        if (selectMode == "signle") {
            return
        }
        // With at least one selection the OK text uses the menu color and accepts clicks; with
        // none it turns grey and stops accepting clicks.
        if (GalleryActivity.SelectImageController.imageData.size > 0) {
            this.view!!.findViewById<View>(R.id.galleryToolbar).findViewById<TextView>(R.id.toolbarRightText).setTextColor(ContextCompat.getColor(this.activity!!, R.color.colorMenu))
            this.view!!.findViewById<View>(R.id.galleryToolbar).findViewById<TextView>(R.id.toolbarRightText).isClickable = true;
        } else {
            this.view!!.findViewById<View>(R.id.galleryToolbar).findViewById<TextView>(R.id.toolbarRightText).setTextColor(ContextCompat.getColor(this.activity!!, R.color.colorLightGrey))
            // The strip of selected thumbnails is hidden only when the selection is empty; it is
            // not shown again here.
            this.view!!.findViewById<LinearLayout>(R.id.gallerySelectedImageView).visibility = View.GONE
            this.view!!.findViewById<View>(R.id.galleryToolbar).findViewById<TextView>(R.id.toolbarRightText).isClickable = false;
        }
    }

    fun nextView(remove: Boolean = false) {
        // Called after every check change or removal to keep the checkbox limit, the OK color and
        // the count label in step with the controller.
        val count = GalleryActivity.SelectImageController.count()
        if (count == 0) {
            this.imageFragment.changeCheckEnabled(true)
            this.hideNextButton(true)
        } else {
            // Checkboxes stay enabled below six selections. For example, five leaves them enabled,
            // and the sixth disables them until one is removed.
            this.imageFragment.changeCheckEnabled(count < 6)
            this.viewNextButton(count == 1 && !remove)
        }
        this.setViewSelectedCount(count)
    }

    override fun onChangeSelectMode(selectImageMode: Boolean) {

        if (selectMode == "signle") {
            return
        }

        if (selectImageMode) {
            // Selection mode swaps the normal toolbar for the selection toolbar, which shows the
            // count and an exit button.
            this.view!!.findViewById<View>(R.id.galleryToolbar).visibility = View.GONE;
            this.view!!.findViewById<View>(R.id.gallerySelectToolbar).visibility = View.VISIBLE
        } else {
            this.view!!.findViewById<View>(R.id.galleryToolbar).visibility = View.VISIBLE
            this.view!!.findViewById<View>(R.id.gallerySelectToolbar).visibility = View.GONE
        }

        val count = GalleryActivity.SelectImageController.count()
        this.setViewSelectedCount(count)
        if (count > 0) {
            // A count of seven or more greys the button; counts one to six color it as active.
            if (count >= 7) {
                hideNextButton()
            } else {
                viewNextButton(count == 1)
            }
        } else {
            this.hideNextButton()
        }

    }

    override fun onChangeCheckBoxState(check: Boolean, data: GalleryActivity.MediaData) {
        if (check) {
            // The controller is the single record of selections and is shared with the thumbnail
            // strip and the OK button.
            GalleryActivity.SelectImageController.add(data)
        } else {
            GalleryActivity.SelectImageController.remove(data)
        }

        // An unchecked box is passed as remove = true.
        this.nextView(!check)
    }

    /**
     *  NEXTボタンを表示する
     */
    private fun viewNextButton(isSingle: Boolean = true) {
        // Only the text color changes; clickability is handled in onchangePage.
        this.view!!.findViewById<View>(R.id.galleryToolbar).findViewById<TextView>(R.id.toolbarRightText).setTextColor(ContextCompat.getColor(this.activity!!, R.color.colorMenu))
    }

    /**
     * NEXTボタンを非表示する
     */
    private fun hideNextButton(isSingle: Boolean = true) {
        // Greys the text without changing whether it accepts clicks.
        this.view!!.findViewById<View>(R.id.galleryToolbar).findViewById<TextView>(R.id.toolbarRightText).setTextColor(ContextCompat.getColor(this.activity!!, R.color.colorLightGrey))
    }

    override fun onResume() {
        super.onResume()

        // Everything is rebuilt on resume, which works together with onPause dismissing the
        // dialog, so no earlier fragments are reused.
        this.mediaList = this.getMediaContents()
        this.directoryFragment = DirectoryFragment.newInstance()
        this.imageFragment = ImageFragment.newInstance()
        this.directoryFragment.galleryFragmentListener = this
        this.imageFragment.galleryFragmentListener = this
        // A null default page means the query found no usable images.
        val defaultPage: MediaData? = setDirectoryDataList()
        if(defaultPage != null){
            setImageDataList(defaultPage)
            replaceFragment(imageFragment)
        }else{
            // 画像データがない場合の処理
            val noFragment = NoFragment.newInstance()
            // The no-data page replaces the container directly, without replaceFragment, so no
            // scroll state is recorded.
            val transaction = this.childFragmentManager.beginTransaction()
            transaction.replace(R.id.container, noFragment)
            transaction.commit()

            // 戻るボタンでダイアログを閉じる
            this.view!!.findViewById<View>(R.id.galleryToolbar).findViewById<ImageButton>(R.id.toolbarBackImage).setOnClickListener {
                dismiss()
            }
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restores the mode saved in onSaveInstanceState; without a saved value the one set by
        // showDialog is kept.
        if (savedInstanceState != null) {
            this.selectMode = savedInstanceState.getString("selectMode")?.toString() ?: ""
        }

        // 選択モード時の対応
        this.initSelectModeToolbar()

        // ナビゲーションの初期化
        this.initializeNavigation()

        // Single mode hides the selection count, the selected-image strip and the OK button,
        // because a tap returns immediately.
        if (this.selectMode == "signle") {
            this.view!!.findViewById<ConstraintLayout>(R.id.galleryLastSelectedListArea).visibility = View.GONE
            this.view!!.findViewById<TextView>(R.id.selectPhotoCountTxt).visibility = View.GONE
            this.view!!.findViewById<LinearLayout>(R.id.gallerySelectedImageView).visibility = View.GONE
            this.view!!.findViewById<View>(R.id.galleryToolbar).findViewById<TextView>(R.id.toolbarRightText).visibility = View.GONE
        } else {

            // OKボタン表示
            val saveBtn =  this.view!!.findViewById<View>(R.id.galleryToolbar).findViewById<TextView>(R.id.toolbarRightText)
            // The OK button starts grey. onchangePage turns it active once a selection exists.
            saveBtn.text = saveBtn.context.resources.getString(R.string.gallery_select_ok)
            saveBtn.typeface = Typeface.DEFAULT_BOLD
            saveBtn.setTextColor(ContextCompat.getColor(saveBtn.context, R.color.colorLightGrey))
            saveBtn.setOnClickListener(onCompBtnClickListener)

            // showMode時の対応
            this.view!!.findViewById<ConstraintLayout>(R.id.galleryLastSelectedListArea).visibility = View.VISIBLE
            this.view!!.findViewById<TextView>(R.id.selectPhotoCountTxt).visibility = View.VISIBLE
            this.view!!.findViewById<LinearLayout>(R.id.gallerySelectedImageView).visibility = View.VISIBLE
            this.view!!.findViewById<View>(R.id.galleryToolbar).findViewById<TextView>(R.id.toolbarRightText).visibility = View.VISIBLE

            // 選択枚数の表示（最大6枚）
            this.view!!.findViewById<TextView>(R.id.selectPhotoCountTxt).text = getString(R.string.gallery_selected_image_count_label, 0, 6)

        }

        // Removes listeners left by an earlier view, so each controller event reaches only this
        // instance once.
        GalleryActivity.SelectImageController.clearListener()
        // 選択画像を表示するサムネイルリストのオブザーバの設定
        (this.view!!.findViewById<View>(R.id.gallerySelectedImageList) as GalleryActivity.SelectedImageView).setController(GalleryActivity.SelectImageController)
        // Only removals need handling here: a thumbnail removed from the strip must be unchecked
        // in the grid and the limits recomputed.
        GalleryActivity.SelectImageController.addListener { type, mediaData ->
            when (type) {
                "add" -> {
                    // なにもしない
                }
                "remove" -> {
                    // This runs on controller events, so imageFragment must already be set by
                    // onResume.
                    this.imageFragment.removeItem(mediaData!!)
                    this.nextView(true)
                }
                "remove_all" -> {
                    // 何もしない
                }
            }
        }
    }

    /**
     * Fragmentの入れ替えをする。
     * それぞれのFragmentには位置とオフセットを保存するため、入れ替え前に記録と入れ替え後の復元をする。
     */
    private fun replaceFragment(fragment: Fragment) {
        // The flag is true when the incoming page is the directory list; the scroll state is then
        // read from imageFragment, otherwise from directoryFragment.
        val isImageFragment = fragment is DirectoryFragment
        if (isImageFragment) {
            setPosition(imageFragment)
        } else {
            setPosition(directoryFragment)
        }
        (fragment as GalleryBaseFragment).position = this.position
        fragment.positionOffset = this.positionOffset

        val transaction = this.childFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
        transaction.commit()
        // Records "dir" when the directory list is shown and "image" otherwise.
        this.showFragment = if(isImageFragment) "dir" else "image"

        // ツールバーのタイトルと戻るボタン
        val toolbarTitelText = this.view!!.findViewById<View>(R.id.galleryToolbar).findViewById<TextView>(R.id.toolbarTitleText)
        val toolbarBackImage = this.view!!.findViewById<View>(R.id.galleryToolbar).findViewById<ImageButton>(R.id.toolbarBackImage)
        // DirectoryFragment表示時はタイトルを押しても何も起きないようにする
        if(isImageFragment){
            // On the directory list the title has no action and back closes the dialog.
            toolbarTitelText.setOnClickListener{}

            // 戻るボタン押下時にダイアログを閉じる
            toolbarBackImage.setOnClickListener {
                this.dismiss()
            }
        }else{
            // タイトル・戻りボタン押下時にDirectoryFragmentに戻る
            toolbarBackImage.setOnClickListener {
                // The same directoryFragment instance is reused, so its loaded list and fields
                // persist between visits.
                replaceFragment(directoryFragment)
            }

            toolbarTitelText.setOnClickListener {
                replaceFragment(directoryFragment)
            }
        }
    }

    /**
     * スクロール位置の記録をする
     */
    private fun setPosition(fragment: Fragment) {
        // A page whose view has not been created yet has no layout manager, and the previous
        // values are kept.
        if ((fragment as GalleryBaseFragment).layoutManager == null) {
            return
        }
        // The cast also covers the image grid, because GridLayoutManager extends
        // LinearLayoutManager.
        val linerLayout = fragment.layoutManager as LinearLayoutManager
        this.position = linerLayout.findFirstVisibleItemPosition()
        // The offset is the first child's top minus the top padding. For example, a first row
        // scrolled 30 px under the top edge gives -30, and scrollToPositionWithOffset(position,
        // -30) restores the same partial scroll.
        this.positionOffset = fragment.gridView!!.getChildAt(0)?.let { it.top - fragment.gridView!!.paddingTop } ?: 0
    }

    /**
     * ImageFragmentにペイロードを渡す
     */
    private fun setImageDataList(menuItem: MediaData) {
        val bundle = Bundle()
        bundle.putString("title", menuItem.title)
        // The directory entry's fileFullPath is one of its images, so the parent is the directory
        // that ImageFragment loads.
        bundle.putString("selectedDir", File(menuItem.fileFullPath).parent)
        bundle.putString("selectMode", this.selectMode)
        this.imageFragment.arguments = bundle
    }

    /**
     * NavigationViewにディレクトリリストを引き渡す
     */
    private fun setDirectoryDataList(): MediaData? {
        // ディレクトリリスト
        val directoryMediaList = this.organizeMediaListToDirectory(this.mediaList)

        // デフォルト表示ページ
        var defaultPage: MediaData? = null
        // A directory flagged as camera is preferred as the first page;
        // organizeMediaListToDirectory flags at most one.
        for (d in directoryMediaList) {
            if (d.isCamera) {
                defaultPage = d
                break
            }
        }

        // Without a camera directory the first entry in title order is used; an empty list leaves
        // null.
        if (defaultPage == null && directoryMediaList.size > 0) {
            defaultPage = directoryMediaList[0]
        }

        val listView =  this.view!!.findViewById<ListView>(R.id.drawerListView)
        // Choosing a drawer entry opens that directory as a fresh ImageFragment, like a tap on the
        // directory page, then closes the drawer.
        listView.adapter = GalleryActivity.NavigationDirectoryAdapter(this.activity!!, directoryMediaList, fun(data: MediaData) {
            // ImageFragmentを開く
            imageFragment = ImageFragment.newInstance()
            imageFragment.galleryFragmentListener = this
            setImageDataList(data)
            replaceFragment(imageFragment)
            (this.view!!.findViewById<View>(R.id.gallery_navigation_layout) as DrawerLayout).closeDrawers()
        })

        return defaultPage
    }

    /**
     * リストをディレクトリ単位に集約したものを返す
     */
    private fun organizeMediaListToDirectory(mediaList:ArrayList<MediaData> ): ArrayList<MediaData> {
        
        // ディレクトリ単位に集約する
        val directoryMap: LinkedHashMap<String, ArrayList<MediaData>> =  LinkedHashMap()
        for (d in mediaList) {
            // filePath holds the parent directory, so the key is its last segment; directories
            // with the same name in different places merge into one group.
            val dirName: String = File(d.filePath!!).name
            if (directoryMap.containsKey(dirName)) {
                directoryMap[dirName]!!.add(d)
            } else {
                directoryMap[dirName] =  arrayListOf(d)
            }
        }

        // ディレクトリ単位に集約したMediaDataにnewする
        val directoryMediaList = ArrayList<MediaData>()
        var isPhotoDirectory =  false
        // LinkedHashMap keeps first-seen order, so with newest-first input value[0] is each
        // directory's newest image.
        for ((key, value) in directoryMap) {
            val name = File(key).name
            val data = MediaData(0, "dir",  name, imageCount = value.size)
            // Directories are checked only until the first camera match; later groups keep
            // isCamera false, so at most one is flagged.
            if (!isPhotoDirectory) {
                isPhotoDirectory = this.checkCameraDirectory(value[0].filePath!!)
                data.isCamera = isPhotoDirectory
            }
            // Each group holds at least one item, so every group is added, with its newest image
            // as thumbnail and id.
            if (data.imageCount > 0) {
                data.fileFullPath =  value[0].fileFullPath
                data.id =  value[0].id
                directoryMediaList.add(data)
            }
        }
        // The final list is ordered by directory name, whatever order the groups were built in.
        return ArrayList(directoryMediaList.sortedWith(compareBy {it.title}))
    }

    /**
     * カメラディレクトリ判定
     */
    private fun checkCameraDirectory(filePath: String): Boolean {
        val dstr = filePath.toLowerCase()

        // パスの中にcameraという名前とdcimという名前が両方ある場合はカメラディレクトリ
        var cameraFlag = 0
        // Bit 1 marks a "camera" segment and bit 2 a "dcim" segment, so 3 requires both. For
        // example, /storage/emulated/0/dcim/camera gives 3.
        for (string in dstr.split("/")) {
            if (string == "camera") {
                cameraFlag = cameraFlag or 1
            } else if (string == "dcim") {
                cameraFlag = cameraFlag or 2
            }
        }
        // Returns early when both the camera and dcim segments are present.
        if (cameraFlag == 3) {
            return true
        }

        // パスの中に数字だけの名前とdcimという名前が両方ある場合もカメラディレクトリ
        // 数字だけのディレクトリ名にマッチする正規表現
        val regex = Regex("\\d+")
        // The flag is not reset, so the earlier bits carry over. For example,
        // /storage/emulated/0/dcim/screenshots sets bit 1 from "0" and bit 2 from "dcim", which
        // gives 3.
        for (string in dstr.split("/")) {
            if (regex.matches(string)) {
                cameraFlag = cameraFlag or 1
            } else if (string == "dcim") {
                cameraFlag = cameraFlag or 2
            }
        }

        if(cameraFlag == 3) {
            return true
        }

        return false
    }

    /**
     * 画像のリストを返す
     */
    private fun getMediaContents(): ArrayList<MediaData> {
        // DATA supplies the file path and DATE_TAKEN the date used for the headers in the image
        // grid.
        val projection: Array<String> = arrayOf(MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID)
        // コンテントリゾルバが必要な項目を取得するクエリを発行している
        val cursor: Cursor? = this.activity!!.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC")

        // 日付のフォーマット
        val sdf: SimpleDateFormat = SimpleDateFormat(this.resources.getString(R.string.taken_date_format), Locale.JAPANESE)

        // クエリによる検索結果は必ずモデルオブジェクトに詰め替える
        val list = ArrayList<MediaData>()
        // A null cursor or an empty result leaves the list empty.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // ID
                val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID))

                // 作成日時
                val takenDate: String = sdf.format(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN)))

                // ファイルパス
                var fileFullPath: String? = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA))
                // Parsing as a Uri and taking its path reduces a stored file: URI to a plain path;
                // a plain path stays as it is.
                if (fileFullPath != null) {
                    val uri = Uri.parse(fileFullPath)
                    fileFullPath = uri.path
                }

                // Rows whose file no longer exists on disk are skipped.
                if (fileFullPath != null && File(fileFullPath).exists()) {
                    val dstr = fileFullPath.toLowerCase()
                    val jpgIndexOf: Int = dstr.indexOf(".jpg")
                    val jpegIndexOf: Int = dstr.indexOf(".jpeg")

                    // The extension test is a substring search on the lowercased path, so only
                    // paths containing .jpg or .jpeg are kept.
                    if (jpgIndexOf > -1 || jpegIndexOf > -1) {
                        // ファイルURI
                        val contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                        // filePath is set to the parent directory, which the grouping and the
                        // camera check depend on.
                        val data = MediaData(id, "image", null, false, contentUri, fileFullPath, File(fileFullPath).parent, takenDate)
                        list.add(data)
                    }
                }
            // 次の対象がない場合は終了
            } while (cursor.moveToNext())
        }

        // Closed after the loop, including when moveToFirst found no rows.
        cursor?.close()
        return list
    }

    /**
     * 選択モード時のツールバー初期化
     */
    private fun initSelectModeToolbar() {

        // ツールバーの初期化
        this.view!!.findViewById<View>(R.id.gallerySelectToolbar).findViewById<TextView>(R.id.gtoolbarTitleText).text = getString(R.string.gallery_default_page_title)
        // The back button on the selection toolbar leaves selection mode in the grid, which then
        // reports back through onChangeSelectMode.
        this.view!!.findViewById<View>(R.id.gallerySelectToolbar).findViewById<ImageButton>(R.id.gtoolbarBackImage)
            .setOnClickListener {
                this.imageFragment.stopSelectMode()
            }
        this.setViewSelectedCount()
    }

    /**
     * 子画面の選択モードの選択画像数を設定する
     */
    private fun setViewSelectedCount(count: Int = 0) {
        // Called with 0 at setup and with the controller's count after each change.
        this.view!!.findViewById<View>(R.id.gallerySelectToolbar).findViewById<TextView>(R.id.gtoolbarTitleSubText)
                .text = getString(R.string.gallery_selected_image_count, count.toString())
    }

    override fun onCreateView(
            inflater: LayoutInflater?,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The dialog reuses the gallery activity layout, including its toolbars, drawer and
        // container.
        val rootView = inflater!!.inflate(R.layout.activity_gallery, container, false)

        // ダイアログスタイル対応
        this.dialog!!.window?.requestFeature(Window.FEATURE_NO_TITLE)
        this.dialog!!.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        // The transparent window background leaves the layout's own background visible.
        this.dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = this.dialog
        // Runs after the window exists, so its attributes can be resized.
        val window: Window = dialog!!.window!!
        val lp = window.attributes

        // 画面のサイズを取得
        val rect = Rect()
        // The visible display frame gives the usable width; the height is its bottom edge minus
        // the status bar.
        dialog.window?.decorView?.getWindowVisibleDisplayFrame(rect)

        // ステータスバーの高さを取得
        val sbID = resources.getIdentifier("status_bar_height", "dimen", "android")
        // The status bar height comes from the platform dimension resource. For example, a frame
        // bottom of 1920 with a 72 px bar gives a dialog height of 1848.
        val sbHeight = resources.getDimensionPixelSize(sbID)

        val width: Int = rect.right -  rect.left
        val height: Int = rect.bottom - sbHeight

        lp.width =  width
        lp.height =  height
        window.attributes = lp

        // アニメーションの設定
        this.dialog?.window?.attributes?.windowAnimations = R.style.GalleryDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A plain Dialog is enough because onCreateView and onActivityCreated apply the title,
        // flags, background and size.
        return Dialog(this.activity!!)
    }

    /**
     *  写真がない場合に表示する
     */
    class NoFragment : BaseFragment() {

        /**
         * Shown in the container by onResume when no image was found, with back set to close the
         * dialog.
         */
        override fun onCreateView(
                inflater: LayoutInflater?,
                container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View {
            super.onCreateView(inflater, container, savedInstanceState)
            return inflater!!.inflate(R.layout.gallery_no_data, container, false)
        }

        companion object {
            /**
             * NoFragmentを返す。
             * new NoFragment()しても同じ結果にはなるが、companionに見える位置に記述しておく。
             */
            fun newInstance(): NoFragment {
                return NoFragment()
            }
        }
    }

    /**
     * ディレクトリ一覧を表示するFragment
     */
    class DirectoryFragment : GalleryBaseFragment() {
        /**
         * Page title shown in the toolbar from onStart.
         */
        private var pageTitle: String =  ""
        private var dataList: ArrayList<MediaData>? =  ArrayList()

        /**
         * Uses the imported top-level helpers, which take a Context, to load its own directory
         * list.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            this.pageTitle = this.resources.getString(R.string.gallery_default_page_title)
            val mediaList = getMediaContents(this.activity!!)
            this.dataList?.clear()
            this.dataList =  organizeMediaListToDirectory(mediaList)
        }

        override fun onCreateView(
                inflater: LayoutInflater?,
                container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View {
            super.onCreateView(inflater, container, savedInstanceState)
            val recyclerView: RecyclerView = this.getRecyclerView()
            val context =  this.activity!!

            recyclerView.setHasFixedSize(true)
            this.layoutManager =  LinearLayoutManager(context)
            recyclerView.layoutManager =  this.layoutManager

            // A tap sends "dir" with the tapped entry, and the dialog opens that directory as an
            // ImageFragment.
            recyclerView.adapter =
                GalleryActivity.DirectoryAdapter(
                        context,
                        this.dataList!!
                ) { position: Int ->
                    this.galleryFragmentListener?.onClickLitener("dir", this.dataList!![position])
                }

            // A 4 dp spacing converted to whole pixels. For example, density 2.625 gives 10.5,
            // which truncates to 10 px.
            val margin = (this.resources.displayMetrics.density * 4).toInt()
            recyclerView.addItemDecoration(GalleryActivity.CustomItemDecoration(margin))
            return recyclerView
        }

        override fun onStart() {
            super.onStart()
            // Sets the toolbar title each time the page becomes visible.
            galleryFragmentListener?.onChangePageTitle(this.pageTitle)
        }

        companion object {
            /**
             * DirectoryFragmentを返す。
             * new DirectoryFragment()しても同じ結果にはなるが、companionに見える位置に記述しておく。
             */
            fun newInstance(): DirectoryFragment {
                return DirectoryFragment()
            }
        }
    }

    /**
     * ImageFragment
     */
    class ImageFragment : GalleryBaseFragment() {
        /**
         * Holds date headers and images in display order; the span lookup and the adapter index
         * this same list.
         */
        private var pageTitle: String =  ""
        private var dataList: ArrayList<MediaData>? =  ArrayList()
        private var selectMode: String =  ""
        private var selectedDir: String =  ""

        override fun onCreateView(
                inflater: LayoutInflater?,
                container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View {
            super.onCreateView(inflater, container, savedInstanceState)
            val recyclerView: RecyclerView = this.getRecyclerView()
            val context: Context =  this.activity!!
            // The arguments come from setImageDataList; without them the grid stays empty.
            val args =  this.arguments

            // 選択したディレクトリの画像リストを取得する
            if (args != null) {
                // The title is the directory's last path segment and is used below to filter
                // images.
                this.pageTitle = args.getString("title")?.toString() ?: ""
                this.selectMode = args.getString("selectMode")?.toString() ?: ""
                this.selectedDir = args.getString("selectedDir")?.toString() ?: ""

                val mediaList: ArrayList<MediaData> =  getMediaContents(context, this.selectedDir)
                this.dataList?.clear()
                var rangeDate =  ""
                // Keeps images whose parent directory name equals the title. A "date_title" header
                // is inserted whenever the date differs from the previous one, so dates A, A, B
                // give header A, two images, header B, one image.
                for (data in mediaList) {
                    val dirName: String = File(data.filePath!!).name
                    if (dirName == this.pageTitle) {
                        // Headers assume images of the same date arrive together; a date that
                        // reappears later gets a second header.
                        if (rangeDate != data.takenDate) {
                            this.dataList!!.add(MediaData(0, "date_title",  takenDate = data.takenDate))
                            rangeDate = data.takenDate ?: ""
                        }
                        this.dataList!!.add(data)
                    }
                }
            }

            recyclerView.setHasFixedSize(true)
            // Four columns: headers span the full row, and each image takes one cell.
            this.layoutManager =  GridLayoutManager(context, 4)
            (this.layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when(dataList!![position].type) {
                        "date_title" -> 4
                        else -> 1
                    }
                }
            }
            recyclerView.layoutManager =  this.layoutManager

            val margin = (this.resources.displayMetrics.density * 4).toInt()
            recyclerView.addItemDecoration(GalleryActivity.CustomItemDecoration(margin))
            return recyclerView
        }

        /**
         * 画像アイテムを選択状態から除外する
         */
        fun removeItem(item: MediaData) {
            // Matches on path, so every entry for the same file is cleared.
            for (mediaData in this.dataList.orEmpty()) {
                if (mediaData.fileFullPath == item.fileFullPath) {
                    mediaData.selected = false
                }
            }
            // The adapter is notified only when the fragment's view exists; its adapter must be a GalleryAdapter.
            val recyclerView: RecyclerView = this.view as? RecyclerView ?: return
            (recyclerView.adapter as GalleryActivity.GalleryAdapter).notifiyRemove(item)
        }

        /**
         * 画像アイテムのチェックボックスの選択可能状態を変更する
         */
        fun changeCheckEnabled(enabled: Boolean) {
            // Does nothing before the view exists or before onStart has attached the adapter.
            val recyclerView: RecyclerView = this.view as? RecyclerView ?: return
            if (recyclerView.adapter != null) {
                (recyclerView.adapter as GalleryActivity.GalleryAdapter).notifiyEnabled(enabled)
            }
        }

        override fun onStart() {
            super.onStart()
            galleryFragmentListener?.onChangePageTitle(this.pageTitle)

            val context =  this.activity!!
            val recyclerView: RecyclerView = this.view as RecyclerView
            // A new adapter is attached on every start, after onCreateView has built dataList.
            recyclerView.adapter =
                    GalleryActivity.GalleryAdapter(context, this.dataList!!) { type: String, position: Int ->
                        when (type) {
                            "longclick" -> {
                                // A long press switches to selection mode. Paths already in the
                                // controller are checked again so that selections from other
                                // directories show, and the pressed image is then checked and
                                // added.
                                if (this.selectMode != "signle") {
                                    // 画像長押し状態でModeに切り替え
                                    // 選択状態の引継ぎ
                                    val adapter = recyclerView.adapter as GalleryActivity.GalleryAdapter
                                    val selectedData: ArrayList<MediaData> = GalleryActivity.SelectImageController.dataAll()
                                    for (data in selectedData) {
                                        adapter.imageCheck(data.fileFullPath)
                                    }
                                    adapter.notifyModeChange(true)
                                    adapter.imageCheck(this.dataList!![position].fileFullPath!!)
                                    GalleryActivity.SelectImageController.add(this.dataList!![position])
                                    galleryFragmentListener?.onChangeSelectMode(adapter.selectMode)
                                }
                            }
                            "click" -> {
                                galleryFragmentListener?.onClickLitener("image", this.dataList!![position])
                            }
                            "check" -> {
                                // Reads the flag the adapter set on the item and reports it, so
                                // the dialog can update the controller.
                                val isCheck = this.dataList!![position].selected
                                galleryFragmentListener?.onChangeCheckBoxState(isCheck, this.dataList!![position])
                            }
                        }
                    }
            // Forces a full redraw with the new adapter.
            recyclerView.adapter?.notifyDataSetChanged()
        }

        override fun onAttach(context: Context) {
            super.onAttach(context)
        }

        fun stopSelectMode() {
            // Leaves selection mode in the adapter and reports the new mode, so the dialog
            // restores the normal toolbar.
            val recyclerView: RecyclerView = this.view as RecyclerView
            val adapter = recyclerView.adapter as GalleryActivity.GalleryAdapter
            adapter.notifyModeChange(false)
            galleryFragmentListener?.onChangeSelectMode(adapter.selectMode)
        }

        override fun onDetach() {
            super.onDetach()
        }

        override fun onStop() {
            super.onStop()
            val recyclerView: RecyclerView = this.view as RecyclerView
            val adapter = recyclerView.adapter as GalleryActivity.GalleryAdapter
            // Clears the checks and observers held by the adapter; the controller's selection is
            // kept, and the next onStart re-checks it on a long press.
            adapter.imageUnCheck()
            adapter.clearObserver()
            // Resets the dialog to the normal toolbar when the page stops.
            galleryFragmentListener?.onChangeSelectMode(false)

        }

        companion object {
            /**
             * ImageFragment
             * new ImageFragment()しても同じ結果にはなるが、companionに見える位置に記述しておく。
             */
            fun newInstance(): ImageFragment {
                return ImageFragment()
            }
        }
    }

    /**
     * Base for the two list pages; the dialog writes the listener and scroll fields, and the
     * subclasses create the RecyclerView and layout manager.
     */
    open class GalleryBaseFragment : BaseFragment() {
        /**
         * Set by the dialog right after newInstance; events are dropped while it is null.
         */
        var galleryFragmentListener: GalleryFragmentListener? = null
        var layoutManager: RecyclerView.LayoutManager? = null
        var gridView: RecyclerView? = null
        var positionOffset: Int = 0
        var position: Int = 0

        // RecyclerViewを生成する
        fun getRecyclerView(): RecyclerView {
            // The page's whole view is this RecyclerView, sized to fill the container.
            val recyclerView = RecyclerView(this.activity!!)
            // 親のサイズに合わせる
            recyclerView.layoutParams =  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Kept so that setPosition can read the first child's top and the padding.
            this.gridView =  recyclerView
            return recyclerView
        }

        /**
         * The scroll is restored here, after onCreateView has set the layout manager. The cast
         * also accepts the grid's GridLayoutManager.
         */
        override fun onResume() {
            super.onResume()
            (this.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, positionOffset)
        }
    }
}
