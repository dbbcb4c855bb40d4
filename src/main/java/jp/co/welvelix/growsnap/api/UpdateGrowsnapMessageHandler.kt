/*
 * Sends a message update for one growsnap record and reports the result through a Boolean
 * callback. Invoking the handler enqueues an asynchronous Retrofit call. The response then ends in
 * one of three ways: a server alert shown through Api.apiInterface, callback(true), or
 * callback(false).
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.CommonResultModel
import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class UpdateGrowsnapMessageHandler(
        private val growsnapData: GrowsnapRegisterModel,
        private val callback: (Boolean) -> Unit
) : ((Boolean) -> Unit) {

    override fun invoke(value: Boolean) {
        ApiService
                .service(Growsnaps::class.java)
                .updateGrowsnapMessage(growsnapData)
                .enqueue(object : Callback<CommonResultModel?> {
                    override fun onResponse(call: Call<CommonResultModel?>, response: Response<CommonResultModel?>) {
                        val growsnapResponse = response.body()
                        // status 600: the server sends a message to show instead of a result
                        if (growsnapResponse?.status == 600) {
                            // This path returns early without calling callback, so the caller must
                            // not rely on always being answered.
                            Api.apiInterface?.onAlertMessage(growsnapResponse.message)
                            return
                        }

                        // The HTTP code test runs first, so the body is dereferenced only for a
                        // 200. A missing growsnap_list_id also means failure.
                        if (response.code() != 200 || growsnapResponse!!.growsnap_list_id == null) {
                            callback(false)
                            return
                        }

                        //SUCCESS
                        callback(true)
                    }

                    override fun onFailure(call: Call<CommonResultModel?>, t: Throwable) {
                        // On a transport or parsing failure, the error is reported to
                        // Api.apiInterface when it is set, and the caller then gets false.
                        Api.apiInterface?.onFailure(t)
                        callback(false)
                    }
                })
    }

}
