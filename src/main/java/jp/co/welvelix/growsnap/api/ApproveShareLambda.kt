/*
 * Approves a share request for the current account and delivers the server's reply to a suspended
 * coroutine through its Continuation. The account id and hash are read from the application
 * singleton when invoke runs. They are combined with the share key into a send model and posted
 * through the Accounts service. The continuation resumes with the reply only when its code is
 * "200". Every other reply and every transport failure resume it with null.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Accounts
import jp.co.welvelix.growsnap.api.model.ShareApproveReceiveModel
import jp.co.welvelix.growsnap.api.model.ShareApproveSendModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 共有承認
 */
class ApproveShareLambda(private val continuation: Continuation<ShareApproveReceiveModel?>, private val shareApproveKey: String): (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        val accountListId = GrowsnapApplication.instance.accountListId
        val hash = GrowsnapApplication.instance.hash
        val sendModel = ShareApproveSendModel()
        sendModel.accountListId = accountListId
        sendModel.hash = hash
        sendModel.tempId = shareApproveKey
        ApiService.service(Accounts::class.java).approveShare(shareApproveSendModel = sendModel).enqueue(object : Callback<ShareApproveReceiveModel> {
            override fun onResponse(call: Call<ShareApproveReceiveModel>, response: Response<ShareApproveReceiveModel>) {
                Log.log("call onResponse")
                val receiveModel = response.body()
                when {
                    // Elvis binds tighter than ==, so this reads as (code ?: "") == "200", and a
                    // null body falls to the else branch.
                    receiveModel?.code ?: "" == "200" -> {
                        continuation.resume(receiveModel)
                    }
                    else -> {
                        continuation.resume(null)
                    }
                }
            }
            override fun onFailure(call: Call<ShareApproveReceiveModel>, error: Throwable) {
                Log.log("call onFailure")
                val api = Api.apiInterface
                api?.onFailure(error)
                continuation.resume(null)
            }
        })
    }
}
