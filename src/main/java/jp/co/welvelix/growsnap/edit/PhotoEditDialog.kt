/*
 * Shows a full-screen dialog for editing the photo inside one template mask. A PhotoEditView does
 * the editing, a row of up to six thumbnails swaps in another mask's image, a gallery button
 * replaces the image, and a RotateSeekBar sets the rotation. Each of these actions first calls
 * commit() on the edit view so pending edits are stored before the mask changes. Afterwards,
 * updateThumbnailImageSelection and updateEditor bring the thumbnails and the seek bar back in
 * line with the mask. The dismiss listener set in show calls applyToMask, so the editing context
 * redraws once the dialog closes.
 */
package jp.co.welvelix.growsnap.edit

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TableRow

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.checkFileFlg
import jp.co.welvelix.growsnap.common.createGsFlg
import jp.co.welvelix.growsnap.common.getImageData
import jp.co.welvelix.growsnap.component.GallerySelectDialog
import jp.co.welvelix.growsnap.component.GlobalProgress

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PhotoEditDialog(val activity: Activity, val editingContext: EditingContext, val mask: Mask): Dialog(activity) {
    companion object {
        /**
         * Creating the dialog through show is what attaches the redraw-on-dismiss listener;
         * constructing it directly skips that.
         */
        fun show(context: Activity, editingContext: EditingContext, mask: Mask) {
            val dialog = PhotoEditDialog(context, editingContext, mask)
            dialog.setOnDismissListener {
                dialog.applyToMask()
            }
            dialog.show()
        }
    }

    /**
     * The thumbnail whose image is the same object as the mask's cached image, set by
     * updateThumbnailImageSelection; when it is null, a gallery replacement updates no thumbnail.
     */
    var selectedImageView: IndicatorImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView adds content, so this runs
        // before the layout is inflated.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

        //ウィンドウの背景を透明にする
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        //ウィンドウの設定を行う
        val params = window!!.getAttributes()
        val rect = Rect()
        window?.decorView?.getWindowVisibleDisplayFrame(rect)
        // Looks up the platform status bar height by resource name; the dialog height becomes the
        // visible frame bottom minus it, e.g. bottom 2000 and status bar 80 gives 1920 px.
        val rid = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        val statusBarHeight = context.getResources().getDimensionPixelSize(rid)
        params.width = rect.right - rect.left
        params.height = rect.bottom - statusBarHeight

        //表示位置設定
        window?.setGravity(Gravity.TOP)

        // Reassigning attributes is what applies the width and height changed on params.
        window!!.attributes = params

        // アニメーション設定
        window?.attributes?.windowAnimations = R.style.EditorTextInputTheme

        setContentView(R.layout.growsnap_editor_photo_edit)

        findViewById<Button>(R.id.editorEditPhotoFinish).setOnClickListener {
            findViewById<PhotoEditView>(R.id.editorEditPhotoView).commit()
            dismiss()
        }

        // Thumbnail slot i pairs with the i-th Mask layer of the template; a slot with no mask or
        // no cached image is hidden, and the others swap images on tap unless already selected.
        val thumbnailImageViews = getThumbnailImageViews()
        val templateMasks = editingContext.template.layers.filterIsInstance(Mask::class.java).toList()
        var imageCount = 0
        for (i in 0 until thumbnailImageViews.size) {
            val thumbnailImageView = thumbnailImageViews[i]
            val mask = templateMasks.getOrNull(i)
            val image = if (mask != null) editingContext.template.imageCache[mask.file]  else null
            if (image == null) {
                thumbnailImageView.visibility = View.GONE
            } else {
                thumbnailImageView.setOnClickListener {
                    if (!thumbnailImageView.isSelected) {
                        findViewById<PhotoEditView>(R.id.editorEditPhotoView).commit()
                        swapImage(thumbnailImageView.image as Image)
                    }
                }
                imageCount++
            }
            thumbnailImageView.setImage(image)
        }
        // Splits the number of hidden slots evenly between the left and right spacers to centre
        // the visible thumbnails, e.g. 6 slots and 4 images give each spacer weight 1.0.
        val spaceWeight = (thumbnailImageViews.size.toFloat() - imageCount) / 2

        findViewById<View>(R.id.editorEditPhotoIndicatorImageSpacerLeft).run {
            val params = layoutParams as TableRow.LayoutParams
            params.weight = spaceWeight
            layoutParams = params
        }
        findViewById<View>(R.id.editorEditPhotoIndicatorImageSpacerRight).run {
            val params = layoutParams as TableRow.LayoutParams
            params.weight = spaceWeight
            layoutParams = params
        }

        updateThumbnailImageSelection()

        findViewById<Button>(R.id.editorEditPhotoSelectFromGallery).setOnClickListener {
            selectImage()
        }

        // テンプレートの回転の値をセットする
        findViewById<RotateSeekBar>(R.id.editorEditPhotoRotate).imageRotation = mask.photo!!.rotate
        // Rotation changes commit pending edits first, then rotate the edit view to the bar's
        // value and resync the bar from mask.photo.
        findViewById<RotateSeekBar>(R.id.editorEditPhotoRotate).onChangeListener = {
            findViewById<PhotoEditView>(R.id.editorEditPhotoView).commit()
            findViewById<PhotoEditView>(R.id.editorEditPhotoView).rotateTo(findViewById<RotateSeekBar>(R.id.editorEditPhotoRotate).imageRotation)
            updateEditor()
        }

        // The edit view is initialised only after all listeners and thumbnails are set up.
        findViewById<PhotoEditView>(R.id.editorEditPhotoView).init(editingContext, mask)
    }

    /**
     * Prevents a second gallery dialog while one is open; the callback clears it as soon as the
     * gallery closes, before the result is checked.
     */
    var selectDialogShwon = false
    private fun selectImage() {
        if (selectDialogShwon) {
            return
        }
        selectDialogShwon = true
        findViewById<PhotoEditView>(R.id.editorEditPhotoView).commit()
        editingContext.track("cameraroll")

        GallerySelectDialog().callbackOnClose(true).showDialog(activity.fragmentManager, "signle") { selectedList ->
            selectDialogShwon = false
            // Only a selection of exactly one item goes on; null or any other count returns
            // without changing the mask.
            if (selectedList == null) {
                return@showDialog
            }
            if (selectedList?.size != 1) {
                return@showDialog
            }
            val uri: String = selectedList!![0]
            val progress = GlobalProgress(context)
            progress.show()
            // createGsFlg is raised, then checkFileFlg is polled every 5000 ms until it clears
            // before the image is loaded into cacheDir; createGsFlg is lowered on both the success
            // and the exception path, and an exception only dismisses the progress.
            GlobalScope.async {
                try {
                    createGsFlg = true
                    while (checkFileFlg) {
                        delay(5000)
                    }
                    val fileData = getImageData(uri, activity.cacheDir, false, "editor")
                    createGsFlg = false

                    // The value from addFileForImageReplace is handed to mask.replace together
                    // with the new file.
                    val move = editingContext.addFileForImageReplace(fileData.file!!, true, uri)
                    mask.replace(fileData.file!!, move)

                    // View updates run on the main dispatcher; the thumbnail gets the new cached
                    // image before the selection is recomputed, so it still matches mask.file.
                    GlobalScope.launch(Dispatchers.Main) {
                        selectedImageView?.setImage(editingContext.template.imageCache[fileData.file!!])
                        updateThumbnailImageSelection()
                        updateEditor()
                        progress.dismiss()
                    }
                } catch (e: Exception) {
                    createGsFlg = false
                    GlobalScope.launch(Dispatchers.Main) {
                        progress.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Compares by reference, so only a Mask layer other than this one whose cached image is the
     * very object shown in the tapped thumbnail is swapped with the mask.
     */
    private fun swapImage(selectedImage: Image) {
        for (layer in editingContext.template.layers) {
            if (layer !is Mask) {
                continue
            }
            val swap = editingContext.template.imageCache[layer.file]
            if (swap != null && swap === selectedImage && layer !== mask) {
                mask.swap(layer)
            }
        }
        updateThumbnailImageSelection()
        updateEditor()
    }

    /**
     * Slot order 0 to 5 is the order matched against the template's Mask layers in onCreate.
     */
    private fun getThumbnailImageViews(): Array<IndicatorImageView> {
        return arrayOf(
            findViewById<IndicatorImageView>(R.id.editorEditPhotoIndicatorImage0),
            findViewById<IndicatorImageView>(R.id.editorEditPhotoIndicatorImage1),
            findViewById<IndicatorImageView>(R.id.editorEditPhotoIndicatorImage2),
            findViewById<IndicatorImageView>(R.id.editorEditPhotoIndicatorImage3),
            findViewById<IndicatorImageView>(R.id.editorEditPhotoIndicatorImage4),
            findViewById<IndicatorImageView>(R.id.editorEditPhotoIndicatorImage5)
        )
    }

    internal fun updateThumbnailImageSelection(): Unit {
        val image = editingContext.template.imageCache[mask.file]
        selectedImageView = null
        getThumbnailImageViews().forEach {
            // Selection uses reference equality with the image cached for mask.file.
            it.isSelected = it.image === image
            if (it.image === image) {
                selectedImageView = it
            }
            it.update()
        }
    }

    internal fun updateEditor(): Unit {
        // テンプレートの回転の値をセットする
        findViewById<PhotoEditView>(R.id.editorEditPhotoView).invalidate()
        findViewById<RotateSeekBar>(R.id.editorEditPhotoRotate).imageRotation = mask.photo!!.rotate
        findViewById<RotateSeekBar>(R.id.editorEditPhotoRotate).invalidate()
    }

    /**
     * Only redraws; edits were already committed by the finish button or an earlier action.
     */
    internal fun applyToMask(): Unit {
        editingContext.redraw()
    }
}
