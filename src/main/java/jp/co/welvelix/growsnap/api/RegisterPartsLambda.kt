/*
 * Sends a parts registration request and reports success or failure to a Boolean callback when the
 * asynchronous call ends. The class is itself a (Boolean) -> Unit whose invoke ignores its
 * argument and starts the request with Retrofit's enqueue.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.CommonResultModel
import jp.co.welvelix.growsnap.api.model.PartsRegisterModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterPartsLambda(
    private val partsRegisterModel: PartsRegisterModel,
    private val callback: (isSuccess: Boolean) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        ApiService.service(Growsnaps::class.java)
            .registerParts(partsRegisterModel)
            .enqueue(object : Callback<CommonResultModel> {
                override fun onResponse(
                    call: Call<CommonResultModel>,
                    response: Response<CommonResultModel>
                ) {
                    var res = response.body()
                    // Status 600 only shows the server message as an alert and returns without
                    // calling the callback.
                    if(res?.status != null && res.status == 600){
                        //アラートを表示
                        Api.apiInterface?.onAlertMessage(res.message)
                        return
                    }
                    // Success needs HTTP 200 and a growsnap_list_id; && skips the body check when
                    // the code is not 200.
                    if (response.code() == 200 && res!!.growsnap_list_id != null) {
                        callback(true)
                    } else {
                        callback(false)
                    }
                }
                override fun onFailure(call: Call<CommonResultModel>, t: Throwable) {
                    Api.apiInterface?.onFailure(t)
                    callback(false)

                }
            })
    }
}
