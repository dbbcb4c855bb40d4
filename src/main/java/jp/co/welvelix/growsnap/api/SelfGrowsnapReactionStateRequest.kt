/*
 * Asks the server for the reaction state of one of the user's own Growsnaps and resumes a
 * suspended coroutine with the model. The account id and hash are read from the application object
 * when the object is invoked, not when it is constructed. Other bodies resume the continuation,
 * and failures resume it with null.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.SelfGrowsnapReactionModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 自分のGrowsnap詳細のリアクション状態取得
 * @property cont コルーチンレスポンス
 * @property accountGrowsnapId GrowsnapID
 */
internal class SelfGrowsnapReactionStateRequest(private val cont: Continuation<SelfGrowsnapReactionModel?>,
		private val accountGrowsnapId: Int): (Boolean) -> Unit {
	override fun invoke(p1: Boolean) {
		val accountId = GrowsnapApplication.instance.accountListId
		val hash = GrowsnapApplication.instance.hash
		ApiService.service(Growsnaps::class.java)
				.selfGrowsnapReactionState(accountListId = accountId, hash = hash, accountGrowsnapId = accountGrowsnapId)
				.enqueue(object : Callback<SelfGrowsnapReactionModel> {
					override fun onResponse(call: Call<SelfGrowsnapReactionModel>,
							response: Response<SelfGrowsnapReactionModel>) {
						Log.log("call onResponse")
						// Reaching 600 means body() was non-null, so the !! cannot throw. A null
						// body falls through to else and resumes with null.
						when (response.body()?.status) {
							600 -> {
								Api.apiInterface?.onAlertMessage(response.body()!!.message)
							}
							else -> {
								cont.resume(response.body())
							}
						}
					}
					override fun onFailure(call: Call<SelfGrowsnapReactionModel>, t: Throwable) {
						Log.log("call onFailure")
						Api.apiInterface?.onFailure(t)
						cont.resume(null)
					}
				})
	}
}
