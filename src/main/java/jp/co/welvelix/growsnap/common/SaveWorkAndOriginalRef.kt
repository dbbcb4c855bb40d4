/*
 * Chains two saveFile calls inside suspendCoroutine, reading the original file through a
 * Ref.ObjectRef, so its element is fetched only when the second save starts.
 */
package jp.co.welvelix.growsnap.common

import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

// Saves the work file, then the original file, and resumes with the saved work file
suspend fun saveWorkAndOriginalRef(workFile: File, originalFile: Ref.ObjectRef<File>) = suspendCoroutine<File> { continuation ->
    saveFile(
        workFile.path,
        dir = "photo",
        fileName = workFile.name,
        isThumbnail = true
    ) {
        Log.log("upload File Name =>>>> ${it!!.path}")
        saveFile(
            localFilePath = originalFile.element.path,
            dir = "photo",
            fileName = originalFile.element.name,
            isThumbnail = true
        ) { file ->
            Log.log("upload File Name =>>>> ${file!!.path}")
            // Resumes with the first save's result, not the original's, and only once both saves
            // have called back.
            continuation.resume(it!!)
        }
    }
}
