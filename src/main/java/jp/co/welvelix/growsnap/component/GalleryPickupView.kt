/*
 * A full-screen dialog that shows one image file, scaled down to the image view's size and drawn
 * through the matrix returned by getMatrix. It has a close button and an optional OK button. Both
 * taps are forwarded to the registered ButtonClickListener together with the data passed to show,
 * and the dialog does not close itself on either tap, so that is left to the listener. dismiss()
 * clears that data and notifies onCloseListener. modeSelectedViewMode has to be called before the
 * first show, because initView reads viewMode once from onCreate.
 */
package jp.co.welvelix.growsnap.component

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.getMatrix

/**
 * ExcludeListに追加する写真を選択するDialog
 */
class GalleryPickupView(context: Context) : Dialog(context) {

    /**
     * onClickListener gets the tapped button's ClickType plus the data given to show, or null if
     * none was given.
     */
    interface ButtonClickListener{
        fun onClickListener(type: ClickType, data:Any?)
        fun onCloseListener()
    }
    private var handler:ButtonClickListener? = null

    fun setHandler(handler: ButtonClickListener) {
        this.handler = handler
    }

    enum class ClickType(val value:Int){
        OK(1),
        CLOSE(2)
    }

    /**
     * 0 keeps the layout's OK label; 1 switches it to the exclude label.
     */
    private var viewMode:Int = 0
    private var tempData: Any? = null

    fun modeSelectedViewMode(){
        viewMode = 1
    }

    fun show(path:String, buttonEnable:Boolean = true) {
        // super.show() runs onCreate the first time, so the views that setImage looks up exist
        // before it runs.
        super.show()
        setImage(path, buttonEnable)
    }

    fun show(path: String, data:Any, buttonEnable: Boolean = true){
        super.show()
        // Kept until dismiss() and passed to the listener on each button tap.
        tempData = data
        setImage(path, buttonEnable)
    }

    /**
     * Every dismiss, including the one after a failed decode in setImage, reports onCloseListener.
     */
    override fun dismiss() {
        this.tempData = null
        handler?.onCloseListener()
        super.dismiss()
    }

    private fun setImage(path: String, buttonEnable:Boolean = true) {
        // buttonEnable false removes the OK button from the layout with GONE, not just hiding it.
        findViewById<TextView>(R.id.galleryPickupOkButton).visibility = if(buttonEnable){
            View.VISIBLE
        }else{
            View.GONE
        }
        val imageView = findViewById<ImageView>(R.id.galleryPickupImageView)
        val image = BitmapFactory.Options()
        // 画像本体を読み込まず、画像のサイズ情報だけを取得して、対象サイズを算出
        image.inJustDecodeBounds = true
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // loaded.
        BitmapFactory.decodeFile(path, image)
        // The sample size is the longer side divided by the view's matching side, rounded. For
        // example, a 4000x3000 image in a 1000-wide view gives 4, decoding about 1000x750. Square
        // images and images smaller than the view are decoded at full size.
        if (image.outHeight > image.outWidth) {
            if (imageView == null) throw NullPointerException()
            if (image.outHeight > imageView.height) {
                image.inSampleSize = Math.round(image.outHeight.toDouble() / imageView.height).toInt()
            }
        } else if (image.outWidth > image.outHeight) {
            if (imageView == null) throw NullPointerException()
            if (image.outWidth > imageView.width) image.inSampleSize = Math.round(image.outWidth.toDouble() / imageView.width).toInt()
        }
        image.inJustDecodeBounds = false // 本体読み込み

        val matrix = getMatrix(path)
        // A null result means the file could not be decoded, and the dialog is then dismissed
        // instead of showing anything.
        val bm = BitmapFactory.decodeFile(path, image)
        if (bm == null) {
            this.dismiss()
        } else {
            // 回転情報を加える
            imageView?.setImageBitmap(Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true))
        }
    }

    @SuppressLint("SetTextI18n")
    fun initView(){
        // Runs once from onCreate, so a mode change after the first show is not reflected.
        if (viewMode == 1){
            findViewById<TextView>(R.id.galleryPickupOkButton).text = context.resources.getString(R.string.gallery_pickup_exclude_label)
        }
        findViewById<ImageButton>(R.id.galleryPickupCloseButton).setOnClickListener {
            handler?.onClickListener(ClickType.CLOSE, tempData)
        }
        findViewById<TextView>(R.id.galleryPickupOkButton).setOnClickListener {
            handler?.onClickListener(ClickType.OK, tempData)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // set dialog
        val lp = window!!.attributes
        // このDialogが、statusBarに
        val rect = Rect()
        window?.decorView?.getWindowVisibleDisplayFrame(rect)
        // statusBarの高さ
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = context.resources.getDimensionPixelSize(resId)
        // Same sizing as the measurements dialog: frame width, and frame bottom minus the status
        // bar height.
        rect.right -= rect.left
        rect.bottom -= statusBarHeight
        lp.width = rect.right // set dialog width
        lp.height = rect.bottom // set dialog height
        window!!.attributes = lp
        window?.attributes?.windowAnimations = R.style.GalleryPickupDialogTheme
        setContentView(R.layout.gallery_pickup_view)
        initView()
    }
}
