/*
 * Suspends until getFile's callback delivers the "photo" file for filename, returning it or null.
 */
package jp.co.welvelix.growsnap

import java.io.File

import jp.co.welvelix.growsnap.common.getFile

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun loadPhotoFile(filename: String): File? = suspendCoroutine { continuation ->
    getFile("photo", filename) { continuation.resume(it) }
}
