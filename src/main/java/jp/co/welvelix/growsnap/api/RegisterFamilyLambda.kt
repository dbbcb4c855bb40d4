/*
 * Registers a family member for an account with the FamilyList service and returns the server's
 * status model to a suspended coroutine. When invoked, it first maps the locally stored FamilyData
 * into a RegisterFamilyModel, putting defaults in place of missing values, and then enqueues the
 * request. The callback resumes the continuation with the body, with null, or with a "network
 * error" model, in the same way as the other register calls.
 */
package jp.co.welvelix.growsnap.api

import java.text.SimpleDateFormat
import java.util.Locale
import jp.co.welvelix.growsnap.api.interface_.FamilyList
import jp.co.welvelix.growsnap.api.model.RegisterFamilyModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.db.model.FamilyData
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class RegisterFamilyLambda(
    private val result: Continuation<Any?>,
    private val accountListId: Int,
    private val family: FamilyData
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        val registerFamilyModel = RegisterFamilyModel()
        // accountListId comes from the constructor, not from the application singleton as in the
        // photo print calls.
        registerFamilyModel.account_list_id = accountListId
        registerFamilyModel.family_list_id = family.familyListId
        // Null names become empty strings and a null relation becomes 0, so these request fields
        // never carry null.
        registerFamilyModel.first_name = family.firstName ?: ""
        registerFamilyModel.last_name = family.lastName ?: ""
        registerFamilyModel.name = family.name ?: ""
        registerFamilyModel.relationship = family.relation ?: 0
        // The pattern gives a four-digit year and a zero-padded two-digit month and day, joined by
        // hyphens, and a new formatter is built on each invocation.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        // A missing birthday is sent as an empty string rather than left out.
        registerFamilyModel.birthday = family.birthday?.let {
            date.format(family.birthday)
        } ?: run {
            ""
        }

        ApiService.service(FamilyList::class.java).registerFamily(registerFamilyModel)
            .enqueue(object : Callback<StatusCodeModel> {
                override fun onResponse(
                    call: Call<StatusCodeModel>,
                    response: Response<StatusCodeModel>
                ) {
                    Log.log("call onResponse")
                    val body: StatusCodeModel? = response.body()

                    // status 600: the server's message is shown as an alert
                    if (body?.status != null && body.status == 600) {
                        Api.apiInterface?.onAlertMessage(body.message)
                        return
                    }

                    body?.let {
                        result.resume(body)
                    } ?: kotlin.run {
                        result.resume(null)
                    }
                }

                override fun onFailure(call: Call<StatusCodeModel>, t: Throwable) {
                    Log.log("call onFailure")
                    Api.apiInterface?.onFailure(t)

                    val model = StatusCodeModel()
                    model.message = "network error"
                    result.resume(model)
                }
            })
    }
}
