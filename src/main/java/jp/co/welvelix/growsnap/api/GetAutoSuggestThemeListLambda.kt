/*
 * Requests theme suggestions for a title and resumes a coroutine Continuation with the list.
 * invoke passes the account id and hash from GrowsnapApplication.instance, mask as
 * number_of_masks, title as objects and a fixed limit of 7. It has neither a status 600 check nor
 * any call to Api.apiInterface.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Theme
import jp.co.welvelix.growsnap.api.model.SuggestThemeModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fetches at most 7 theme suggestions for title.
 */
internal class GetAutoSuggestThemeListLambda(
    private val result: Continuation<List<SuggestThemeModel>?>,
    private val mask: Int,
    private val title: String
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        ApiService
            .service(Theme::class.java)
            .getAutoSuggestThemeList(
                accountListId = GrowsnapApplication.instance.accountListId,
                hash = GrowsnapApplication.instance.hash,
                number_of_masks = mask,
                objects = title,
                limit = 7
            )
            .enqueue(object : Callback<List<SuggestThemeModel>> {
                override fun onResponse(call: Call<List<SuggestThemeModel>>, response: Response<List<SuggestThemeModel>>) {
                    Log.log("call onResponse")
                    // The body is null for a non-2xx response, the same value onFailure resumes
                    // with, so callers cannot tell the two cases apart.
                    result.resume(response.body())
                }

                override fun onFailure(call: Call<List<SuggestThemeModel>>, t: Throwable) {
                    Log.log("call onFailure")
                    result.resume(null)
                }
            })
    }
}
