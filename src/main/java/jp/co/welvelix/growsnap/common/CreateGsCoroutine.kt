/*
 * Builds a finished image from a theme template and a list of photos, writes it as a JPEG and,
 * when requested, prepares upload data. run marks the theme busy in
 * CommonInProgress.gsCreateThemeId, fetches and loads the template JSON, adds every photo,
 * attaches the three resolvers, then has the template prepare and draw. Every return path resets
 * the busy id to -1 and reports through request.callback: a success flag, the drawn bitmap, the
 * send model and the raw template text, or nulls on failure.
 */
package jp.co.welvelix.growsnap.common

import android.graphics.Bitmap

import com.google.android.gms.vision.face.FaceDetector

import java.io.File
import java.io.FileOutputStream
import java.io.ObjectOutputStream
import java.util.Date

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.UpLoadFiles
import jp.co.welvelix.growsnap.edit.Template
import jp.co.welvelix.growsnap.edit.TemplateException

import kotlinx.coroutines.delay

import org.json.JSONObject

internal class CreateGsCoroutine(
    val request: GsCreateRequest
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun run() {
        CommonInProgress.gsCreateThemeId = request.themeId
        // Old files are cleared only when deleteDirectory is set, and any exception while deleting
        // is swallowed so that creation goes on.
        if (request.deleteDirectory && request.directory.exists()) {
            try {
                request.directory.listFiles().forEach {
                    it.delete()
                }
            } catch (e: Exception) {
            }
        }


        // The detector instance is not kept; only the build-and-release step runs.
        FaceDetector.Builder(request.context)
            .setProminentFaceOnly(false)
            .setTrackingEnabled(false)
            .setLandmarkType(FaceDetector.ALL_LANDMARKS)
            .setMode(FaceDetector.FAST_MODE)
            .setClassificationType(FaceDetector.NO_CLASSIFICATIONS)
            .build()
            .also { it.release() } // 顔検出ライブラリを早めに呼んでおく
        // A null or empty reply fails the run before any template object is touched.
        val resSvg = preparingGsData(request.themeId, request.imagePathList.size)
        if (resSvg.isNullOrEmpty()) {
            CommonInProgress.gsCreateThemeId = -1
            request.callback?.invoke(false, null, null, null)
            return
        }

        @Suppress("DEPRECATION")
        val gsSendData = setSenderModel(request.gsModelPartial)
        val template = Template(request.context)
        template.templateDefaultTitle = request.title
        template.growsnapModel = request.gsModelPartial
        val svg = JSONObject(resSvg)
        // A "status" of 600 means the "message" field is shown as an alert, and the run fails
        // without loading the template.
        if (svg.has("status") && svg["status"] == 600) {
            Api.apiInterface?.onAlertMessage(svg["message"] as String)
            CommonInProgress.gsCreateThemeId = -1
            request.callback?.invoke(false, null, null, null)
            return
        }
        template.load(svg)

        // The upload list starts empty on every run, and the !! requires setSenderModel to have
        // returned a model.
        gsSendData!!.upload_files = arrayListOf()

        // Before each photo the loop waits in 5-second steps while checkFileFlg is set. For
        // example, a flag held for 12 s gives three waits, 15 s in all.
        createGsFlg = true
        request.imagePathList.forEach { imagePath ->
            while (checkFileFlg) {
                delay(5000)
            }
            // The cached file's name goes to the template, photo and device_file_path, while the
            // caller's path is kept as device_origin_path.
            val result = getImageData(imagePath, request.context.cacheDir, false)
            val uploadImage = UpLoadFiles()
            template.addPhoto(result.file.name, result.orientation)
            uploadImage.device_file_path = result.file.name
            uploadImage.device_origin_path = imagePath
            uploadImage.photo = result.file.name
            gsSendData.upload_files!!.add(uploadImage)
        }
        createGsFlg = false

        // The resolvers are attached after the photos because prepare calls them, and they read
        // request and gsSendData.
        template.photoResolver = PhotoResolver(this, gsSendData)
        template.stampResolver = StampResolver(this)
        template.textResolver = TextResolver(this)
        // Only TemplateException becomes a failure callback; other exceptions propagate.
        try {
            template.prepare()
        } catch (_: TemplateException) { // grousnap build faild
            CommonInProgress.gsCreateThemeId = -1
            request.callback?.invoke(false, null, null, null)
            return
        }

        var thum: Bitmap? = null

        val bmp = template.draw()
        val dir = File(request.directory.path)
        if (!dir.exists()) {
            dir.mkdir()
        }
        // The output is named by the current epoch milliseconds.
        val file = File(dir.path, "${Date().time}.jpg")
        file.outputStream().use {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        thum = bmp
        val thumTempCacheDir = File("${request.context.cacheDir.path}/gs_creator_theme")
        if (!thumTempCacheDir.exists()) {
            thumTempCacheDir.mkdir()
        }
        // There is one cached thumbnail per theme id, and the old copy is deleted first because
        // copyTo without overwrite throws when the target exists.
        val realThumFile = File(thumTempCacheDir.path, "gs_thumb_${request.themeId.toString()}.jpg")
        if (realThumFile.exists()) {
            realThumFile.delete()
        }
        file.copyTo(realThumFile)

        // Without upload, only the title is filled in, and no text files, parts or saved state are
        // written.
        if (!request.upload) {
            gsSendData.title = template.templateDefaultTitle
            this.request.callback?.invoke(true, thum, gsSendData, resSvg)
            CommonInProgress.gsCreateThemeId = -1
            return
        }


        // テキスト保存
        template.textSVGs.forEach { (tid, text) ->
            val textFileName = "${tid}.svg"
            // Each text SVG is written as "<id>.svg" in the request directory and then handed to
            // saveFile.
            val textFile = File(request.directory, textFileName)
            textFile.outputStream().use { stream ->
                stream.bufferedWriter().use {
                    it.write(text)
                }
            }
            saveFile(textFile.path, "svg", textFileName, true)
        }
        gsSendData.parts = arrayListOf()
        for (i in 0 until template.data.length()) {
            // Each template.data entry is cast to a string map; this unchecked cast is what the
            // suppression on run covers.
            gsSendData.parts!!.add(template.data[i] as HashMap<String, String?>)
        }
        gsSendData.gs_thumbnail = file.name
        gsSendData.gs_thumbnail_device_file_path = file.name
        saveFile(file.path, "gs_thumb", file.name, true, NoOpFileCallback)
        // The parts list is serialized into saveState.dat inside the request directory.
        FileOutputStream(request.directory.path + "/saveState.dat").use { stream ->
            ObjectOutputStream(stream).use {
                it.writeObject(gsSendData.parts)
            }
        }
        // copyTo with overwrite replaces gs_thumb.jpg if it already exists in the directory.
        file.copyTo(File(request.directory.path, "gs_thumb.jpg"), overwrite = true)
        // Success is reported only after all files above have been written.
        request.callback?.invoke(true, thum, gsSendData, resSvg)
        CommonInProgress.gsCreateThemeId = -1
    }
}
