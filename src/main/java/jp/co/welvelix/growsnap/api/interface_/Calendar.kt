package jp.co.welvelix.growsnap.api.interface_

import jp.co.welvelix.growsnap.api.model.CalendarListModel
import jp.co.welvelix.growsnap.api.model.DeleteCalendarModel
import jp.co.welvelix.growsnap.api.model.DeleteCommonCalendarModel
import jp.co.welvelix.growsnap.api.model.HolidayListModel
import jp.co.welvelix.growsnap.api.model.RegisterCalendarModel
import jp.co.welvelix.growsnap.api.model.RegisterCalendarResponseModel
import jp.co.welvelix.growsnap.api.model.StatusCodeModel
import jp.co.welvelix.growsnap.api.model.UpdateCalendarModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * カレンダー
 */

interface Calendar {

    /** カレンダーリスト取得 */
    @GET("/{mode}/api/app/calendar/list")
    fun getCalendarList(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String
    ): Call<CalendarListModel>

    /** 最近のカレンダーリスト取得 */
    @GET("/{mode}/api/app/calendar/lately")
    fun getLatelyCalendarList(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String,
        @Query("count") count: Int
    ): Call<CalendarListModel>

    /** カレンダー新規登録 */
    @POST("/{mode}/api/app/calendar/register")
    fun registerCalendar(
        @Body calendar: RegisterCalendarModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<RegisterCalendarResponseModel>

    /** カレンダー編集 */
    @POST("/{mode}/api/app/calendar/register")
    fun updateCalendar(
        @Body calendar: UpdateCalendarModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<StatusCodeModel>

    /** カレンダーデザイン編集 */
    @POST("/{mode}/api/app/calendar/register")
    fun updateCalendarDesign(
        @Body calendar: UpdateCalendarModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<StatusCodeModel>

    /** カレンダー削除 */
    @POST("/{mode}/api/app/calendar/delete")
    fun deleteCalendar(
        @Body calendar: DeleteCalendarModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<StatusCodeModel>

    /** エディタからのイベント削除: an own event is deleted, a common one hidden; the reply is read as text. */
    @POST("/{mode}/api/app/calendar/delete_event")
    fun deleteEventItem(@Body body: HashMap<String, Any?>, @Path("mode") mode: String = APIMode.mode): Call<String>

    /** カレンダーお知らせリスト取得 */
    @GET("/{mode}/api/app/calendar/common_list")
    fun getCommonCalendarList(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String,
        @Query("start_period_date") startPeriodDate: String,
        @Query("end_period_date") endPeriodDate: String
    ): Call<CalendarListModel>

    /** カレンダーお知らせ削除 */
    @POST("/{mode}/api/app/calendar/common_delete")
    fun deleteCommonCalendar(
        @Body calendar: DeleteCommonCalendarModel,
        @Path("mode") mode: String = APIMode.mode
    ): Call<StatusCodeModel>

    /** じぶんのきろく祝日リスト取得 */
    @GET("/{mode}/api/app/calendar/holiday_list")
    fun getHolidayList(
        @Path("mode") mode: String = APIMode.mode,
        @Query("account_list_id") accountListId: Int,
        @Query("hash") hash: String
    ): Call<HolidayListModel>

}
