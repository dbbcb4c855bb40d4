/*
 * Removes one family member through the FamilyList service and resumes a suspended caller with the
 * outcome. Only the family's familyListId is copied into the request, as account_family_id. The
 * Retrofit callback then maps the reply: a parsed StatusCodeModel is passed on, an unparsed body
 * becomes null, and a failed call becomes a model whose message is "network error". Replies with
 * status 600 go to the alert handler instead of the continuation.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.FamilyList
import jp.co.welvelix.growsnap.api.model.DeleteFamilyModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.db.model.FamilyData

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class DeleteFamilyLambda(
        private val result: Continuation<Any?>,
        private val family: FamilyData
) : (Boolean) -> Unit {

    override fun invoke(isOnline: Boolean) {
        val requestBody = DeleteFamilyModel()
        // No other field of the FamilyData is sent, so the server identifies the member by this id
        // alone.
        requestBody.account_family_id = family.familyListId
        val responseValue = FamilyList::class.java

        val httpProcess =
                ApiService.service(responseValue).deleteFamily(requestBody)
        httpProcess.enqueue(object : Callback<StatusCodeModel> {
            override fun onResponse(call: Call<StatusCodeModel>, response: Response<StatusCodeModel>) {
                Log.log("call onResponse")
                var resultModel = response.body()

                // For example, a body with status 600 and a message shows that message to the user
                // through the alert handler.
                if (resultModel?.status == 600) {
                    Api.apiInterface?.onAlertMessage((resultModel.message))
                } else {
                    if (resultModel != null) result.resume(resultModel)
                    else result.resume(null)
                }
            }

            override fun onFailure(call: Call<StatusCodeModel>, t: Throwable) {
                Log.log("call onFailure")
                Api.apiInterface?.onFailure(t)

                // エラーハンドリング処理をせず処理を進める
                val errorModel = StatusCodeModel()
                errorModel.message = "network error"
                result.resume(errorModel)
            }
        })
    }
}
