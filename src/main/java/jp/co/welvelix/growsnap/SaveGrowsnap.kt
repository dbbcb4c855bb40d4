/*
 * Turns the editor's Template into an update request and registers it. Photo names, new uploads,
 * text SVGs, template parts and a JPEG thumbnail are gathered into the model from setSenderModel.
 * The SVGs and the thumbnail are first written to cacheDir/gs_editor and handed to saveFile.
 * Api.updateGrowsnap then sends the model, and on success the growsnap list is refreshed. After
 * that, a linked calendar or common event is deleted, or else photos are uploaded and MainActivity
 * opens the detail page.
 */
package jp.co.welvelix.growsnap

import android.graphics.Bitmap
import android.widget.Toast

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Date

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.UpLoadFiles
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.saveFile
import jp.co.welvelix.growsnap.common.setSenderModel
import jp.co.welvelix.growsnap.edit.EditingContext
import jp.co.welvelix.growsnap.edit.Template

fun GrowsnapEditorActivity.saveGrowsnap(editor: Template) {
    val reSentModel = editor.growsnapModel
    // setSenderModel may return null, and the !! below then throws before anything is saved.
    val sendModel = setSenderModel(reSentModel)
    val uploadFiles = editor.unuploadedPhotos

    // 編集後に新規登録した写真をセット
    sendModel!!.upload_files = ArrayList<UpLoadFiles>()
    // Each unuploaded photo becomes one entry, and both device_file_path and photo hold only the
    // file name, not its full path.
    for (value in uploadFiles) {
        val upload = UpLoadFiles()
        upload.device_file_path = value.file.name
        upload.device_origin_path = value.originPath
        upload.photo = value.file.name
        sendModel.upload_files!!.add(upload)
    }

    // すべての写真をセット
    for (photo in editor.photoNames) {
        // The list from setSenderModel is appended to, not replaced, and must be non-null.
        sendModel.photos!!.add(photo)
    }

    // Each SVG is written as UTF-8 to gs_editor/<key>.svg, overwriting any earlier file of that
    // name, so key "t1" gives t1.svg.
    for ((key, value) in editor.textSVGs) {
        val text_name = key + ".svg"

        val dir = File(cacheDir.path + "/gs_editor")
        if (!dir.exists()) {
            dir.mkdir()
        }
        val file = File(dir, text_name)

        FileOutputStream(file).use {
            BufferedWriter(OutputStreamWriter(it, Charsets.UTF_8)).use {
                it.write(value)
            }
        }

        saveFile(file.path, "svg", text_name, true) {
            // A null result shows the error and leaves the screen, but this method keeps running
            // and still sends the update.
            if (it == null) {
                Toast.makeText(this, R.string.growsnap_creator_register_error, Toast.LENGTH_LONG).show()
                android.os.Handler(mainLooper).post {
                    showGlobalProgress(false)
                    backActivity()
                    finish()
                }
            }
        }
    }

    // テンプレートjson
    val json = editor.data
    // Parts are copied by index, and an element that is not a HashMap throws ClassCastException.
    sendModel.parts = ArrayList<HashMap<String, String?>>()
    val count = json.length()
    var index = 0
    while (index < count) {
        sendModel.parts!!.add(editor.data.get(index) as HashMap<String, String?>)
        index++
    }

    // サムネイル
    val dir = File(cacheDir.path + "/gs_editor")
    if (!dir.exists()) {
        dir.mkdir()
    }
    // The name is the current time in milliseconds, so 1234 ms gives 1234.jpg.
    val thumb = Date().time.toString() + ".jpg"
    val thumbFile = File(dir.path, thumb)

    val bitmap = editor.draw()

    FileOutputStream(thumbFile).use {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
    }

    // Both thumbnail fields get the bare file name, not thumbFile's path.
    sendModel.gs_thumbnail = thumb
    sendModel.gs_thumbnail_device_file_path = thumb

    // サムネイルデータ保存
    saveFile(thumbFile.path, "gs_thumb", thumb, true) {
        if (it == null) {
            Toast.makeText(this, R.string.growsnap_creator_register_error, Toast.LENGTH_LONG).show()
            android.os.Handler(mainLooper).post {
                showGlobalProgress(false)
                backActivity()
                finish()
            }
        }
    }

    // Extras are read now so they can be forwarded to the detail page; both flags default to
    // false.
    val backPoint = intent.getStringExtra("backPoint")

    val showModalPhoto = intent.getBooleanExtra("showModalPhoto", false)
    val showModalAlbum = intent.getBooleanExtra("showModalAlbum", false)

    // 成長アルバム登録
    Api.updateGrowsnap(sendModel) {
        // A null result only hides the progress and stays on screen, while false also shows the
        // error and leaves.
        if (it == null) {
            android.os.Handler(mainLooper).post {
                showGlobalProgress(false)
            }
            return@updateGrowsnap
        }

        if (!it) {
            Toast.makeText(this, R.string.growsnap_creator_register_error, Toast.LENGTH_LONG).show()
            android.os.Handler(mainLooper).post {
                showGlobalProgress(false)
                backActivity()
                finish()
            }
            return@updateGrowsnap
        }

        GrowsnapApplication.getInstance().growsnapService!!.setGrowsnapList {
            if (it) {
                // カレンダーがあるならカレンダーを削除
                if ((reSentModel.account_calendar_Id ?: 0) > 0) {
                    this@saveGrowsnap.deleteCalendar(sendModel, editor)
                    return@setGrowsnapList
                }

                // イベントがあるならイベントを削除
                if ((reSentModel.common_calendar_Id ?: 0) > 0) {
                    // The event id is checked only when there is no calendar id.
                    this@saveGrowsnap.deleteCommonEventItem(sendModel, editor)
                    return@setGrowsnapList
                }

                android.os.Handler(mainLooper).post {
                    EditingContext.clearBuffer()
                    upLoadPhotos(editor, sendModel)

                    // GrowsnapDetailへ遷移
                    val listId = sendModel.growsnap_list_id
                    // This stays -1 when tags is null or empty; otherwise the first tag's
                    // account_tag_id must be an Int, or the cast throws.
                    var childrenAccountId = -1

                    sendModel.tags?.let {
                        if (it.isNotEmpty()) {
                            childrenAccountId = it[0]["account_tag_id"] as Int
                        }
                    }

                    val bundle = hashMapOf<String, Any>(
                        "mainPageKey" to "GrowsnapDetailFragment",
                        "refresh" to true,
                        "growsnapListId" to listId,
                        "childrenAccountId" to childrenAccountId,
                        "showModalPhoto" to showModalPhoto,
                        "showModalAlbum" to showModalAlbum
                    )

                    // 完了
                    showGlobalProgress(false)
                    // All activities are closed first, so MainActivity opens alone on
                    // GrowsnapDetailFragment with refresh set.
                    finishAllActivity()
                    forwardActivity(MainActivity::class.java, false, bundle)
                }
            } else {
                android.os.Handler(mainLooper).post {
                    showGlobalProgress(false)
                }
            }
        }
    }
}
