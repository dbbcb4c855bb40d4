/*
 * Blocks the current thread on loadPhotoFile, then passes its result to callback.
 */
package jp.co.welvelix.growsnap

import java.io.File

import kotlinx.coroutines.runBlocking

fun loadPhotoFileBlocking(filename: String, callback: (File?) -> Unit) {
    callback(runBlocking { loadPhotoFile(filename) })
}
