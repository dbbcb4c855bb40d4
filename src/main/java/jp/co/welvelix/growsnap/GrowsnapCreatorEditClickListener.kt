/*
 * Handles the creator screen's edit action by first copying the thumbnail and the saved state from
 * the gs_creator cache folder to temp files, then marking the theme selector as the origin. An
 * existing diary is loaded from the local database and opened in GrowsnapEditorActivity. A new one
 * is registered with save_flg 0, and GrowsnapRegisterResultCallback handles the result.
 */
package jp.co.welvelix.growsnap

import android.view.View
import android.widget.Toast
import java.io.File
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import jp.co.welvelix.growsnap.utils.appComponent

class GrowsnapCreatorEditClickListener(private val activity: GrowsnapCreatorActivity) : View.OnClickListener {

    override fun onClick(v: View) {

        activity.track("edit")
        activity.showGlobalProgress(true)

        // サムネイル一時保存
        val tempPath = activity.cacheDir.path + "/gs_creator"
        val bitmapSrcFilePath = File(tempPath, "gs_thumb.jpg")
        val bitmapDestFilePath = File(activity.cacheDir.path + "/gs_thumb_temp.jpg")
        // Kotlin's copyTo without overwrite throws if the target exists, so an old temp file is
        // removed first; a missing source also throws.
        if (bitmapDestFilePath.exists()) {
            bitmapDestFilePath.delete()
        }
        bitmapSrcFilePath.copyTo(bitmapDestFilePath)

        // generalState一時保存
        val saveStateSrcFilePath = File(tempPath, "saveState.dat")
        val saveStateDestFilePath = File(activity.cacheDir.path + "/saveState_temp.dat")
        if (saveStateDestFilePath.exists()) {
            saveStateDestFilePath.delete()
        }
        saveStateSrcFilePath.copyTo(saveStateDestFilePath)

        // テーマセレクタからの遷移
        val sharedPrefUtil = SharedPrefUtil(activity)
        // The flag is set before any branch, so it is stored even when registerSendData is null.
        sharedPrefUtil.setThemeSelectFrom(true)

        activity.registerSendData?.let {
            // 編集: 日記のIDがある場合は編集ページへ
            if (it.growsnap_list_id > -1) {
                activity.showGlobalProgress(false)
                val growsnapListDao = activity.appComponent().growsnapListDao()
                val growsnapList = growsnapListDao.select(it.growsnap_list_id)
                // A missing local row makes the non-null assertion throw before anything is
                // forwarded.
                val growsnapData = activity.forwardBuildData(growsnapList!!)
                val dataBundle = hashMapOf(
                        "backPoint" to "creator"
                )
                val growsnapModelBundle = activity.setGrowsnapModelPartial(growsnapData)
                activity.forwardActivity(GrowsnapEditorActivity::class.java, true, dataBundle, null, growsnapModelBundle)
                // 作成: サーバー保存
            } else {
                it.photo_rotate_flg = if (activity.isRotate) 1 else 0
                it.delete_flg = 0
                // save_flg 0 registers the diary without the final save done by the detail action.
                it.save_flg = 0
                Api.registerGrowsnap(it, GrowsnapRegisterResultCallback(activity, sharedPrefUtil))
            }
        }
                ?: run {
                    // Reached for a null registerSendData, with the same error toast as the detail
                    // action.
                    activity.showGlobalProgress(false)
                    Toast.makeText(activity, activity.resources.getText(R.string.growsnap_creator_register_error), Toast.LENGTH_LONG).show()
                }

    }

}
