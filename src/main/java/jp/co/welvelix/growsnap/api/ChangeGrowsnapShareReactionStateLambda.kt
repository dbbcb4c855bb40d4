/*
 * Sends a reaction change for a shared growsnap, given by its reaction type and on/off status, and
 * resumes a waiting coroutine with the server's reply. The account id and hash come from the
 * application singleton when invoke runs, and the request goes through the Growsnaps service. A
 * body with status 600 is passed to the shared alert handler. Any other reply resumes the
 * continuation as it is, including a null body for error codes. A transport failure is reported to
 * the shared failure handler, when one is registered, and resumes with null.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.GrowsnapShareReactionChangedStateModel
import jp.co.welvelix.growsnap.api.model.GrowsnapShareSendReactionModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangeGrowsnapShareReactionStateLambda(private val continuation: Continuation<GrowsnapShareReactionChangedStateModel?>,
                                             private val accountGrowsnapId: Int,
                                             private val type: Int,
                                             private val status: Boolean): (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        val sendModel = GrowsnapShareSendReactionModel()
        sendModel.accountListId = GrowsnapApplication.instance.accountListId
        sendModel.hash = GrowsnapApplication.instance.hash
        sendModel.accountGrowsnapId = accountGrowsnapId
        sendModel.reactionType = type
        sendModel.reactionStatus = status
        ApiService.service(Growsnaps::class.java).sendSharedGrowsnapReaction(sendModel).enqueue(object : Callback<GrowsnapShareReactionChangedStateModel> {
            override fun onResponse(call: Call<GrowsnapShareReactionChangedStateModel>, response: Response<GrowsnapShareReactionChangedStateModel>) {
                Log.log("call onResponse")
                val receiveModel = response.body()
                when {
                    (receiveModel?.status ?: 0) == 600 -> {
                        val api = Api.apiInterface
                        // ステータス 600 はサーバーからのメッセージを表示
                        api?.onAlertMessage(receiveModel!!.message)
                    }
                    else -> {
                        continuation.resume(receiveModel)
                    }
                }
            }
            override fun onFailure(call: Call<GrowsnapShareReactionChangedStateModel>, error: Throwable) {
                Log.log("call onFailure")
                val api = Api.apiInterface
                api?.onFailure(error)
                continuation.resume(null)
            }
        })
    }
}
