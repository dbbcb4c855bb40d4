/*
 * Sends a mail address change confirmation for an account list and user to the Accounts service,
 * then resumes a suspended caller with a StatusCodeModel that describes the outcome. The request
 * body is filled from the constructor values and enqueued. The Retrofit callback turns each kind
 * of reply into a model: the server body on success, a built model with code "500" or "400" for
 * those HTTP errors, and a model whose message is "network error" when the call itself fails.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Accounts
import jp.co.welvelix.growsnap.api.model.MailConfirmUserModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.common.Log

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ConfirmMailLambda(private val result: Continuation<Any?>,
                                 private val accountListId: Int,
                                 private val cognitoUserName: String,
                                 private val beforeEmail: String,
                                 private val afterEmail: String
) : (Boolean) -> Unit {

    override fun invoke(isOnline: Boolean) {
        val requestBody = MailConfirmUserModel()
        requestBody.accountListId = accountListId
        requestBody.userId = cognitoUserName
        requestBody.beforeEmail = beforeEmail
        requestBody.afterEmail = afterEmail

        val httpProcess = ApiService.service(Accounts::class.java).mailConfirm(requestBody)
        httpProcess.enqueue(object : Callback<StatusCodeModel> {
            override fun onResponse(call: Call<StatusCodeModel>, response: Response<StatusCodeModel>) {
                Log.log("call onResponse")
                var resultModel = response.body()
                // A body status of 600 carries a message meant for the user. It goes to the shared
                // alert handler rather than to the continuation.
                if (resultModel?.status == 600) {
                    Api.apiInterface?.onAlertMessage((resultModel.message))
                } else {
                    // Non-2xx replies have no parsed body, so a model is built here from the HTTP
                    // code instead.
                    if (response.code() == 500) {
                        Log.log("server error")
                        resultModel = StatusCodeModel()
                        resultModel.code = "500"
                    } else if (response.code() == 400) {
                        // Any failure to read or parse the error body, including a missing one,
                        // falls back to an empty object. The message check below then simply finds
                        // nothing.
                        val resultJson = try {
                            val resultString = response.errorBody()?.string()
                            JSONObject(resultString)
                        } catch (e: Exception) {
                            JSONObject()
                        }
                        resultModel = StatusCodeModel()
                        resultModel.code = "400"

                        // For example, an error body of {"message":"email conflict"} yields code
                        // "400" with message "email conflict". Any other 400 gets only the code.
                        if (resultJson.optString("message") == "email conflict") {
                            Log.log("email conflict")
                            resultModel.message = "email conflict"
                        }
                    }
                    // Other status codes with no parsed body resume the caller with null.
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
