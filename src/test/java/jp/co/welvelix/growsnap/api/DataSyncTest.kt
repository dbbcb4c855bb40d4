/*
 * Seeds a new account on the server, then runs the eleven loads that sign-in starts, through the
 * service the application bound. Each load reports success to one shared callback, which resumes
 * the waiting coroutine after the eleventh. The test then reads Realm through the Dagger DAOs.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterModel
import jp.co.welvelix.growsnap.api.model.RegisterCalendarModel
import jp.co.welvelix.growsnap.api.model.TagModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * After sign-in, the service the application bound at its start loads the account's server data into Realm.
 */
@RunWith(RobolectricTestRunner::class)
class DataSyncTest {
    @Test
    fun theLoadAfterSignInStoresTheServerDataInRealm() {
        val app = RuntimeEnvironment.getApplication() as GrowsnapApplication
        signIn(app)
        val id = app.accountListId
        // Today's date in the yyyy-MM-dd form the API uses, so the calendar entry and the list
        // fall on the current day.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).format(Date())
        await { Api.registerTags(TagModel().apply { accountListId = id; hash = app.hash; name = "Hanako" }) }
        await { Api.registerCalendar(RegisterCalendarModel().apply { accountListId = id; hash = app.hash; name = "Sports day"; startDate = today; finishDate = today }) }
        val growsnapId = await {
            // suspendCoroutine turns the callback's id into await's result. A null id makes the !!
            // below fail.
            suspendCoroutine<Int?> { c ->
                Api.registerGrowsnap(GrowsnapRegisterModel().apply { account_list_id = id; title = "First steps"; event_date = today; end_date = today; save_flg = 1 }) { _, gid, _, _ -> c.resume(gid) }
            }
        }!!

        // the calls SignInActivity.registerData makes
        val results = await {
            suspendCoroutine<List<Boolean>> { c ->
                val got = mutableListOf<Boolean>()
                // Callbacks may arrive on different threads, so the list is guarded. The coroutine
                // resumes only at the eleventh result; a load that never calls back makes await
                // time out.
                val done = { ok: Boolean -> synchronized(got) { got += ok; if (got.size == 11) c.resume(got) } }
                app.growsnapService!!.run {
                    setCalendarList(done); setHolidayCalendarList(done); setUserData(done); setTagsList(done); setNotificationList(done)
                    // A named argument, because the callback is not setLocalPushTicketList's only
                    // parameter.
                    setWeather(done); setNotificationSetting(done); setProductCalendar(done); setLocalPushTicketList(callback = done)
                    setCampaignBanner(done); setSharedGrowsnapList(done)
                }
            }
        }

        // Every load must succeed. The order they finish in does not matter, since all eleven
        // entries are compared with true.
        assertEquals(List(11) { true }, results)
        val db = app.appComponent()
        assertTrue(db.tagDao().selectAll(id)!!.any { it.name == "Hanako" })
        assertTrue(db.calendarDao().selectAll(id)!!.any { it.getName() == "Sports day" })
        assertEquals("First steps", db.growsnapListDao().select(growsnapId)!!.title)
        // No holidays or weather were seeded here, so non-empty tables show they came from the
        // server.
        assertTrue(db.holidayDao().selectAll()!!.isNotEmpty())
        assertTrue(db.weatherDao().selectAll().isNotEmpty())
    }
}
