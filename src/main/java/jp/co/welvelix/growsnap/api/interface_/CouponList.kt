/*
 * Declares Retrofit endpoints for a coupon list and for checking, requesting and activating Alice
 * tickets; each method returns a Call that the caller must execute or enqueue. The mode path
 * segment defaults to APIMode.mode, read at each call, so every URL begins with the current mode.
 */
package jp.co.welvelix.growsnap.api.interface_

import jp.co.welvelix.growsnap.api.model.ActivateAliceTicketRequestModel
import jp.co.welvelix.growsnap.api.model.AliceActivateModel
import jp.co.welvelix.growsnap.api.model.AliceShopCheckModel
import jp.co.welvelix.growsnap.api.model.AliceTicketCheckModel
import jp.co.welvelix.growsnap.api.model.AliceTicketRequestModel
import jp.co.welvelix.growsnap.api.model.CouponListModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CouponList {

    /** クーポンリスト取得 */
    @GET("/{mode}/api/settings/coupon_list/{account_list_id}")
    fun getCouponList(
        @Path("account_list_id") accountListId: Int,
        @Path("mode") mode: String = APIMode.mode
    ): Call<CouponListModel>

    /**
     * Checks the account's ticket state, identified by account_list_id plus a hash query value.
     */
    @GET("/{mode}/api/app/orders/check_alice_ticket")
    fun checkAliceTicket(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String
    ): Call<AliceTicketCheckModel>

    /**
     * Sends the shop code as cd_tenpo; unlike the check and activate paths, this path has no app
     * segment.
     */
    @GET("/{mode}/api/orders/check_shop")
    fun checkAliceShopName(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("cd_tenpo") cdTenpo: String
    ): Call<AliceShopCheckModel>

    /**
     * The request model goes out as the JSON body; the reply holds only a status code.
     */
    @POST("/{mode}/api/orders/alice_ticket")
    fun ticketAlice(
        @Body aliceTicketRequestModel: AliceTicketRequestModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<StatusCodeModel>

    @POST("/{mode}/api/app/orders/activate_alice_ticket")
    fun activateAliceTicket(
        @Body activateAliceTicketRequestModel: ActivateAliceTicketRequestModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<AliceActivateModel>

}
