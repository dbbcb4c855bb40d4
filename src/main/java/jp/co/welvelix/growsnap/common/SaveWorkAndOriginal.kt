package jp.co.welvelix.growsnap.common

import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

// Saves the work file, then the original file, and resumes with the saved work file
suspend fun saveWorkAndOriginal(workFile: File, originalFile: File) = suspendCoroutine<File> { continuation ->
    saveFile(
        workFile.path,
        dir = "photo",
        fileName = workFile.name,
        isThumbnail = true
    ) {
        // A null result from saveFile throws here, before the original file is saved.
        Log.log("upload File Name =>>>> ${it!!.path}")
        saveFile(
            localFilePath = originalFile.path,
            dir = "photo",
            fileName = originalFile.name,
            isThumbnail = true
        ) { file ->
            Log.log("upload File Name =>>>> ${file!!.path}")
            // Resumes with the saved work file only after both saves have called back.
            continuation.resume(it!!)
        }
    }
}
