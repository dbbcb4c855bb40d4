/*
 * Shares one growsnap with a list of other accounts and resumes a suspended coroutine with a
 * three-state Boolean? result. invoke ignores its Boolean argument and builds the request from the
 * application's account id and hash, the growsnap id and the target id list. It then enqueues the
 * request.
 */
package jp.co.welvelix.growsnap.api

import java.util.ArrayList
import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.GrowsnapShareModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SaveGrowsnapShareAccountListLambda(
    private val cont: Continuation<Boolean?>,
    private val accountGrowsnapId: Int,
    private val shareAccluntListIdList: ArrayList<Int>
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        //アカウントリストID取得
        val accountListId = GrowsnapApplication.instance.accountListId
        val hash = GrowsnapApplication.instance.hash

        //リクエストパラメータ作成
        val data = GrowsnapShareModel().apply {
            this.accountListId = accountListId
            this.hash = hash
            // The label is needed because inside apply a bare accountGrowsnapId would refer to the
            // model's own property.
            this.accountGrowsnapId = this@SaveGrowsnapShareAccountListLambda.accountGrowsnapId
            this.shareAccountListIdList = shareAccluntListIdList
        }
        ApiService.service(Growsnaps::class.java)
            .shareGrowsnap(data)
            .enqueue(object : Callback<StatusCodeModel> {
                override fun onResponse(
                    call: Call<StatusCodeModel>,
                    response: Response<StatusCodeModel>
                ) {
                    Log.log("call onResponse")
                    val model = response.body()
                    // Success is a body code equal to the string "200". A null body or any other
                    // code gives false, and no status 600 check is made here.
                    if(model?.code == "200"){
                        cont.resume(true)
                    }else{
                        cont.resume(false)
                    }
                }
                override fun onFailure(call: Call<StatusCodeModel>, t: Throwable) {
                    Log.log("call onFailure")
                    Api.apiInterface?.onFailure(t)
                    // null is kept for transport failures, so callers can tell them apart from a
                    // server-side false.
                    cont.resume(null)
                }
            })
    }
}
