/*
 * Handles taps on the detail screen's share button. For growsnapType 2 it only shows a message
 * dialog whose OK button does nothing. Otherwise it checks write permission for storage and opens
 * ShareSelectorDialog. The dialog's integer result picks the next step: hand the fragment's
 * targetFileName to a system chooser, or copy the file that saveShareFile reports into a growsnap
 * folder under the public Pictures directory. Each outcome is reported by a toast shown inside a
 * fragment.launchUI block.
 */
package jp.co.welvelix.growsnap

import android.Manifest
import android.os.Environment
import android.view.View
import android.widget.Toast
import com.appsflyer.AppsFlyerLib
import java.io.File
import java.util.Date
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
import jp.co.welvelix.growsnap.common.checkPermissionReadWriteExternalStorage
import jp.co.welvelix.growsnap.common.getImageFIleType
import jp.co.welvelix.growsnap.common.saveShareFile
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.common.startChooser
import jp.co.welvelix.growsnap.component.ShareSelectorDialog
import jp.co.welvelix.growsnap.utils.launchUI

/**
 * シェアボタン押下時のリスナ<br />
 */
internal class ShareButtonClickListener(val fragment: GrowsnapDetailFragment) :
        View.OnClickListener {
    override fun onClick(v: View?) {
        // The event is logged before any branch, so a tap is counted even when the warning dialog
        // appears or permission is missing.
        AppsFlyerLib.getInstance().trackEvent(fragment.context, "tap_gs_detail_share", null)
        val growsnapType = fragment.growsnapType
        if (growsnapType == 2) {
            // 年賀状モードの場合は警告を表示する
            showDialog(
                    fragment.requireContext(),
                    null,
                    fragment.resources.getString(R.string.growsnap_detail_warn_nenga_share),
                    fragment.resources.getString(R.string.child_edit_back_confirm_dialog_ok),
                    ShareButtonNoOpClickListener
            )
        } else {
            val context = fragment.requireContext()
            val ret = checkPermissionReadWriteExternalStorage(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
            // When the check returns false, this listener shows no dialog and does nothing more.
            if (ret) {
                // ダイアログ表示
                val dialog = context.let {
                    ShareSelectorDialog(it)
                }
                dialog.setCallback { result ->
                    when (result) {
                        1 -> {
                            // 画像共有
                            startChooser(fragment.requireContext(), fragment.targetFileName!!) { isInstall ->
                                if (isInstall == null || isInstall == false) {
                                    val c = fragment.context
                                    fragment.launchUI {
                                        Toast.makeText(c, fragment.resources.getString(R.string.share_selector_dialog_not_installed_app), Toast.LENGTH_LONG).show()
                                    }
                                }
                            }
                        }
                        0 -> {
                            // 画像保存(ストレージのPicturesに保存)
                            saveShareFile(fragment.targetFileName!!) { src ->
                                // A thumbnail that could not be fetched is a failed save.
                                if (src == null) {
                                    val c = fragment.context
                                    fragment.launchUI { Toast.makeText(c, fragment.getString(R.string.share_selector_dialog_saved_image_error), Toast.LENGTH_LONG).show() }
                                    return@saveShareFile
                                }

                                // 保存場所
                                val dirPath =
                                        Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_PICTURES + "/growsnap/Growsnap"
                                // The result of mkdirs is not checked; if the folder cannot be
                                // made, copyTo throws below and the save is reported as failed.
                                val dir = File(dirPath)
                                if (!dir.exists()) {
                                    dir.mkdirs()
                                }
                                val srcFile = File(src)
                                // 画像の種類
                                val imageFileType = getImageFIleType(srcFile)
                                // The name is the current time in milliseconds plus the detected
                                // type, e.g. 1234567890123 with type png gives 1234567890123.png.
                                // Two saves in the same millisecond share a name, and copyTo with
                                // overwrite true replaces the first file.
                                val fileName = Date().time.toString() + "." + imageFileType
                                val file = File(dir.path, fileName)

                                // The flag is cleared only when the copy or the media-scan notice
                                // throws; the exception message is logged first.
                                var result = true
                                try {
                                    srcFile.copyTo(file, true)
                                    // 保存を通知
                                    fragment.notifiyMediaScan(file)
                                } catch (e: Exception) {
                                    Log.log(e.message)
                                    result = false
                                }
                                val c = fragment.context
                                // Exactly one toast reports each save attempt that got a source
                                // path.
                                fragment.launchUI {
                                    if (result) {
                                        // 完了を伝える
                                        Toast.makeText(c, fragment.getString(R.string.share_selector_dialog_saved_image), Toast.LENGTH_LONG).show()
                                    } else {
                                        // エラーを伝える
                                        Toast.makeText(c, fragment.getString(R.string.share_selector_dialog_saved_image_error), Toast.LENGTH_LONG).show()
                                    }
                                }
                            }
                        }
                    }
                }
                // The callback is attached before the dialog is shown, so it is in place before
                // the user can choose.
                dialog.show()
            }
        }
    }
}
