/*
 * Prepares the photo edit dialog's source image and crop settings, then shows the dialog once. The
 * source is chosen in this order: a path the activity already holds, a saved ".origin" copy of the
 * tag photo, or the tag photo itself resized into the work directory. Photos whose names do not
 * start with "c_" are dropped, and tagPhoto is cleared. Crop info comes from the activity's cached
 * value or, if none is cached, from getImageJson for the tag photo.
 */
package jp.co.welvelix.growsnap.family

import java.io.File
import jp.co.welvelix.growsnap.launchUI
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.component.ChildImageEditDialog

/**
 * 画像編集ダイアログに元画像と切り抜き情報を設定し、ダイアログを表示する
 */
internal suspend fun loadAdjustPhotoState(activity: FamilyEditV2Activity, dialog: ChildImageEditDialog, workDir: File) {

    // 画像の読み込み準備

    if (activity.originFilePath != null) {
        dialog.originImage = File(activity.originFilePath)
    } else if (activity.tagPhoto != null) {

        // 保存済みの編集前画像から復元
        val thumbOriginFile = getFile("child_thumb", activity.tagPhoto + ".origin")
        val tempImageFile = File(workDir, "temp_image")

        if (thumbOriginFile != null) {

            // When a saved origin copy exists, only "c_" names reuse it. Any other name also
            // clears tagPhoto, so AdjustPhotoAction will create a new upload name unless one is
            // already set.
            if (activity.tagPhoto!!.startsWith("c_")) {
                dialog.originImage = thumbOriginFile
            } else {
                // c_で始まらない画像は元画像として使わない
                dialog.originImage = null
                activity.tagPhoto = null
            }

        } else {

            val originalFile = getFile("child_thumb", activity.tagPhoto.toString())

            if (activity.tagPhoto!!.startsWith("c_")) {
                try {

                    // 新規写真はリサイズして読み込み
                    activity.resizeChildImage(originalFile!!, tempImageFile, 1232)
                    dialog.originImage = tempImageFile

                } catch (e: Exception) {
                    dialog.originImage = null
                }

            } else {

                // c_で始まらない画像は元画像として使わない
                dialog.originImage = null
                activity.tagPhoto = null

            }
        }
    }

    // This runs after tagPhoto may have been cleared above, so a dropped photo is looked up with
    // null.
    val clipInfo = activity.clipInfo
            ?: activity.getImageJson(activity.tagPhoto)

    dialog.clipInfo = clipInfo
    activity.showGlobalProgress(false)
    // The flag keeps the dialog from being shown twice; AdjustPhotoAction clears it when the edit
    // is applied.
    if (!activity.isShowPhotoDialog) {
        activity.isShowPhotoDialog = true
        launchUI(activity) { dialog.show() }
    }
}
