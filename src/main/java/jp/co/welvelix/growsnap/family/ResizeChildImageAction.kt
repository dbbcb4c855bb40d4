/*
 * Resizes the image at a given path in the background through the activity's async helper and
 * passes the resulting file, or null, to the callback.
 */
package jp.co.welvelix.growsnap.family

import java.io.File
import jp.co.welvelix.growsnap.async

/**
 * 画像リサイズ処理をまとめたクラス
 */
class ResizeChildImageAction (
        val activity: FamilyEditV2Activity,
        val workDir: File)
    : (String, (File?) -> Unit) -> Unit {

    override fun invoke(path: String, resolved: (File?) -> Unit) {

        activity.async {

            // Every call writes to the same fixed file in workDir, so a later resize overwrites an
            // earlier result.
            val outputFile = File(workDir, "temp_resize_image")
            try {
                activity.resizeChildImage(
                        File(path),
                        outputFile,
                        1232)
                resolved(outputFile)
            } catch (e: Exception) {
                // Any exception from the resize is reported to the caller as null instead of
                // propagating.
                resolved(null)
            }

        }
    }

}
