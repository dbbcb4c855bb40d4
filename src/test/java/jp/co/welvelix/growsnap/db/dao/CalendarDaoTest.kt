/*
 * Checks CalendarDao's month listing and its lookup of events starting or ending on a given day.
 * Before each test the Realm is emptied and seeded with four account events for account 7, one of
 * them flagged deleted and one in a different month, plus one common event stored through
 * CommonCalendarDao. Both queries merge account and common events.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import io.realm.RealmConfiguration
import jp.co.welvelix.growsnap.api.model.CalendarModel
import jp.co.welvelix.growsnap.db.model.CalendarData
import jp.co.welvelix.growsnap.db.model.CommonCalendarData
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Locale

/** The event calendar by month and today's events for the daily reminder. */
class CalendarDaoTest {
    /**
     * With deleteRealmIfMigrationNeeded, a schema change drops the stored data instead of
     * migrating it.
     */
    private val realm = Realm.getInstance(RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().schemaVersion(0).build())
    private val dao = CalendarDao(realm)
    /**
     * Parses the yyyy-MM-dd strings that the events also use for their start and finish dates.
     */
    private val day = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)

    /**
     * accountListId is fixed at 7, the account both queries ask for.
     */
    private fun event(name: String, start: String, finish: String, accountCalendarId: Int = 0, calendarListId: Int = 0, deleteFlg: Int = 0) =
            CalendarModel().apply {
                this.accountCalendarId = accountCalendarId
                this.calendarListId = calendarListId
                accountListId = 7
                this.name = name
                startDate = start
                finishDate = finish
                this.deleteFlg = deleteFlg
            }

    @Before
    fun store() {
        // deleteAll clears account and common events alike, so every test starts from the same
        // five events.
        realm.executeTransaction { it.deleteAll() }
        dao.insertOrUpdate(CalendarData(event("trip", "2020-05-20", "2020-05-22", accountCalendarId = 1)))
        dao.insertOrUpdate(CalendarData(event("birthday", "2020-05-03", "2020-05-03", accountCalendarId = 2)))
        // deleteFlg 1 marks an event both queries must leave out.
        dao.insertOrUpdate(CalendarData(event("removed", "2020-05-04", "2020-05-04", accountCalendarId = 3, deleteFlg = 1)))
        dao.insertOrUpdate(CalendarData(event("june", "2020-06-01", "2020-06-01", accountCalendarId = 4)))
        // The common event is stored through its own DAO, yet the account queries below must
        // return it.
        CommonCalendarDao(realm).insertOrUpdate(CommonCalendarData(event("children's day", "2020-05-05", "2020-05-05", calendarListId = 9)))
    }

    @Test
    fun monthListsLiveAccountAndCommonEventsByStartDate() {
        val may = dao.selectAllByMonth(7, day.parse("2020-05-01")!!, day.parse("2020-05-31")!!)

        // The deleted event and the one outside the month are left out, the common event is merged
        // in, and the result is ordered by start date: birthday, then children's day, then trip.
        assertEquals(listOf("birthday", "children's day", "trip"), may.map { it.getName() })
    }

    @Test
    fun reminderFindsEventsStartingOrEndingToday() {
        // Matches trip through its finish date, since it started two days earlier.
        assertEquals(listOf("trip"), dao.selectByStartDateOrEndDate(7, day.parse("2020-05-22")!!).map { it.getName() })
        // The common event is matched on its start date.
        assertEquals(listOf("children's day"), dao.selectByStartDateOrEndDate(7, day.parse("2020-05-05")!!).map { it.getName() })
    }
}
