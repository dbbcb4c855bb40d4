/*
 * Searches growsnaps by keyword for an account and passes the matching id list to a callback.
 * invoke ignores its Boolean argument, joins the keywords into one query string and enqueues the
 * request with Retrofit.
 */
package jp.co.welvelix.growsnap.api

import java.util.ArrayList
import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.SearchGrowsnapIdModel
import jp.co.welvelix.growsnap.common.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchGrowsnapListIdLambda(
    private val keywords: ArrayList<String>,
    private val accountListId: Int,
    private val hash: String,
    private val callback: (arrayList: ArrayList<Int>?) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        // Keywords are joined with single spaces, so ["cat", "park"] becomes "cat park" and an
        // empty list becomes an empty string.
        val keyword = keywords.joinToString(" ")
        ApiService.service(Growsnaps::class.java)
            .searchGrowsnap(keywords = keyword, accountListId = accountListId, hash = hash)
            .enqueue(object : Callback<SearchGrowsnapIdModel> {
                override fun onResponse(
                    call: Call<SearchGrowsnapIdModel>,
                    response: Response<SearchGrowsnapIdModel>
                ) {
                    Log.log("call onResponse")
                    val res = response.body()
                    if(res?.status != null && res.status == 600){
                        //アラートを表示
                        Api.apiInterface?.onAlertMessage(res.message)
                        return
                    }
                    // idList is null when the body is missing, which is the same value the
                    // callback receives on a transport failure.
                    val idList = res?.growsnapIds
                    callback(idList)
                }

                override fun onFailure(call: Call<SearchGrowsnapIdModel>, t: Throwable) {
                    Log.log(t.message)
                    Api.apiInterface?.onFailure(t)
                    callback(null)
                }
            })
    }
}
