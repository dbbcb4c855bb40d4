/*
 * Logs the received file's path, then saves the file given at construction under "photo" through
 * saveFile and logs the path saveFile reports back. The received file is used only for the first
 * log line.
 */
package jp.co.welvelix.growsnap

import java.io.File

import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.saveFile

class UploadPhotoCallback(private val originFile: File)  : (File?)-> Unit {
    override fun invoke(file: File?) {
        Log.log("upload File Name =>>>> " + file!!.path)
        saveFile(originFile.path, "photo", originFile.name, true) { awsFile ->
            Log.log("upload File Name =>>>> " + awsFile!!.path)
        }
    }
}
