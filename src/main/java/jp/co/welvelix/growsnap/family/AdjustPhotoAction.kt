/*
 * Applies the photo edit dialog's result back to the family edit activity when it is invoked as a
 * no-argument callback. It first picks the upload file name on the calling thread. A launched
 * coroutine then saves a cropped JPEG thumbnail, swaps the mask image on the UI side, and saves
 * the unedited source image under the upload name plus ".origin". The activity's uploadFileName is
 * set before the coroutine starts because the origin save reads it.
 */
package jp.co.welvelix.growsnap.family

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import jp.co.welvelix.growsnap.launch
import jp.co.welvelix.growsnap.launchUI
import jp.co.welvelix.growsnap.common.saveFile
import jp.co.welvelix.growsnap.component.ChildImageEditDialog

/**
 * 写真編集ダイアログでの編集結果を反映する処理をまとめたクラス
 */
class AdjustPhotoAction(
        val activity: FamilyEditV2Activity,
        val dialog: ChildImageEditDialog,
        val workDir: File)
    :() -> Unit  {

    override fun invoke() {

        activity.isShowPhotoDialog = false

        // アップロードするファイル名を決定する。
        // 元画像が変更された場合は新しいファイル名を付ける。

        var newUploadFileName = activity.tagPhoto

        // An upload name that is already chosen is kept. Otherwise a new timestamped name is made
        // when there is no tag photo or the source image was replaced, for example "c_" plus the
        // current epoch milliseconds plus ".jpg".
        if (activity.uploadFileName != null) {
            newUploadFileName = activity.uploadFileName
        } else if(newUploadFileName == null || dialog.originImageChaged) {
            newUploadFileName = "c_" + Date().time + ".jpg"
        }

        activity.uploadFileName = newUploadFileName


        activity.launch {

            if(dialog.clipInfoChanged) {
                activity.clipInfo = dialog.clipInfo

                // 切り抜いたサムネイル画像の保存
                val bitmap = dialog.clip()
                val thumbSavePath = File(workDir, "child_thumb.jpg")
                val output = FileOutputStream(thumbSavePath)
                // use closes the stream even if compress throws; 90 is the JPEG quality on a 0 to
                // 100 scale.
                output.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }

                // 所持アイコン画像を置き換え
                launchUI(activity) {
                    // This is set on the UI side only after the thumbnail file has been fully
                    // written and closed, so the mask is updated from a finished file.
                    activity.tagMaskPath = thumbSavePath.path
                    activity.setChildMaskImage()
                }
            }

            // 編集前画像の保存
            if (dialog.originImageChaged) {
                dialog.originImage?.let {
                    activity.originFilePath = it.path
                    // The file is stored in the "child_thumb" group as the upload name plus
                    // ".origin", which is the same key loadAdjustPhotoState looks up later with
                    // tagPhoto plus ".origin".
                    saveFile(it.path, "child_thumb", activity.uploadFileName + ".origin", true)
                }
            }

        }

    }
}
