/*
 * Enqueues the self-detail request from the Accounts service for the given account id and hash
 * whenever invoked, and delivers the parsed UserDetailModel, or null, to the callback.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Accounts
import jp.co.welvelix.growsnap.api.model.UserDetailModel
import jp.co.welvelix.growsnap.common.Log.log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fetches the user's own details and passes them to [callback], or null on failure.
 */
class SetUserDetailCallback(
	private val accountListId: Int,
	private val hash: String,
	private val callback: (userdetail: UserDetailModel?) -> Unit
) : (Boolean) -> Unit {
	override fun invoke(p1: Boolean) {
		ApiService.service(Accounts::class.java)
				.getSelfDetail(accountListId = accountListId, hash = hash).apply {
			enqueue(object : Callback<UserDetailModel> {

				override fun onResponse(call: Call<UserDetailModel>, response: Response<UserDetailModel>) {
					log("call onResponse")
					// body() is null when the server answers with a non-success status, so null
					// here does not by itself mean a network failure.
					val userDetail = response.body()
					callback(userDetail)
				}

				override fun onFailure(call: Call<UserDetailModel>, t: Throwable) {
					log("call onFailure")
					Api.apiInterface?.onFailure(t)
					callback(null)
				}
			})
		}
	}
}
