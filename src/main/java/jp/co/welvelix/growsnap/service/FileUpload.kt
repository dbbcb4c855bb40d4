/*
 * Turns an S3 upload run through Api.execute into a suspend call that returns true on completion
 * and false on failure.
 */
package jp.co.welvelix.growsnap.service

import java.io.File

import jp.co.welvelix.growsnap.api.Api

import kotlin.coroutines.suspendCoroutine

suspend fun uploadFile( bucket: String, k: String, localFile: File): Boolean {

    return suspendCoroutine<Boolean> {cont->
        Api.execute(FileUploadCallback(cont, bucket, k, localFile))

    }

}
