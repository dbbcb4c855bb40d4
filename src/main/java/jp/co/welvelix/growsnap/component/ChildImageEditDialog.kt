/*
 * A full-screen dialog lets the user pick one gallery photo, rotate it with a seek bar and adjust
 * it in a photo view. On creation it either opens the gallery picker, when no originImage is set,
 * or decodes the existing file into the photo view. The caller's originImageResolver turns the
 * picked URI string into a File. Seek bar start, change and stop events drive the photo view's
 * commit, rotate and stopRotate. On dismissal the photo view commits, the change flags are cleared
 * unless the finish button was pressed, and the callback runs.
 */
package jp.co.welvelix.growsnap.component

import android.app.Activity
import android.app.Dialog
import android.graphics.BitmapFactory
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.Button

import java.io.File

import jp.co.welvelix.growsnap.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ChildImageEditDialog(val activity: Activity) : Dialog(activity) {

    companion object {
        const val CLIP_WIDTH = 616
        const val CLIP_HEIGHT = 616
        const val IMAGE_MAX_SIZE = 1232
    }

    /**
     * Set to true only by the finish button. If it is still false at dismissal, the dismiss
     * listener clears both change flags, so closing any other way reports no change.
     */
    var finished: Boolean = false

    var clipInfo: ChildImageClipInfo? = null
    var clipInfoChanged: Boolean = false

    var callback: (()->Unit)? = null
    var originImage: File? = null
    /**
     * Receives the picked URI string and must call back with a File or null. A null result keeps
     * whatever originImage was already set.
     */
    var originImageResolver: ((uriString:String, callback: (file:File?)->Unit) -> Unit)? = null
    var originImageChaged: Boolean = false

    /**
     * Prevents a second gallery picker from opening while one is showing, for example when the
     * gallery button is tapped during the automatic open from onCreate.
     */
    var selectDialogShwon = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val params = window!!.attributes

        val rect = Rect()
        window?.decorView?.getWindowVisibleDisplayFrame(rect)
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
        // Width comes from the visible frame, and height is its bottom edge minus the status bar.
        // For example, a frame from 0 to 1080 with bottom 1920 and a 63px status bar gives 1080 by
        // 1857.
        val width = rect.right - rect.left
        val height = rect.bottom - statusBarHeight

        params.width = width
        params.height = height

        window?.setGravity(Gravity.TOP)
        // Assigning the attributes back is what makes the window apply the new width, height and
        // top gravity.
        window!!.attributes = params

        window?.attributes?.windowAnimations = R.style.EditorTextInputTheme

        setContentView(R.layout.dialog_child_image_edit)

        findViewById<ChildImageEditDialogPhotoAdjustView>(R.id.childImageEditPhotoView).apply {
            dialog = this@ChildImageEditDialog
        }

        findViewById<Button>(R.id.childImageEditPhotoFinish).apply {
            setOnClickListener {
                finished = true
                dismiss()
            }
        }

        findViewById<Button>(R.id.childImagePhotoSelectFromGallery).apply {
            setOnClickListener {
                selectImage()
            }
        }

        // Without a preset file the picker opens at once. Otherwise the file is decoded and
        // nothing is called when it finishes.
        val originImage = this.originImage
        if (originImage == null) {
            selectImage()
        } else {
            decodeBitmap(null)
        }

        // A saved rotation is copied into the seek bar before the listeners below are attached.
        clipInfo?.also {
            findViewById<ChildImageEditDialogRotateSeekBar>(R.id.childImageEditPhotoRotate).apply {
                imageRotation = it.rotation.toDouble()
            }
        }

        // The listeners look up views on the dialog, not on the seek bar
        findViewById<ChildImageEditDialogRotateSeekBar>(R.id.childImageEditPhotoRotate).apply {
            // On each change, the seek bar's current imageRotation is read and passed to the photo
            // view as a Float.
            onChangeListener = {
                this@ChildImageEditDialog.findViewById<ChildImageEditDialogPhotoAdjustView>(R.id.childImageEditPhotoView).apply {
                    rotate(this@ChildImageEditDialog.findViewById<ChildImageEditDialogRotateSeekBar>(R.id.childImageEditPhotoRotate).imageRotation.toFloat())
                }
            }
        }
        findViewById<ChildImageEditDialogRotateSeekBar>(R.id.childImageEditPhotoRotate).apply {
            onStopListener = {
                this@ChildImageEditDialog.findViewById<ChildImageEditDialogPhotoAdjustView>(R.id.childImageEditPhotoView).apply {
                    stopRotate()
                }
            }
        }
        findViewById<ChildImageEditDialogRotateSeekBar>(R.id.childImageEditPhotoRotate).apply {
            // When a drag starts, the photo view commits its current state before rotation begins.
            onStartListener = {
                this@ChildImageEditDialog.findViewById<ChildImageEditDialogPhotoAdjustView>(R.id.childImageEditPhotoView).apply {
                    commit()
                }
            }
        }

        // The photo view commits first, so its state is saved whether or not the user finished.
        // The callback runs in both cases.
        setOnDismissListener {
            findViewById<ChildImageEditDialogPhotoAdjustView>(R.id.childImageEditPhotoView).apply {
                commit()
            }
            if (!finished) {
                this.clipInfoChanged = false
                this.originImageChaged = false
            }
            callback?.invoke()
        }
    }

    /**
     * Relies on the content view set in onCreate, so it must be called after the dialog has been
     * created.
     */
    fun clip(): Bitmap {
        return findViewById<ChildImageEditDialogPhotoAdjustView>(R.id.childImageEditPhotoView).clip()
    }

    /**
     * With no file, only uiCallback is posted to the main thread. Otherwise the file is decoded
     * off the main thread into the photo view's image, then the view is invalidated and uiCallback
     * runs on the main thread.
     */
    internal fun decodeBitmap(uiCallback: (()->Unit)?) {
        val originImage = this.originImage
        if (originImage == null) {
            GlobalScope.launch(Dispatchers.Main) {
                uiCallback?.invoke()
            }
        } else {
            GlobalScope.async {
                findViewById<ChildImageEditDialogPhotoAdjustView>(R.id.childImageEditPhotoView).apply {
                    image = BitmapFactory.decodeFile(originImage.canonicalPath)
                }
                GlobalScope.launch(Dispatchers.Main) {
                    findViewById<ChildImageEditDialogPhotoAdjustView>(R.id.childImageEditPhotoView).apply {
                        invalidate()
                    }
                    uiCallback?.invoke()
                }
            }
        }
    }

    private fun selectImage() {
        if (selectDialogShwon) {
            return
        }

        selectDialogShwon = true
        GallerySelectDialog().callbackOnClose(true).showDialog(activity.fragmentManager, "signle", { uriStringArr->
            selectDialogShwon = false
            // If the picker is cancelled or returns anything other than exactly one item, the
            // dialog closes only when no image has ever been loaded. Otherwise the current image
            // stays.
            if (uriStringArr == null || uriStringArr.size != 1) {
                // 選択しなかった場合
                if (this.originImage == null) {
                    dismiss()
                }
            } else {
                // The progress indicator stays up until decoding completes or the dialog is
                // dismissed.
                val globalProgress = GlobalProgress(this.activity).also { it.show() }

                originImageResolver?.invoke(uriStringArr[0], {file-> run {
                    if (file != null) {
                        originImage = file
                        originImageChaged = true
                    }

                    // If the resolver returns null but an earlier file exists, that earlier file
                    // is decoded again with rotation and clipInfo reset.
                    val originImage = this.originImage
                    if (originImage == null) {
                        GlobalScope.launch(Dispatchers.Main) {
                            globalProgress.dismiss()
                            dismiss()
                        }
                    } else {
                        // The image, rotation and clipInfo are cleared before decoding, so
                        // settings from the old photo are not applied to the new one.
                        findViewById<ChildImageEditDialogPhotoAdjustView>(R.id.childImageEditPhotoView).apply {
                            image = null
                        }
                        findViewById<ChildImageEditDialogRotateSeekBar>(R.id.childImageEditPhotoRotate).apply {
                            imageRotation = 0.0
                        }
                        this.clipInfo = null
                        decodeBitmap{
                            globalProgress.dismiss()
                        }
                    }
                }})
            }
        })
    }
}
