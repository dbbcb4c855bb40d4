/*
 * Registers a web share for one growsnap and passes the server's ShareRegister to a callback.
 * invoke ignores its Boolean argument. It builds the request from the application-wide account id
 * and hash plus the id given to the constructor, and enqueues it with Retrofit.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.WebShare
import jp.co.welvelix.growsnap.api.model.ShareRegister
import jp.co.welvelix.growsnap.api.model.ShareRegisterModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterWebShareLambda(
    private val accountGrowsnapId: Int,
    private val callback: (shareRegister: ShareRegister?) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        //リクエストデータ作成
        val data = ShareRegisterModel().apply {
            // The account id and hash are read from the application instance when invoke runs, not
            // when the object is built.
            account_list_id = GrowsnapApplication.instance.accountListId
            hash = GrowsnapApplication.instance.hash
            account_growsnap_id = accountGrowsnapId
        }

        ApiService.service(WebShare::class.java)
            .registerWabShare(shareRegisterModel = data)
            .enqueue(object : Callback<ShareRegister> {
                override fun onResponse(
                    call: Call<ShareRegister>,
                    response: Response<ShareRegister>
                ) {
                    val shareRegister = response.body()
                    // On status 600 only the alert is shown; otherwise the body goes to the
                    // callback even when it is null.
                    if(shareRegister?.status != null && shareRegister.status == 600){
                        //アラートを表示
                        Api.apiInterface?.onAlertMessage(shareRegister.message)
                        return
                    }
                    //コールバックを呼ぶ(呼び出し元に処理を戻す)
                    callback(shareRegister)
                }
                override fun onFailure(call: Call<ShareRegister>, t: Throwable) {
                    Log.log("GET /{mode}/api/app/share/detail onFailure")
                    Api.apiInterface?.onFailure(t)
                    //コールバックを呼ぶ(呼び出し元に処理を戻す)
                    callback(ShareRegister().apply {
                        message = "network error"
                    })
                }
            })
    }
}
