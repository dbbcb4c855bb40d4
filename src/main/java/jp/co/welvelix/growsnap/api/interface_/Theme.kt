/*
 * Declares Retrofit GETs for themes: auto-suggested themes for given masks and objects, the full
 * theme list, and the template parts for one theme. Each call takes the mode path segment first,
 * with a default.
 */
package jp.co.welvelix.growsnap.api.interface_

import jp.co.welvelix.growsnap.api.model.SuggestThemeModel
import jp.co.welvelix.growsnap.api.model.ThemeListModel

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface Theme {
    /**
     * The objects value is sent as one string, and limit caps how many suggestions are returned.
     */
    @GET("/{mode}/api/app/themes/auto_suggest")
    fun getAutoSuggestThemeList(@Path("mode") mode: String = APIMode.mode,
                                @Query("account_list_id") accountListId: Int,
                                @Query("hash") hash: String,
                                @Query("number_of_masks") number_of_masks: Int,
                                @Query("objects") objects: String,
                                @Query("limit") limit: Int
    ): Call<List<SuggestThemeModel>>

    /**
     * This path has no /app/ segment, takes the account id as a String and sends no hash, unlike
     * the other calls here.
     */
    @GET("/{mode}/api/themes/theme_list")
    fun getThemeList(@Path("mode") mode: String = APIMode.mode,
                     @Query("account_list_id") accountListId: String
    ): Call<ThemeListModel>

    /**
     * Call<String> returns the raw body text instead of a parsed model. This only works if the
     * Retrofit instance has a converter that yields String.
     */
    @GET("/{mode}/api/app/themes/template_parts")
    fun getTemplateParts(
            @Path("mode") mode: String = APIMode.mode,
            @Query("account_list_id") account_list_id: String,
            @Query("hash") hash: String,
            @Query("id") id: String,
            @Query("photo_count") photoCount: String

    ): Call<String>

}
