/*
 * Declares the Retrofit endpoints for growsnap records: listing, registering, editing single
 * fields, deleting, searching, sharing, reactions and photo favourites. Each method only builds a
 * Call, and nothing is sent until the caller executes or enqueues it. Every path starts with a
 * {mode} segment filled from APIMode.mode. Reads pass account_list_id and hash as query values,
 * while writes carry their data in a request body.
 */
package jp.co.welvelix.growsnap.api.interface_

import jp.co.welvelix.growsnap.api.model.AllGrowsnapListModel
import jp.co.welvelix.growsnap.api.model.BaseModel
import jp.co.welvelix.growsnap.api.model.CommonResultModel
import jp.co.welvelix.growsnap.api.model.GrowsnapCountUpModel
import jp.co.welvelix.growsnap.api.model.GrowsnapDeleteModel
import jp.co.welvelix.growsnap.api.model.GrowsnapListModel
import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterModel
import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterResponseModel
import jp.co.welvelix.growsnap.api.model.GrowsnapShareAccountListModel
import jp.co.welvelix.growsnap.api.model.GrowsnapShareModel
import jp.co.welvelix.growsnap.api.model.GrowsnapShareReactionChangedStateModel
import jp.co.welvelix.growsnap.api.model.GrowsnapShareReactionStateListModel
import jp.co.welvelix.growsnap.api.model.GrowsnapShareSendReactionModel
import jp.co.welvelix.growsnap.api.model.PartsRegisterModel
import jp.co.welvelix.growsnap.api.model.PhotoFavorite
import jp.co.welvelix.growsnap.api.model.SearchGrowsnapIdModel
import jp.co.welvelix.growsnap.api.model.SelfGrowsnapReactionModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.api.model.UploadFileModel
import jp.co.welvelix.growsnap.api.model.Weather

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime. Because each path starts with a slash, it
 * resolves from the host root, so any path on the base URL is dropped.
 */
interface Growsnaps {

    /**
     * The mode default is a Kotlin default argument that is evaluated at every call, so a later
     * change to APIMode.mode affects later requests. Because mode comes first here, callers must
     * name the other arguments to keep that default. Unlike the other reads, account_list_id is
     * taken as a String here.
     */
    @GET("/{mode}/api/app/growsnaps/growsnap_list")
    fun getGrowsnapList(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") account_list_id: String,
        @Query("hash") hash: String
    ): Call<GrowsnapListModel>

    /**
     * Returns AllGrowsnapListModel, which is a different model from the one getGrowsnapList
     * returns.
     */
    @GET("/{mode}/api/app/growsnaps/share_growsnap_list")
    fun getSharedGrowsnap(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String
    ): Call<AllGrowsnapListModel>

    /**
     * The reply is declared as a plain String rather than a model, so the caller does any parsing.
     */
    @GET("/{mode}/api/app/growsnaps/growsnap_parts")
    fun growsnapParts(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String,
        @Query("account_growsnap_id") accountGrowsnapId: Int
    ): Call<String>

    /**
     * In the POST methods the body comes first and mode last, so a positional call with only the
     * body keeps the default mode. updateGrowsnap posts the same body type to this same path but
     * reads the reply as CommonResultModel.
     */
    @POST("/{mode}/api/app/growsnaps/register")
    fun registerGrowsnap(
        @Body growsnapRegisterModel: GrowsnapRegisterModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<GrowsnapRegisterResponseModel>

    @POST("/{mode}/api/app/growsnaps/parts_regist")
    fun registerParts(
        @Body partsRegisterModel: PartsRegisterModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<CommonResultModel>

    /**
     * This and the next seven field updates post under /api/growsnaps, without the app segment.
     * Each sends the whole GrowsnapRegisterModel, and only the path names the field.
     */
    @POST("/{mode}/api/growsnaps/weather")
    fun updateGrowsnapWeather(
        @Body growsnapRegisterModel: GrowsnapRegisterModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<CommonResultModel>

    @POST("/{mode}/api/growsnaps/date")
    fun updateGrowsnapDate(
        @Body growsnapRegisterModel: GrowsnapRegisterModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<CommonResultModel>


    @POST("/{mode}/api/growsnaps/children")
    fun updateGrowsnapChildren(
        @Body growsnapRegisterModel: GrowsnapRegisterModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<CommonResultModel>

    @POST("/{mode}/api/growsnaps/children_height")
    fun updateGrowsnapHeight(
        @Body growsnapRegisterModel: GrowsnapRegisterModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<CommonResultModel>

    @POST("/{mode}/api/growsnaps/children_weight")
    fun updateGrowsnapWeight(
        @Body growsnapRegisterModel: GrowsnapRegisterModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<CommonResultModel>

    @POST("/{mode}/api/growsnaps/title")
    fun updateGrowsnapTitle(
        @Body growsnapRegisterModel: GrowsnapRegisterModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<CommonResultModel>

    @POST("/{mode}/api/growsnaps/place")
    fun updateGrowsnapPlace(
        @Body growsnapRegisterModel: GrowsnapRegisterModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<CommonResultModel>

    @POST("/{mode}/api/growsnaps/message")
    fun updateGrowsnapMessage(
        @Body growsnapRegisterModel: GrowsnapRegisterModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<CommonResultModel>

    @POST("/{mode}/api/app/growsnaps/register")
    fun updateGrowsnap(
        @Body growsnapUpdateModel: GrowsnapRegisterModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<CommonResultModel>

    @POST("/{mode}/api/app/growsnaps/count_up")
    fun countUpGrowsnap(@Body growsnapCountUpModel: GrowsnapCountUpModel, @Path("mode") mode: String = APIMode.mode): Call<BaseModel>

    /**
     * delete and deleteGrowsnap take the same GrowsnapDeleteModel but post to different paths, so
     * the caller chooses the server action by choosing the method.
     */
    @POST("/{mode}/api/app/growsnaps/delete")
    fun delete(@Body growsnapDeleteModel: GrowsnapDeleteModel,  @Path("mode") mode: String = APIMode.mode): Call<CommonResultModel>

    @POST("/{mode}/api/app/growsnaps/growsnap_delete")
    fun deleteGrowsnap(@Body growsnapDeleteModel: GrowsnapDeleteModel, @Path("mode") mode: String = APIMode.mode): Call<CommonResultModel>

    /**
     * The reply is a bare JSON list of UploadFileModel, not a wrapper model.
     */
    @GET("/{mode}/api/app/growsnaps/check_files")
    fun checkFiles(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String
    ): Call<List<UploadFileModel>>

    /**
     * The weather list needs no account_list_id or hash, only the mode segment.
     */
    @GET("/{mode}/api/app/growsnaps/weather")
    fun getWeatherList(
        @Path("mode") mode: String = APIMode.mode
    ): Call<List<Weather>>

    /**
     * The keywords go out as one query value. Retrofit percent-encodes it, so spaces or non-ASCII
     * text need no escaping by the caller.
     */
    @GET("/{mode}/api/app/growsnaps/search_result")
    fun searchGrowsnap(
        @Path("mode") mode: String = APIMode.mode,
        @Query("keywords") keywords: String,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String
    ): Call<SearchGrowsnapIdModel>

    @GET("/{mode}/api/app/growsnaps/reaction_status")
    fun selfGrowsnapReactionState(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String,
        @Query("account_growsnap_id") accountGrowsnapId: Int
    ): Call<SelfGrowsnapReactionModel>

    /**
     * Keyed by account_growsnap_id like the reaction read above. shareGrowsnap below replies with
     * StatusCodeModel instead of CommonResultModel.
     */
    @GET("/{mode}/api/app/growsnaps/share_list")
    fun growsnapShareAccountList(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String,
        @Query("account_growsnap_id") accountGrowsnapId: Int
    ): Call<GrowsnapShareAccountListModel>

    @POST("/{mode}/api/app/growsnaps/share")
    fun shareGrowsnap(
        @Body growsnapShareModel: GrowsnapShareModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<StatusCodeModel>

    /**
     * This GET and the POST below share the share_reaction path. The GET reads the current
     * reaction list, and the POST sends one reaction and gets back the changed state.
     */
    @GET("/{mode}/api/app/growsnaps/share_reaction")
    fun sharedGrowsnapReactionState(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String,
        @Query("account_growsnap_id") accountGrowsnapId: Int
    ): Call<GrowsnapShareReactionStateListModel>

    @POST("/{mode}/api/app/growsnaps/share_reaction")
    fun sendSharedGrowsnapReaction(
        @Body growsnapShareSendReactionModel: GrowsnapShareSendReactionModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<GrowsnapShareReactionChangedStateModel>

    /** エディタ保存: parts and thumbnail of one growsnap; the reply is read as text. */
    @POST("/{mode}/api/app/growsnaps/finish")
    fun finishGrowsnap(@Body body: HashMap<String, Any?>, @Path("mode") mode: String = APIMode.mode): Call<String>

    /**
     * Unlike finishGrowsnap above, whose HashMap body accepts any keys, this takes the typed
     * PhotoFavorite model, so the body's fields are fixed by that class.
     */
    @POST("/{mode}/api/app/growsnaps/photo_favorite")
    fun photoFavorite(
        @Body photoFavorite: PhotoFavorite,
        @Path("mode") mode: String = APIMode.mode
    ): Call<CommonResultModel>
}
