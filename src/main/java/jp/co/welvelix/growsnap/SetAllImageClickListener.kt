/*
 * Opens a GalleryPickupView preview for the image at index in the SelectedImageView's list and, on
 * OK, removes that image from the selection. The isPickupShow flag on the view stops a second
 * preview from opening while one is showing, and the close callback clears it.
 */
package jp.co.welvelix.growsnap

import android.view.View

import jp.co.welvelix.growsnap.component.GalleryPickupView

class SetAllImageClickListener(val li: GalleryActivity.SelectedImageView, val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val vPickupSingle = GalleryPickupView(li.context)
        vPickupSingle.setHandler(object : GalleryPickupView.ButtonClickListener {
            override fun onCloseListener() {
                li.isPickupShow = false
            }

            override fun onClickListener(type: GalleryPickupView.ClickType, data: Any?) {
                vPickupSingle.dismiss()
                if (type == GalleryPickupView.ClickType.OK) {
                    // The match is by fileFullPath, and findLast removes only the last match if
                    // the same path was selected more than once; no match removes nothing.
                    val tmpData = GalleryActivity.SelectImageController
                            .dataAll()
                            .findLast { d ->
                                d.fileFullPath == (data as GalleryActivity.MediaData).fileFullPath
                            }

                    tmpData?.let {
                        GalleryActivity.SelectImageController.remove(it)
                    }
                }
            }
        })

        // The handler is built on every click, but the preview is shown only when none is already
        // open.
        if (!li.isPickupShow) {
            li.isPickupShow = true
            vPickupSingle.modeSelectedViewMode()
            vPickupSingle.show(li.listController!!.imageData[index].fileFullPath!!, li.listController!!.imageData[index], true)
        }
    }
}
