/*
 * Registers a growsnap with the Growsnaps service and reports through a four-argument callback
 * instead of a coroutine. Invoking the object writes the application's hash onto the caller's
 * model, then enqueues it. The first argument is true on success, false on a server-side rejection
 * and null on a failed call. The second is the new id or -1, and the last two are the modal flags.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterModel
import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterResponseModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class RegisterGrowsnapLambda(
    private val growsnapRegisterModel: GrowsnapRegisterModel,
    private val callback: (Boolean?, Int?, Boolean, Boolean) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        growsnapRegisterModel.hash = GrowsnapApplication.instance.hash
        ApiService.service(Growsnaps::class.java).registerGrowsnap(growsnapRegisterModel)
            .enqueue(object : Callback<GrowsnapRegisterResponseModel> {
                override fun onResponse(
                    call: Call<GrowsnapRegisterResponseModel>,
                    response: Response<GrowsnapRegisterResponseModel>
                ) {
                    val registerResponse = response.body()

                    // The else branch is reached only when the status equals 600, which needs a
                    // non-null body, so the !! below does not throw there.
                    val errorMessage = registerResponse?.status
                    if (errorMessage == null || errorMessage != 600) {
                        val growsnapListId = registerResponse?.growsnap_list_id
                        val photoAt = registerResponse?.show_modal_photo
                        val dbUpdate = registerResponse?.show_modal_album

                        // Only an exact 200 with an id counts as success, so a 201, or a 200
                        // without growsnap_list_id, takes the false branch. Each flag is true only
                        // for the string "true", so "TRUE" or "1" give false.
                        if (response.code() == 200 && growsnapListId != null) {
                            //登録成功
                            callback.invoke(
                                true,
                                growsnapListId,
                                photoAt == "true",
                                dbUpdate == "true"
                            )
                        } else {
                            callback.invoke(false, -1, false, false)
                        }
                    } else {
                        // status 600: the server's message is shown as an alert
                        Api.apiInterface?.onAlertMessage(registerResponse!!.message)
                    }
                }

                override fun onFailure(
                    call: Call<GrowsnapRegisterResponseModel>,
                    t: Throwable
                ) {
                    Api.apiInterface?.onFailure(t)
                    // A null first argument separates a transport failure from a server reply
                    // without an id, which passes false.
                    callback.invoke(null, -1, false, false)
                }
            })
    }
}
