/*
 * Adds photos to the print cart on the server and reports a plain yes or no to a suspended
 * coroutine. Invoking the object builds the request from the application's account id and hash
 * plus the photo list and freeSerialize string given at construction, then enqueues it. Unlike the
 * calls that return the response model, this one resumes with true when any body arrived, and with
 * false when none did or the network call failed. The server's own status is passed on only
 * through the 600 alert.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.PhotoPrint
import jp.co.welvelix.growsnap.api.model.PhotoPrintAddCartModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * photoList and freeSerialize are assigned to the request unchanged, with no filtering or checks
 * here.
 */
internal class PhotoPrintAddCartLambda(
    private val result: Continuation<Any?>,
    private val photoList: List<String>,
    private val freeSerialize: String
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        val photoPrintAddCartModel = PhotoPrintAddCartModel()
        photoPrintAddCartModel.accountListId = GrowsnapApplication.instance.accountListId
        photoPrintAddCartModel.hash = GrowsnapApplication.instance.hash
        photoPrintAddCartModel.photos = photoList
        photoPrintAddCartModel.freeSerialize = freeSerialize
        ApiService.service(PhotoPrint::class.java).photoPrintAddCart(photoPrintAddCartModel)
            .enqueue(object : Callback<StatusCodeModel> {
                override fun onResponse(call: Call<StatusCodeModel>, response: Response<StatusCodeModel>) {
                    Log.log("call onResponse")

                    val body: StatusCodeModel? = response.body()

                    // status 600: the server's message is shown as an alert
                    if (body?.status != null && body.status == 600) {
                        Api.apiInterface?.onAlertMessage(body.message)
                        return
                    }

                    // Any non-null body counts as success, whatever its status apart from 600.
                    body?.let {
                        result.resume(true)
                    } ?: kotlin.run {
                        result.resume(false)
                    }
                }

                override fun onFailure(call: Call<StatusCodeModel>, t: Throwable) {
                    Log.log("call onFailure")
                    Api.apiInterface?.onFailure(t)
                    result.resume(false)
                }
            })
    }
}
