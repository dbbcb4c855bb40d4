/*
 * Requests an email address change for a Cognito user and resumes a waiting coroutine with a
 * StatusCodeModel that describes the result. A body with status 600 goes to the shared alert
 * handler. Otherwise HTTP 500 and 400 replies are replaced by synthetic models with code "500" or
 * "400", and a 400 also copies one of two known server messages. Other replies pass the body
 * through, as null when it is absent. A transport failure resumes with a model whose message is
 * "network error", which differs from the null given for a reply without a body.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Accounts
import jp.co.welvelix.growsnap.api.model.MailConfirmUserModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.common.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Cognito メールアドレス変更
 */
class ChangeMailLambda(private val result: Continuation<StatusCodeModel?>, private val accountListId: Int, private val cognitoUserName: String, private val beforeEmail: String, private val afterEmail: String) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        val model = MailConfirmUserModel()
        model.accountListId = accountListId
        model.userId = cognitoUserName
        model.beforeEmail = beforeEmail
        model.afterEmail = afterEmail
        ApiService.service(Accounts::class.java).mailChange(model).enqueue(object : Callback<StatusCodeModel> {
            override fun onResponse(call: Call<StatusCodeModel>, response: Response<StatusCodeModel>) {
                Log.log("call onResponse")
                var receiveModel = response.body()
                when {
                    (receiveModel?.status ?: 0) == 600 -> {
                        val api = Api.apiInterface
                        // ステータス 600 はサーバーからのメッセージを表示
                        api?.onAlertMessage(receiveModel!!.message)
                    }
                    else -> {
                        // Retrofit gives no body for error codes, so the HTTP status itself is
                        // mapped into a model here.
                        if (response.code() == 500) {
                            Log.log("server error")
                            receiveModel = StatusCodeModel()
                            receiveModel.code = "500"
                        } else if (response.code() == 400) {
                            val errorBody = response.errorBody()?.string()
                            // An empty or non-JSON error body becomes an empty object, so
                            // optString finds no match and the message stays unset while the code
                            // remains "400".
                            val jsonObject = try { JSONObject(errorBody ?: "") } catch (e: JSONException) { JSONObject() }
                            receiveModel = StatusCodeModel()
                            receiveModel.code = "400"
                            // Only "email conflict" and "email host is not found" are copied; any
                            // other server message leaves the message unset.
                            when(jsonObject.optString("message")){
                                "email conflict" -> {
                                    Log.log("email conflict")
                                    receiveModel.message = "email conflict"
                                }
                                "email host is not found" -> {
                                    Log.log("email host is not found")
                                    receiveModel.message = "email host is not found"
                                }
                            }
                        }
                        if (receiveModel != null) {
                            result.resume(receiveModel)
                        } else {
                            result.resume(null)
                        }
                    }
                }
            }
            override fun onFailure(call: Call<StatusCodeModel>, error: Throwable) {
                Log.log("call onFailure")
                val api = Api.apiInterface
                api?.onFailure(error)
                // The code stays unset here, unlike in the 400 and 500 models.
                val receiveModel = StatusCodeModel()
                receiveModel.message = "network error"
                result.resume(receiveModel)
            }
        })
    }
}
