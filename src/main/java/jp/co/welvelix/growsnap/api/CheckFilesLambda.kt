/*
 * Asks the Growsnaps service for the upload file list of one account list and hash, and hands the
 * result to the caller's callback. It has the shape of a (Boolean) -> Unit, so it can be passed
 * anywhere such a function is expected.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.UploadFileModel
import jp.co.welvelix.growsnap.common.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class CheckFilesLambda(private val accountListId: Int,
                                private val hash: String,
                                private val callback: (List<UploadFileModel>?) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(isOnline: Boolean) {
        ApiService.service(Growsnaps::class.java).checkFiles(accountListId = accountListId, hash = hash).enqueue(object : Callback<List<UploadFileModel>> {
            override fun onResponse(call: Call<List<UploadFileModel>>, response: Response<List<UploadFileModel>>) {
                // A reply without a parsed body, such as a non-2xx status, reaches the callback as
                // null. The caller cannot tell that apart from a network failure.
                if(response.body() != null) {
                    callback.invoke(response.body())
                } else {
                    callback.invoke(null)
                }
            }

            override fun onFailure(call: Call<List<UploadFileModel>>, t: Throwable) {
                Log.log("GET /{mode}/api/app/growsnaps/check_files onFailure")
                // The shared failure handler is told first, and then the callback still gets null.
                // Either way, the caller hears back exactly once.
                Api.apiInterface?.onFailure(t)
                callback.invoke(null)
            }
        })
    }
}
