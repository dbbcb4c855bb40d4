/*
 * Loads the reaction state list of a shared growsnap and resumes a coroutine with it. The account
 * list id and hash come from the application instance at the moment invoke runs, and the Boolean
 * argument is ignored. The response path mirrors the share account list lambda: a null body
 * resumes with null, status 600 goes to the alert handler, and failure reports and resumes with
 * null.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.GrowsnapShareReactionStateListModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GrowsnapShareReactionStateLambda: (Boolean) -> Unit {
    private var cont: Continuation<GrowsnapShareReactionStateListModel?>
    private var accountGrowsnapId: Int

    constructor(cont: Continuation<GrowsnapShareReactionStateListModel?>, accountGrowsnapId: Int) {
        this.cont = cont
        this.accountGrowsnapId = accountGrowsnapId
    }

    override fun invoke(it: Boolean) {
        val accountListId: Int = GrowsnapApplication.instance.accountListId
        val hash: String = GrowsnapApplication.instance.hash
        ApiService.service(Growsnaps::class.javaObjectType)
                .sharedGrowsnapReactionState(accountListId = accountListId, hash = hash, accountGrowsnapId = accountGrowsnapId)
                .enqueue(object : Callback<GrowsnapShareReactionStateListModel> {
                    override fun onResponse(
                            call: Call<GrowsnapShareReactionStateListModel>,
                            response: Response<GrowsnapShareReactionStateListModel>
                    ) {
                        Log.log("call onResponse")
                        val model: GrowsnapShareReactionStateListModel? = response.body()
                        // status 600: show the server's alert instead of resuming
                        if (model != null && model.status == 600) {
                            Api.apiInterface?.onAlertMessage(model.message)
                            return
                        }
                        cont.resume(model)
                    }

                    override fun onFailure(
                            call: Call<GrowsnapShareReactionStateListModel>,
                            t: Throwable
                    ) {
                        Log.log("call onFailure")
                        Api.apiInterface?.onFailure(t)
                        // The handler sees the throwable before the waiting coroutine continues
                        // with null.
                        cont.resume(null)
                    }
                })
    }
}
