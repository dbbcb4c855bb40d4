/*
 * Wraps the tag-list request for one account id and hash in a Boolean-taking function. Each invoke
 * builds and enqueues a new call and forwards the result to the callback asynchronously.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Tags
import jp.co.welvelix.growsnap.api.model.TagsListModel
import jp.co.welvelix.growsnap.common.Log.log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fetches the tag list and passes it to [callback], or null on failure.
 */
internal class SetTagsListCallback(
	private val accountListId: Int,
	private val hash: String,
	private val callback: (tagsList: TagsListModel?) -> Unit
) : (Boolean) -> Unit {
	override fun invoke(p1: Boolean) {
		ApiService.service(Tags::class.java).getTagsList(
				accountListId = accountListId,
				hash = hash).apply {
			enqueue(object : Callback<TagsListModel> {

				override fun onResponse(call: Call<TagsListModel>, response: Response<TagsListModel>) {
					log("call onResponse")
					// Null for a non-success HTTP status, as well as on the failure path below.
					val tagsList = response.body()
					callback(tagsList)
				}

				override fun onFailure(call: Call<TagsListModel>, t: Throwable) {
					log("call onFailure")
					// The callback still runs when Api.apiInterface is null.
					Api.apiInterface?.onFailure(t)
					callback(null)
				}
			})
		}
	}
}
