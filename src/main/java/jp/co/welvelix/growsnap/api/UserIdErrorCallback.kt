/*
 * Maps a user reply to an Api.UserIdResult that names the kind of failure. The checks run in
 * order: body status 600 goes to the alert handler, then HTTP 500, then HTTP 400 parsed from the
 * error body, and otherwise the body itself is returned. A network failure gives "network error".
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.model.UserModel
import jp.co.welvelix.growsnap.common.Log

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

public class UserIdErrorCallback(private val ret: Continuation<Api.UserIdResult>): Callback<UserModel> {
    override fun onResponse(call: Call<UserModel>, response: Response<UserModel>) {
        val model = response.body()
        if (model?.status == 600) {
            Api.apiInterface?.onAlertMessage(model!!.message)
        } else{
            // Error replies have a null body, so the 600 check above is false and the outcome is
            // decided by the HTTP code.
            if (response.code() == 500) {
                //サーバーエラー
                Log.log("server error")
                ret.resume(Api.UserIdResult(null, "serverError"))
            } else if (response.code() == 400){
                // string() consumes the body stream, so it is read once and kept in json.
                val json = response.errorBody()?.string()
                // The 400 error body should be a JSON object with a "message" string. Otherwise
                // the message is treated as empty.
                val jsonObj = try { JSONObject(json ?: "") } catch (e: JSONException) { JSONObject() }
                // optString returns an empty string for a missing key, and putting it back lets
                // every later getString succeed. An empty message falls through to
                // "authenticationFailed".
                jsonObj.put("message", jsonObj.optString("message"))
                Log.log(jsonObj.getString("message"))
                // Set only by the two COGNITO branches and stays null for the others.
                var reason: String? = null
                val errorStr = if (jsonObj.getString("message") == "email conflict") {
                    Log.log("email conflict")
                    "emailConflict"
                } else if(jsonObj.getString("message") == "email host is not found") {
                    Log.log("host is not found")
                    "hostNotFound"
                } else if(jsonObj.getString("message") == "authentication failed") {
                    Log.log("unconfirmed")
                    "unconfirmed"
                } else if(jsonObj.getString("message").startsWith("COGNITO UNREGISTER")) {
                    Log.log("cognito unregister")
                    // reason is the fifth space-separated word, so "COGNITO UNREGISTER a b c"
                    // gives "c". A message with fewer than five words gives an empty string.
                    val strs = jsonObj.getString("message").split(" ")
                    if (strs.size >= 5) {
                        reason = strs[4]
                    } else {
                        reason = ""
                    }

                    "cognitoUnregister"
                } else if(jsonObj.getString("message").startsWith("COGNITO UNCONFIRMED")) {
                    Log.log("cognitoUnconfirmed")
                    val strs = jsonObj.getString("message").split(" ")
                    if (strs.size >= 5) {
                        reason = strs[4]
                    } else {
                        reason = ""
                    }
                    "cognitoUnconfirmed"
                } else {
                    Log.log("authentication failed")
                    "authenticationFailed"
                }

                ret.resume(Api.UserIdResult(null, errorStr, reason))
            } else {
                // Any other code, including 2xx, passes the body through, and a null body gives
                // (null, null).
                if (model == null) {
                    ret.resume(Api.UserIdResult(null, null))
                } else {
                    ret.resume(Api.UserIdResult(model, null))
                }
            }
        }
    }

    override fun onFailure(call: Call<UserModel>, t: Throwable) {
        Log.log("call onFailure")
        if (Api.apiInterface != null) {
            Api.apiInterface?.onFailure(t)
        }

        ret.resume(Api.UserIdResult(null, "network error"))
    }
}
