/*
 * Builds a growsnap from the file f for the creator activity. It counts the growsnap up through
 * Api, then gathers image paths from the intent, or else turns the registered photos into local
 * file paths one by one. It picks a theme id and passes everything to createGs. On failure it
 * shows a toast on the main thread and goes back. On success it shows the result bitmap, keeps the
 * send data and its parts on the activity, and stores the chosen image ids under the user's
 * account list id.
 */
package jp.co.welvelix.growsnap

import android.widget.Toast
import java.io.File
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.createGs
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONArray

suspend fun CoroutineScope.createGrowsnapFromFile(activity: GrowsnapCreatorActivity, f: File) {
    Api.countUpGrowsnap()

    // Stays null when the intent has no "imageIdList" extra, and then no ids are saved after
    // creation.
    var imageIdList: ArrayList<String>? = null
    if (activity.intent.getStringArrayListExtra("imageIdList") != null) {
        imageIdList = activity.intent.getStringArrayListExtra("imageIdList")
    }
    // With no "imagePathList" extra, the registered photos (or an empty list) are used instead.
    // Each entry whose getFile lookup returns a file is replaced by that file's path, and an entry
    // whose lookup returns null keeps its value.
    val imagePathList = activity.intent.getStringArrayListExtra("imagePathList") ?: run {
        val tempImagePathList =
            activity.registerData?.photos ?: ArrayList<String>()
        for (i in tempImagePathList.indices) {
            val f = coroutineScope {
                // Turns the getFile callback into a suspend call, so each photo is looked up
                // before the next one starts.
                suspendCoroutine<File?> { k ->
                    getFile("photo", tempImagePathList[i]) { k.resume(it) }
                }
            }
            if (f != null) {
                tempImagePathList[i] = f.path
            }
        }
        tempImagePathList
    }

    // テーマの設定
    var selectedThemeId = activity.intent.getIntExtra("selectedThemeId", -1)
    // -1 marks a missing value: the intent's theme id wins, then registerData's
    // design_categories_id. With neither of them, for example when registerData is null, the id
    // stays -1.
    if (selectedThemeId == -1) selectedThemeId = activity.registerData?.design_categories_id?: -1
    val categoryId: Int = selectedThemeId
    // フィルターの設定
    var selectedFilter: String? = null

    // registerData must be non-null here, or this throws NullPointerException.
    createGs(activity, f, imagePathList, categoryId, activity.registerData!!, selectedFilter, true, true) { success, bm, growsnapSendData, location ->
        if (!success) {
            // エラーが発生したとき
            launch(Dispatchers.Main) {
                Toast.makeText(
                    activity,
                    activity.resources.getText(R.string.growsnap_creator_create_failed),
                    Toast.LENGTH_LONG
                ).show()
            }
            activity.backActivity()
            // Leaves only the lambda, so none of the success handling below runs.
            return@createGs
        }

        // The UI update is posted to the main thread, while the fields below are set without
        // waiting for it.
        launch(Dispatchers.Main) {

            activity.finishCreator(bm!!)
            activity.isBackButtonReady = true
        }
        activity.registerSendData = growsnapSendData
        activity.saveTempRegisterSendData(activity.registerSendData!!)
        activity.tempSaveParts = activity.registerSendData!!.parts

        val accountListId = GrowsnapApplication.instance.user.accountListId
        if (imageIdList != null) {
            // The id list is stored as a JSON array string, for example ["a","b"].
            val jsonArray = JSONArray(imageIdList)
            SharedPrefUtil(activity).setLastSelectedPhotoIdList(
                accountListId,
                jsonArray.toString()
            )
        }
    }
}
