/*
 * Adds a family member on the server from a local UserData record and resumes a suspended
 * coroutine with the outcome. invoke ignores its Boolean argument. It copies the account id, name,
 * relation and birthday into an EditUserModel, then enqueues the request. The callback resumes the
 * Continuation with the body, with null for an empty body, or with a model whose message is
 * "network error" on transport failure.
 */
package jp.co.welvelix.growsnap.api

import java.text.SimpleDateFormat
import java.util.Locale
import jp.co.welvelix.growsnap.api.interface_.FamilyList
import jp.co.welvelix.growsnap.api.model.EditUserModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.db.model.UserData
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterUserLambda(
    private val result: Continuation<StatusCodeModel?>,
    private val user: UserData
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        //ユーザー追加
        EditUserModel().apply {
            accountListId = user.accountListId
            name = user.name
            relationship = user.relation
            // The birthday is formatted as a four-digit year, a two-digit month and a two-digit
            // day joined by hyphens. A null birthday is sent as an empty string.
            birthday = if(user.birthday != null) SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).format(user.birthday!!) else ""
        }.let {
            ApiService.service(FamilyList::class.java)
                .registerUser(it)
                .enqueue(object : Callback<StatusCodeModel> {
                    override fun onResponse(
                        call: Call<StatusCodeModel>,
                        response: Response<StatusCodeModel>
                    ) {
                        Log.log("call onResponse")
                        val res = response.body()
                        // Status 600 shows the message as an alert and returns, so the
                        // continuation is not resumed on this path.
                        if(res?.status != null && res.status == 600){
                            //アラートを表示
                            Api.apiInterface?.onAlertMessage(res.message)
                            return
                        }
                        if(res == null){
                            result.resume(null)
                        }else{
                            result.resume(res)
                        }
                    }

                    override fun onFailure(call: Call<StatusCodeModel>, t: Throwable) {
                        Log.log("call onFailure")
                        Api.apiInterface?.onFailure(t)
                        result.resume(StatusCodeModel().apply {
                            message = "network error"
                        })
                    }
                })
            }
    }
}
