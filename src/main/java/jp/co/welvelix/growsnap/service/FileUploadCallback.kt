/*
 * Runs as the function that Api.execute invokes. It starts a private-ACL S3 upload of localFile to
 * bucket under key k, and feeds the transfer's state back into the suspended caller. The success
 * flag it receives is not read, so the upload starts whatever its value. COMPLETED resumes the
 * continuation with true and FAILED resumes it with false. Progress updates, onError and all other
 * states leave the caller waiting.
 */
package jp.co.welvelix.growsnap.service

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.services.s3.model.CannedAccessControlList

import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log

import java.io.File

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class FileUploadCallback(private val continuation: Continuation<Boolean>, private val bucket: String, private val k: String, private val localFile: File):
    (Boolean)->Unit{
    override operator fun invoke( success: Boolean) {
        val transferUtility = GrowsnapApplication.getInstance().transferUtility
        val observer = transferUtility!!.upload(
            bucket,
            k,
            localFile,
            CannedAccessControlList.Private
        )
        observer.transferListener = object : TransferListener {
            override  fun onStateChanged(id: Int, state: TransferState) {
                if (state == TransferState.COMPLETED) {
                    // Handle a completed upload.
                    continuation.resume(true)
                } else if (state == TransferState.FAILED) {
                    continuation.resume(false)
                }
            }

            override  fun onProgressChanged(id: Int, current: Long, total: Long) {
            }

            override  fun onError(id: Int, ex: Exception) {
                Log.log("S3 ERROR=== " + ex)
            }
        }
    }
}
