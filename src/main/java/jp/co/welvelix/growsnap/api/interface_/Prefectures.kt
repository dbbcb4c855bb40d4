/*
 * Declares a single Retrofit GET that fetches the prefecture list.
 */
package jp.co.welvelix.growsnap.api.interface_

import jp.co.welvelix.growsnap.api.model.PrefecturesModel

import retrofit2.Call
import retrofit2.http.GET

interface Prefectures {
    /**
     * With no leading slash, Retrofit resolves this path against the base URL's path, not its host
     * root.
     */
    @GET("addresses/prefectures")
    fun getPrefectures() :Call<PrefecturesModel>
}
