/*
 * Asks the PhotoPrint service to make an S3 directory for the current account and hands the
 * outcome back to a suspended coroutine. The class is itself a (Boolean) -> Unit function, so the
 * holder starts the request by invoking it, and the Retrofit callback then resumes the stored
 * continuation. The caller gets a PhotoPrintS3DirModel on success or failure, or null when no body
 * arrived.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.PhotoPrint
import jp.co.welvelix.growsnap.api.model.MakeS3DirectoryModel
import jp.co.welvelix.growsnap.api.model.PhotoPrintS3DirModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class MakeS3DirectoryLambda(private val result: Continuation<Any?>) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        // Account id and hash are read from the application singleton at invoke time, so they must
        // be set before this runs.
        val makeS3DirectoryModel = MakeS3DirectoryModel()
        makeS3DirectoryModel.accountListId = GrowsnapApplication.instance.accountListId
        makeS3DirectoryModel.hash = GrowsnapApplication.instance.hash
        ApiService.service(PhotoPrint::class.java).makeS3Directory(makeS3DirectoryModel)
            .enqueue(object : Callback<PhotoPrintS3DirModel> {
                override fun onResponse(call: Call<PhotoPrintS3DirModel>, response: Response<PhotoPrintS3DirModel>) {
                    Log.log("call onResponse")
                    // Retrofit gives a null body for non-2xx responses, which turns into a null
                    // result below.
                    val body: PhotoPrintS3DirModel? = response.body()

                    // status 600: the server's message is shown as an alert
                    if (body?.status != null && body.status == 600) {
                        Api.apiInterface?.onAlertMessage(body.message)
                        return
                    }

                    body?.let {
                        result.resume(body)
                    } ?: kotlin.run {
                        result.resume(null)
                    }
                }

                override fun onFailure(call: Call<PhotoPrintS3DirModel>, t: Throwable) {
                    Log.log("call onFailure")
                    Api.apiInterface?.onFailure(t)
                    // A transport failure is reported as a new model carrying only the message
                    // "network error", so the caller gets a non-null value and can tell it apart
                    // from the null empty-body case.
                    val photoPrintS3DirModel = PhotoPrintS3DirModel()
                    photoPrintS3DirModel.message = "network error"
                    result.resume(photoPrintS3DirModel)
                }
            })
    }
}
