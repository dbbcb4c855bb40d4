/*
 * Loads the share account list for one growsnap and resumes a coroutine with it. The account list
 * id and hash are read from the application instance when invoke runs, not at construction, so
 * they reflect the state at request time. The Boolean argument is ignored. The Retrofit callback
 * either resumes the continuation or, for status 600, passes the server message to the alert
 * handler.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.GrowsnapShareAccountListModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GrowsnapShareAccountListLambda: (Boolean) -> Unit {
    private var cont: Continuation<GrowsnapShareAccountListModel?>
    private var accountGrowsnapId: Int

    constructor(cont: Continuation<GrowsnapShareAccountListModel?>, accountGrowsnapId: Int) {
        this.cont = cont
        this.accountGrowsnapId = accountGrowsnapId
    }

    override fun invoke(it: Boolean) {
        val accountListId: Int = GrowsnapApplication.instance.accountListId
        val hash: String = GrowsnapApplication.instance.hash
        ApiService.service(Growsnaps::class.javaObjectType)
                .growsnapShareAccountList(accountListId = accountListId, hash = hash, accountGrowsnapId = accountGrowsnapId)
                .enqueue(object : Callback<GrowsnapShareAccountListModel> {
                    override fun onResponse(
                            call: Call<GrowsnapShareAccountListModel>,
                            response: Response<GrowsnapShareAccountListModel>
                    ) {
                        Log.log("call onResponse")
                        val model: GrowsnapShareAccountListModel? = response.body()
                        // status 600: show the server's alert instead of resuming
                        if (model != null && model.status == 600) {
                            Api.apiInterface?.onAlertMessage(model.message)
                            return
                        }
                        cont.resume(model)
                    }

                    override fun onFailure(
                            call: Call<GrowsnapShareAccountListModel>,
                            t: Throwable
                    ) {
                        Log.log("call onFailure")
                        Api.apiInterface?.onFailure(t)
                        // Failure goes to the shared handler first, then resumes with null, the
                        // same value an empty body produces.
                        cont.resume(null)
                    }
                })
    }
}
