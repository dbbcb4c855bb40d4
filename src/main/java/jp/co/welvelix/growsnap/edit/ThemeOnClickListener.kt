/*
 * Prepares and opens the theme selection screen. On the calling thread it cancels the activity's
 * job, saves state, wraps the current model in a bundle, deletes temporary thumbnails and shows a
 * progress overlay. A background coroutine then turns each photo entry into a file path, adds
 * object-detection tags where the platform allows, and requests suggested themes. Only when
 * suggestions arrive are they and the paths added to the bundle and the theme screen opened;
 * either way the overlay is dismissed on the main dispatcher.
 */
package jp.co.welvelix.growsnap.edit

import android.os.Build
import android.os.Bundle
import android.view.View
import java.io.File
import jp.co.welvelix.growsnap.GrowsnapEditorActivity
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.SuggestThemeList
import jp.co.welvelix.growsnap.common.ObjectDetectManager
import jp.co.welvelix.growsnap.common.deleteTemporaryGsThumb
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.component.GlobalProgress
import jp.co.welvelix.growsnap.theme.ThemeSelectActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.parceler.Parcels
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class ThemeOnClickListener(private val targetView: View, private val editingContext: EditingContext)
    : View.OnClickListener {

    override fun onClick(view: View) {
        editingContext.track("theme")
        val activity = targetView.context as GrowsnapEditorActivity
        activity.job?.cancel()
        activity.job = null

        editingContext.saveState()
        val bundle = Bundle()
        bundle.putParcelable("growsnapModelPartial", Parcels.wrap(editingContext.template.growsnapModel))
        deleteTemporaryGsThumb(targetView.context, false)

        val progress = GlobalProgress(targetView.context)
        progress.show()
        // 自動テーマ選択
        GlobalScope.launch {
            // When photos is non-null this is the model's own list, so the replacements below
            // rewrite its entries in place; otherwise a new empty list is used.
            val createdPhotoPathList = editingContext.template.growsnapModel.photos ?: ArrayList()
            // 画像の set を File オブジェクトに変換
            createdPhotoPathList.forEachIndexed { index, photo ->
                val file = runBlocking {
                    // suspendCoroutine turns getFile's callback into a return value, and
                    // runBlocking waits for it, so photos resolve one at a time in list order.
                    suspendCoroutine<File?> { cont ->
                        getFile("photo", photo) { path ->
                            cont.resume(path)
                        }
                    }
                }
                // Entries whose file comes back null keep their original value.
                if (file != null) {
                    createdPhotoPathList[index] = file.path
                }
            }
            var meta = ""
            // Detection runs only on API 23 and above, and below that meta stays empty; detected
            // titles dog and ball would give "dog,ball".
            if (Build.VERSION.SDK_INT >= 23) {
                meta = ObjectDetectManager.detectObjectList(targetView.context.assets, createdPhotoPathList as List<String>)
                      .map { it.title }
                      .joinToString(",")
            }

            // The requested theme count equals the number of photo entries, resolved or not.
            val themeCnt = createdPhotoPathList.size
            val suggestThemeList = Api.getAutoSuggestThemeList(themeCnt, meta)
            // A null result opens nothing and only dismisses the progress overlay.
            if (suggestThemeList != null) {
                val list = SuggestThemeList()
                list.list.addAll(suggestThemeList)
                bundle.putParcelable("suggestThemeList", Parcels.wrap(list))

                val photoList = ThemeSelectActivity.CreatedPhotoPathList(createdPhotoPathList)

                bundle.putParcelable("createdPhotoPathList", Parcels.wrap(photoList))

                // The overlay is a view, so it is dismissed through the main dispatcher rather
                // than from this background coroutine.
                GlobalScope.launch(Dispatchers.Main) { view.isEnabled = true
                    progress.dismiss() }
                // The bundle now holds the model, the suggestions and the photo paths for the
                // theme screen.
                editingContext.context.forwardActivity(ThemeSelectActivity::class.java, true, null, null, bundle)
            } else {
                GlobalScope.launch(Dispatchers.Main) { view.isEnabled = true
                    progress.dismiss() }
            }
        }
    }
}
