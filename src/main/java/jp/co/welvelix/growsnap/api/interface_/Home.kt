/*
 * Declares the Retrofit GET endpoints for the campaign banner, local push tickets and the product
 * calendar. Each fills the {mode} segment from APIMode.mode, sends account_list_id and hash, and
 * returns an unsent Call.
 */
package jp.co.welvelix.growsnap.api.interface_

import jp.co.welvelix.growsnap.api.model.CampaignBannerModel
import jp.co.welvelix.growsnap.api.model.LocalPushTicketListModel
import jp.co.welvelix.growsnap.api.model.ProductCalendarModel

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface Home {

    /**
     * Also sends app_version, so the server receives the caller's version string along with the
     * account keys.
     */
    @GET("/{mode}/api/app/campaign/info")
    fun getCampaignBanner(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String,
        @Query("app_version") appVersion: String,
    ): Call<CampaignBannerModel>

    /**
     * Two overloads share this path. Kotlin picks this one when no lastGsUpdate is passed, and the
     * request then carries no last_gs_update parameter.
     */
    @GET("/{mode}/api/app/ticket/info")
    fun getLocalPushTicketList(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String,
        @Query("count") count: Int,
    ): Call<LocalPushTicketListModel>

    @GET("/{mode}/api/app/ticket/info")
    fun getLocalPushTicketList(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String,
        @Query("count") count: Int,
        @Query("last_gs_update") lastGsUpdate: String,
    ): Call<LocalPushTicketListModel>

    @GET("/{mode}/api/app/home/product_calendar")
    fun getProductCalendar(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String,
    ): Call<ProductCalendarModel>
}
