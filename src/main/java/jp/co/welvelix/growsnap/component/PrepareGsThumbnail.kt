/*
 * Builds the edit dialog's thumbnail for one growsnap. It asks the dialog for that record's
 * template JSON and loads it into the given Template. A child coroutine then adds the template's
 * stamps, prepares it, writes its text SVGs and a JPEG render into cache/gs_editor, and copies the
 * template data rows into the dialog. The callback gets true after all of this, or false when the
 * JSON is null or a step throws.
 */
package jp.co.welvelix.growsnap.component

import android.graphics.Bitmap
import android.widget.Toast
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.common.saveFile
import jp.co.welvelix.growsnap.edit.Template
import jp.co.welvelix.growsnap.edit.TemplateException
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal suspend fun CoroutineScope.prepareGsThumbnail(
    component: GrowsnapDetailEditDialog,
    detail: GrowsnapModelPartial,
    callback: (success: Boolean) -> Unit,
    growsnapTemplate: Template,
) {
    // account_growsnap_id must be set, since !! throws on null.
    component.preparingData(detail.account_growsnap_id!!, {
        if (it == null) {
            component.fail(TemplateException("json is null"))
            callback(false)
            return@preparingData
        }
        val json = JSONObject(it)
        // Status 600 shows the message as an alert and returns without calling callback.
        if (json.has("status")) {
            if (json.get("status") == 600) {
                Api.apiInterface?.onAlertMessage(json.get("message") as String)
                return@preparingData
            }
        }
        growsnapTemplate.load(json)
        // The coroutine is kept in component.job and runs in the receiver scope.
        component.job = launch {
            val stamps = Api.getStampList(growsnapTemplate.templateId)
            stamps?.forEach { stamp -> growsnapTemplate.stamps.add(stamp) }
            try {
                growsnapTemplate.prepare()
                val basePath = component.activity!!.cacheDir.path + "/gs_editor"
                val baseFolder = File(basePath)
                // mkdir's result is not checked; if it fails, the writes below throw into the
                // Exception branch.
                if (!baseFolder.exists()) {
                    baseFolder.mkdir()
                }
                // Each key names a file, so key t1 becomes t1.svg with the value as its text.
                growsnapTemplate.textSVGs.forEach { textSVG ->
                    val file = textSVG.key + ".svg"
                    val fileObject = File(baseFolder, file)
                    FileOutputStream(fileObject).bufferedWriter()
                        .use { out -> out.write(textSVG.value) }
                    saveFile(fileObject.path, "svg", file, true)
                }

                // Epoch milliseconds keep names distinct, e.g. 1700000000000.jpg, unless two runs
                // share a millisecond.
                val thumbnailFileName = Date().time.toString() + ".jpg"
                val file = File(baseFolder.path, thumbnailFileName)
                val bitmap = growsnapTemplate.draw()
                FileOutputStream(file).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                }
                // Only the file name is stored, not the path.
                component.growsnapModel.gs_thumbnail = thumbnailFileName
                saveFile(file.path, "gs_thumb", thumbnailFileName, true)

                // A fresh list replaces earlier parts; a row that isn't a HashMap throws and ends
                // in the Exception branch.
                component.growsnapModelParts = ArrayList()
                for (i in 0 until growsnapTemplate.data.length()) {
                    component.growsnapModelParts!!.add(growsnapTemplate.data[i] as HashMap<String, String?>)
                }
                callback(true)
            } catch (e: TemplateException) {
                // The toast is posted to the main thread; only template failures show it.
                GlobalScope.launch(Dispatchers.Main) {
                    Toast.makeText(
                        component.activity,
                        component.resources.getText(R.string.growsnap_detail_edit_failed),
                        Toast.LENGTH_LONG
                    ).show()
                }
                component.fail(e)
                callback(false)
            } catch (e: Exception) {
                component.fail(e)
                callback(false)
            }
        }
    })
}
