/*
 * Central entry point that screens call for every server request. Most methods hand a request
 * object to execute, which starts a GlobalScope coroutine running executeSignIn with that object.
 * Suspend methods wrap this in suspendCoroutine, so the caller waits until the request object
 * resumes the continuation; callback-style methods return at once and report through their
 * callback. The account calls for sign-up and sign-in enqueue Retrofit calls directly instead.
 * Transport failures in postForText go to the single ApiInterface listener that a screen registers
 * with setApiInterface.
 */
package jp.co.welvelix.growsnap.api

import android.content.Context
import jp.co.welvelix.growsnap.api.interface_.Accounts
import jp.co.welvelix.growsnap.api.interface_.Calendar
import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import jp.co.welvelix.growsnap.api.model.*
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.RealmWrapper
import jp.co.welvelix.growsnap.db.dao.FamilyDao
import jp.co.welvelix.growsnap.db.dao.UserDao
import jp.co.welvelix.growsnap.db.model.ChildData
import jp.co.welvelix.growsnap.db.model.CustomerNotificationData
import jp.co.welvelix.growsnap.db.model.FamilyData
import jp.co.welvelix.growsnap.db.model.NewsNotificationData
import jp.co.welvelix.growsnap.db.model.UserData
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * API呼び出し窓口
 * Each call refreshes the Cognito token through executeSignIn, then runs its request class.
 */
object Api {

    /**
     * Implemented by the screen that shows errors; Api holds only one at a time, in listener.
     */
    interface ApiInterface {
        fun onAlertMessage(serverMessage: String?)
        /**
         * postForText forwards the throwable here together with its own caller's closeCallback.
         */
        fun onFailure(t: Throwable?, closeCallback: (() -> Unit)? = null)
        /** The generic error dialog: an alert without a server message. */
        fun onAlertErrorDialog() = onAlertMessage(null)
    }

    /**
     * Returned by both getUserId overloads; provisionalUserId defaults to null.
     */
    class UserIdResult(val userModel: UserModel?, val result: String?, val provisionalUserId: String? = null)
    /**
     * Returned by getFamilyList; both fields may be null.
     */
    class FamilyDataGetResult(val userData: UserData?, val familyDataList: List<FamilyData>?)
    class NotificationDataGetResult(val customerList: List<CustomerNotificationData>, val newsList: List<NewsNotificationData>)

    /**
     * Shared by every call. A later setApiInterface replaces the earlier screen's listener. While
     * it is null, failures are not reported, but postForText still resumes its caller.
     */
    private var listener: ApiInterface? = null
    val apiInterface: ApiInterface?
        get() = listener

    /**
     * Applies to all later calls; passing null stops failure reports.
     */
    fun setApiInterface(apiInterface: ApiInterface?) {
        listener = apiInterface
    }

    /**
     * Every wrapped request goes through here. It returns immediately and the request runs later
     * on a GlobalScope coroutine, which is not tied to any screen's lifecycle.
     */
    fun execute(request: (Boolean) -> Unit) {
        GlobalScope.launch { executeSignIn(request) }
    }

    /**
     * Posts a request whose reply is read as text: null for a non-2xx reply, "network error" on failure.
     */
    private suspend fun postForText(request: () -> Call<String>, closeCallback: (() -> Unit)?): String? = suspendCoroutine { cont ->
        execute {
            // This lambda does not read the Boolean it is given, so the request is enqueued in
            // either case. Calling request() here builds a fresh Retrofit Call for each attempt.
            request().enqueue(object : Callback<String> {
                // Retrofit gives a null body for a non-2xx reply, so the caller receives null
                // rather than the error text.
                override fun onResponse(call: Call<String>, response: Response<String>) = cont.resume(response.body())

                override fun onFailure(call: Call<String>, t: Throwable) {
                    apiInterface?.onFailure(t, closeCallback)
                    // The listener is told first, then the caller resumes with the sentinel text,
                    // which lets deleteEventItem tell a transport failure apart from a null reply.
                    cont.resume("network error")
                }
            })
        }
    }

    /**
     * Sign out (API): the Cognito session and the token sent with requests are dropped.
     */
    fun logout() {
        // Signs out of Cognito before clearing the token; once apiToken is null, the ApiService
        // interceptor sends requests with no Authorization header.
        GrowsnapApplication.instance.cognitoManager?.cognitoSignOut()
        GrowsnapApplication.instance.apiToken = null
    }

    // The account calls before and around sign-in go straight out; the caller has set the token.
    suspend fun getUserId(email: String): UserIdResult = suspendCoroutine {
        // The body carries only the email. UserIdCallback receives the continuation and must
        // resume it for the caller to continue.
        ApiService.service(Accounts::class.java).makeUserId(SignInUserModel().apply { this.email = email }).enqueue(UserIdCallback(it))
    }

    /**
     * Sign-up overload: the body also carries the name, and UserIdErrorCallback rather than
     * UserIdCallback resumes the caller.
     */
    suspend fun getUserId(email: String, name: String): UserIdResult = suspendCoroutine {
        val model = SignUpUserModel().apply { this.email = email; this.name = name }
        ApiService.service(Accounts::class.java).makeUserId(model).enqueue(UserIdErrorCallback(it))
    }

    /**
     * Maps the Cognito values onto the request's field names: cognitoUserName goes to user_id, and
     * s3IdentityId, which may be null, goes to cognito_identity_id.
     */
    suspend fun signup(name: String, email: String, cognitoUserId: String, cognitoUserName: String, s3Dir: String, s3IdentityId: String?): UserModel? = suspendCoroutine {
        val model = SignUpAuthModel().apply {
            this.name = name
            this.email = email
            cognito_user_id = cognitoUserId
            user_id = cognitoUserName
            s3_dir = s3Dir
            cognito_identity_id = s3IdentityId
        }
        ApiService.service(Accounts::class.java).signup(model).enqueue(SignupCallback(it))
    }

    /**
     * Sends the same email-only body as getUserId, to the signin endpoint; SigninCallback resumes
     * the caller with a user model or null.
     */
    suspend fun signin(email: String): UserModel? = suspendCoroutine {
        ApiService.service(Accounts::class.java).signin(SignInUserModel().apply { this.email = email }).enqueue(SigninCallback(it))
    }

    /**
     * From here on, each suspend call passes its continuation into a request object that execute
     * runs, and the caller stays suspended until that object resumes it.
     */
    suspend fun editMail(cognitoUserId: String?, newEmail: String?): StatusCodeModel? = suspendCoroutine { execute(EditMailLambda(it, cognitoUserId, newEmail)) }

    suspend fun editUser(user: EditUserModel): StatusCodeModel? = suspendCoroutine { execute(EditUserLambda(it, user)) }

    /**
     * Unlike the other calls, this one takes a Context and hands it on to UnregisterLambda.
     */
    suspend fun unregisterUser(accountListId: Int, email: String, userId: String, context: Context): Boolean =
            suspendCoroutine { execute(UnregisterLambda(it, accountListId, email, userId, context)) }

    /**
     * Callback style: this returns at once, and the callback later receives the status model,
     * which may be null.
     */
    fun agreement(accountListId: Int, hash: String, callback: (StatusCodeModel?) -> Unit) =
            execute(AgreementLambda(AgreementModel().apply { this.accountListId = accountListId; this.hash = hash }, callback))

    fun updateNotificationSetting(accountListId: Int, hash: String, magazine: Boolean, customer: Boolean, news: Boolean, event: Boolean,
                                  like: Boolean, callback: (StatusCodeModel?) -> Unit) =
            execute(UpdateNotificationSettingAction(magazine, customer, news, event, like, accountListId, hash, callback))

    /**
     * Forwards the push token and endpoint; like the other callback-style calls, it returns before
     * the request runs.
     */
    fun updateSnsToken(token: String, endpoint: String, callback: (StatusCodeModel?) -> Unit) = execute(UpdateSnsTokenAction(token, endpoint, callback))

    suspend fun makeAccountShareTemp(): MakeShareResponseModel? = suspendCoroutine { execute(MakeAccountShareTempLambda(it)) }

    /**
     * The continuation is typed Any? and the result is cast afterwards, so the request object may
     * resume with any value; a value of another type makes this cast throw ClassCastException.
     */
    suspend fun registerCalendar(calendar: RegisterCalendarModel): RegisterCalendarResponseModel? =
            suspendCoroutine<Any?> { execute(RegisterCalendarLambda(it, calendar)) } as RegisterCalendarResponseModel?

    suspend fun updateCalendar(calendar: UpdateCalendarModel): StatusCodeModel? = suspendCoroutine { execute(UpdateCalendarLambda(it, calendar)) }

    /**
     * Uses the same Any? continuation and cast as registerCalendar.
     */
    suspend fun deleteCalendar(calendar: DeleteCalendarModel): StatusCodeModel? =
            suspendCoroutine<Any?> { execute(DeleteCalendarLambda(it, calendar)) } as StatusCodeModel?

    suspend fun deleteCommonCalendar(calendar: DeleteCommonCalendarModel): StatusCodeModel? =
            suspendCoroutine<Any?> { execute(DeleteCommonCalendarLambda(it, calendar)) } as StatusCodeModel?

    /**
     * Deletes an own event, or hides a common event, from the editor; the reply JSON carries status.
     */
    suspend fun deleteEventItem(accountListId: Int, calendarId: Int, objectId: String?, message: String): JSONObject? {
        // The hash is read from the application at call time rather than passed in, and objectId
        // is sent as given, even when null.
        val body = hashMapOf<String, Any?>("account_list_id" to accountListId, "hash" to GrowsnapApplication.instance.hash, "calendar_id" to calendarId, "object_id" to objectId)
        // unConvertService reads the reply as text, which is parsed below. closeCallback is null,
        // so a failure reaches the listener without one.
        val reply = postForText({ ApiService.unConvertService(Calendar::class.java).deleteEventItem(body) }, null)
        // A non-2xx reply and a transport failure both log the caller's message and return null.
        if (reply == null || reply == "network error") {
            Log.log(message)
            return null
        }
        // JSONObject throws JSONException when the text is not a JSON object.
        return JSONObject(reply)
    }

    suspend fun getChildList(db: RealmWrapper, accountListId: Int): MutableList<ChildData> {
        // Each child in the reply is upserted into the local database. A null reply skips this and
        // leaves the stored rows as they were.
        suspendCoroutine<ChildListModel?> { cont -> execute(SetChildListCallback(accountListId) { cont.resume(it) }) }?.forEach { ChildData(it).upsert(db) }
        // The list returned is what select reads back from the database for accountListId, not the
        // reply itself, so a list is returned even when the reply was null.
        return ChildData().select(db, accountListId).toMutableList()
    }

    /**
     * Uses the same Any? continuation and cast as registerCalendar.
     */
    suspend fun registerChild(child: ChildModel): StatusCodeModel? = suspendCoroutine<Any?> { execute(RegisterChildLambda(it, child)) } as StatusCodeModel?

    suspend fun getCouponList(accountListId: Int): CouponListModel = suspendCoroutine { execute(CouponListCallback(CouponListResumeLambda(it), accountListId)) }

    fun checkAliceTicket(accountListId: Int, hash: String, callback: (AliceTicketCheckModel?) -> Unit) =
            execute(CheckAliceTicketLambda(accountListId, hash, callback))

    fun activateAliceTicket(model: ActivateAliceTicketRequestModel, callback: (AliceActivateModel?) -> Unit) =
            execute(ActivateAliceTicketLambda(model, callback))

    /**
     * Does not go through execute. FamilyDataLoader is invoked directly inside the suspend block
     * and is handed the continuation to resume.
     */
    suspend fun getFamilyList(userDao: UserDao, familyDao: FamilyDao, userId: String, accountListId: Int): FamilyDataGetResult =
            suspendCoroutine { FamilyDataLoader(it, userDao, userId, familyDao, accountListId).invoke() }

    /**
     * Uses the same Any? continuation and cast as registerCalendar.
     */
    suspend fun registerFamily(accountListId: Int, family: FamilyData): StatusCodeModel? =
            suspendCoroutine<Any?> { execute(RegisterFamilyLambda(it, accountListId, family)) } as StatusCodeModel?

    suspend fun registerUser(user: UserData): StatusCodeModel? = suspendCoroutine { execute(RegisterUserLambda(it, user)) }

    /**
     * Uses the same Any? continuation and cast as registerCalendar.
     */
    suspend fun deleteFamily(family: FamilyData): StatusCodeModel? = suspendCoroutine<Any?> { execute(DeleteFamilyLambda(it, family)) } as StatusCodeModel?

    suspend fun getGrowsnapParts(accountListId: Int, hash: String, accountGrowsnapId: Int, closeCallback: (() -> Unit)? = null): String? =
            suspendCoroutine { execute(GrowsnapPartsRequestLambda(it, accountListId, hash, accountGrowsnapId, closeCallback)) }

    fun registerGrowsnap(model: GrowsnapRegisterModel, callback: (Boolean?, Int?, Boolean, Boolean) -> Unit) = execute(RegisterGrowsnapLambda(model, callback))

    fun updateGrowsnap(model: GrowsnapRegisterModel, callback: (Boolean?) -> Unit) = execute(UpdateGrowsnapLambda(model, callback))

    /**
     * The detail's field edits: weather, dates, children, heights, weights, title, place and message, each through
     * its own endpoint in turn; callback gets the last one's result.
     */
    fun updateGrowsnapFields(model: GrowsnapRegisterModel, callback: (Boolean) -> Unit) {
        // Set before the chain starts, because all eight handlers share this one model instance.
        model.hash = GrowsnapApplication.instance.hash
        // The handlers are nested so that each one holds the next. execute runs only the outermost
        // weather handler, and callback sits innermost, inside the message handler.
        execute(UpdateGrowsnapWeatherHandler(model, UpdateGrowsnapDateHandler(model, UpdateGrowsnapChildrenHandler(model,
                UpdateGrowsnapHeightHandler(model, UpdateGrowsnapWeightHandler(model, UpdateGrowsnapTitleHandler(model,
                UpdateGrowsnapPlaceHandler(model, UpdateGrowsnapMessageHandler(model, callback)))))))))
    }

    /**
     * Saves the editor's parts and thumbnail (a data URL); the reply JSON is returned as text.
     */
    suspend fun finishGrowsnap(accountListId: Int, accountGrowsnapId: Int, publicUUID: String?, thumbnail: String?, parts: Any?, date: Date,
                               closeCallback: (() -> Unit)? = null): String? {
        // The date is sent as date.time, in milliseconds since the epoch; for example, Date(0) is
        // sent as 0. Gson serialises parts as it stands, and the hash comes from the application.
        val body = hashMapOf<String, Any?>("account_list_id" to accountListId, "hash" to GrowsnapApplication.instance.hash, "account_growsnap_id" to accountGrowsnapId,
                "public_uuid" to publicUUID, "thumbnail" to thumbnail, "parts" to parts, "date" to date.time)
        // Unlike deleteEventItem, this returns the text unparsed, so callers must check for null
        // and for the "network error" text themselves.
        return postForText({ ApiService.unConvertService(Growsnaps::class.java).finishGrowsnap(body) }, closeCallback)
    }

    /**
     * CountUpGrowsnapLambda is referenced as a single instance rather than constructed, so every
     * call runs that same instance.
     */
    fun countUpGrowsnap() = execute(CountUpGrowsnapLambda)

    fun delete(growsnapListId: Int, callback: (Boolean) -> Unit) = execute(DeleteLambda(growsnapListId, callback))

    fun deleteGrowsnap(growsnapListId: Int, callback: (Boolean) -> Unit) = execute(DeleteGrowsnapLambda(growsnapListId, callback))

    fun searchGrowsnapListId(accountListId: Int, hash: String, keywords: ArrayList<String>, callback: (ArrayList<Int>?) -> Unit) =
            execute(SearchGrowsnapListIdLambda(keywords, accountListId, hash, callback))

    suspend fun getSelfGrowsnapReactionState(accountGrowsnapId: Int): SelfGrowsnapReactionModel? =
            suspendCoroutine { execute(SelfGrowsnapReactionStateRequest(it, accountGrowsnapId)) }

    suspend fun getGrowsnapShareAccountList(accountGrowsnapId: Int): GrowsnapShareAccountListModel? =
            suspendCoroutine { execute(GrowsnapShareAccountListLambda(it, accountGrowsnapId)) }

    suspend fun saveGrowsnapShareAccountList(accountGrowsnapId: Int, shareAccountListIdList: ArrayList<Int>): Boolean? =
            suspendCoroutine { execute(SaveGrowsnapShareAccountListLambda(it, accountGrowsnapId, shareAccountListIdList)) }

    suspend fun getGrowsnapShareReactionState(accountGrowsnapId: Int): GrowsnapShareReactionStateListModel? =
            suspendCoroutine { execute(GrowsnapShareReactionStateLambda(it, accountGrowsnapId)) }

    suspend fun changeGrowsnapShareReactionState(targetGrowsnapShareId: Int, reactionType: Int, reactionStatus: Boolean): GrowsnapShareReactionChangedStateModel? =
            suspendCoroutine { execute(ChangeGrowsnapShareReactionStateLambda(it, targetGrowsnapShareId, reactionType, reactionStatus)) }

    fun setPhotofavorite(growsnapId: Int, photo: String, photoFavoriteFlg: Int, callback: (Boolean) -> Unit) =
            execute(SetPhotofavoriteCallback(growsnapId, photo, photoFavoriteFlg, callback))

    /**
     * updateDate defaults to null; UnreadTicketExistsCheck passes only the account, hash and
     * callback.
     */
    fun getLocalPushTicketList(accountListId: Int, hash: String, updateDate: String? = null, successCallback: (LocalPushTicketListModel?) -> Unit) =
            execute(LocalPushTicketListRequest(updateDate, accountListId, hash, 10, successCallback))

    /**
     * Uses the same Any? continuation and cast as registerCalendar. photoPrintAddCart below casts
     * to a non-null Boolean, so resuming it with null makes the cast throw.
     */
    suspend fun makeS3Directory(): PhotoPrintS3DirModel? = suspendCoroutine<Any?> { execute(MakeS3DirectoryLambda(it)) } as PhotoPrintS3DirModel?

    suspend fun photoPrintAddCart(photos: List<String>, freeSerialize: String): Boolean =
            suspendCoroutine<Any?> { execute(PhotoPrintAddCartLambda(it, photos, freeSerialize)) } as Boolean

    suspend fun getStampList(templateId: Int): List<StampModel>? = suspendCoroutine { execute(StampListLambda(it, templateId)) }

    suspend fun registerTags(tag: TagModel): StatusCodeModel? = suspendCoroutine { execute(RegisterTagsLambda(it, tag)) }

    suspend fun registerTagWithGrowsnaps(data: TagConnectGsModel): StatusCodeModel? = suspendCoroutine { execute(RegisterTagWithGrowsnapsLambda(it, data)) }

    suspend fun getAutoSuggestThemeList(numberOfMasks: Int, objects: String): List<SuggestThemeModel>? =
            suspendCoroutine { execute(GetAutoSuggestThemeListLambda(it, numberOfMasks, objects)) }

    /**
     * closeCallback defaults to null, as it does in getGrowsnapParts.
     */
    suspend fun getTemplateParts(templateId: Int, photoCount: Int, closeCallback: (() -> Unit)? = null): String? =
            suspendCoroutine { execute(TemplatePartsLambda(it, templateId, photoCount, closeCallback)) }

    fun registerWebShare(accountGrowsnapId: Int, callback: (ShareRegister?) -> Unit) = execute(RegisterWebShareLambda(accountGrowsnapId, callback))

    fun deleteWebShare(accountGrowsnapId: Int, callback: (ShareModel?) -> Unit) = execute(DeleteWebShareLambda(accountGrowsnapId, callback))

    suspend fun getWebShareDetail(accountGrowsnapId: Int): List<ShareModel>? = suspendCoroutine { execute(WebShareDetailLambda(it, accountGrowsnapId)) }
}
