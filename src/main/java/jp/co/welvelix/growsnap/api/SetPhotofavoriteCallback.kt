/*
 * Sends a photo favorite update built from the constructor values plus the account id and hash
 * held by GrowsnapApplication.instance, then turns the reply into a Boolean for the callback. A
 * status-600 body becomes an alert with no callback. Otherwise the result is true only when the
 * HTTP code is 200 and the body code is "200".
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.CommonResultModel
import jp.co.welvelix.growsnap.api.model.PhotoFavorite
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sets the favorite flag of a photo; passes true to [callback] when the server reports code "200".
 */
class SetPhotofavoriteCallback(private val growsnapId: Int, private val photo: String, private val photoFavoriteFlg: Int,
	private val callback: (result: Boolean) -> Unit) : (Boolean) -> Unit {
	override fun invoke(p1: Boolean) {
		ApiService.service(Growsnaps::class.java)
			.photoFavorite(PhotoFavorite().apply {
				growsnap_list_id = growsnapId
				photo = this@SetPhotofavoriteCallback.photo
				photo_favorite_flg = photoFavoriteFlg
				account_list_id = GrowsnapApplication.instance.accountListId
				hash = GrowsnapApplication.instance.hash
			})
			.apply {
				enqueue(object : Callback<CommonResultModel?> {

					override fun onResponse(call: Call<CommonResultModel?>, response: Response<CommonResultModel?>) {

						response.body()?.let {
							if (it.status == 600) {
								Api.apiInterface?.onAlertMessage(it.message)
								// Returning here skips the success check below, so the callback
								// never fires in this case.
								return
							}
						}

						// Example: HTTP 200 with a body code of "500" gives false, and so does any
						// non-200 HTTP status, which short-circuits before the body is read.
						if (response.code() == 200 && response.body()!!.code == "200") {
							callback(true)
						} else callback(false)
					}

					override fun onFailure(call: Call<CommonResultModel?>, t: Throwable) {
						Api.apiInterface?.onFailure(t)
						callback(false)
					}
				})
			}
	}
}
