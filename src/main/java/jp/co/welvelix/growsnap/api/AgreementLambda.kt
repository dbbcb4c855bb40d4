/*
 * Posts the terms-agreement model through the Accounts service and passes the returned
 * StatusCodeModel to the callback. A reply without a body, as Retrofit gives for error codes,
 * yields null. A transport failure is first forwarded to the shared failure handler, if one is
 * set, and then the callback receives null.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Accounts
import jp.co.welvelix.growsnap.api.model.AgreementModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.common.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 利用規約確認
 */
class AgreementLambda(private val user: AgreementModel, private val callback: (statusCode: StatusCodeModel?) -> Unit): (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        ApiService.service(Accounts::class.java).agreement(user).enqueue(object : Callback<StatusCodeModel> {
            override fun onResponse(call: Call<StatusCodeModel>, response: Response<StatusCodeModel>) {
                Log.log("call onResponse")
                val receiveModel = response.body()
                // Both branches amount to passing the body straight through.
                if (receiveModel != null) {
                    callback(receiveModel)
                } else {
                    callback(null)
                }
            }
            override fun onFailure(call: Call<StatusCodeModel>, error: Throwable) {
                Log.log("call onFailure")
                val api = Api.apiInterface
                api?.onFailure(error)
                callback(null)
            }
        })
    }
}
