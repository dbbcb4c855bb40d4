/*
 * Robolectric tests of the event calendar screen, which each open it the way a user does: sign in,
 * build the home screen, tap its toolbar icon, then build CalendarActivity from the intent home
 * recorded. Events and growsnaps are created on the server first, so the calendar's own load must
 * bring them in. The helpers poll the main looper because rows and stored events appear only after
 * asynchronous replies. The tests cover paging by month, the add, edit and delete dialog, swapping
 * an end date set before the start, and the two actions of a row's button.
 */
package jp.co.welvelix.growsnap.home

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import jp.co.welvelix.growsnap.GalleryActivity
import jp.co.welvelix.growsnap.MainActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.signIn
import jp.co.welvelix.growsnap.calendar.CalendarActivity
import jp.co.welvelix.growsnap.calendar.CalendarEventDialog
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.component.DateSelectorView
import jp.co.welvelix.growsnap.component.EllipsisEditTextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

/** The event calendar, opened from the home toolbar, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    /**
     * A fresh application per test; signIn fills in the account, hash and user that the
     * HomeSupport helpers read.
     */
    private val app = RuntimeEnvironment.getApplication() as GrowsnapApplication

    @Before
    fun signedIn() = signIn(app)

    /**
     * Robolectric records started activities without launching them, so the calendar is built from
     * the intent home started. It is then idled so its first load is queued.
     */
    private fun calendar(): CalendarActivity {
        val home = app.home()
        home.v<View>(R.id.toolbarRightImage).performClick()
        return Robolectric.buildActivity(CalendarActivity::class.java, shadowOf(home).nextStartedActivity).setup().get().also { idle() }
    }

    private fun CalendarActivity.row(name: String): View {
        val list = v<RecyclerView>(R.id.calendarEventRecyclerView)
        var row: View? = null
        // Only rows the RecyclerView has attached are searched, and the search repeats until the
        // title appears, because events arrive after the activity is created.
        until { row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.v<TextView>(R.id.calendarEventTitle).text == name }; row != null }
        return row!!
    }

    private fun CalendarActivity.dialog(): CalendarEventDialog {
        // Idling first lets the fragment transaction that shows the dialog commit; otherwise the
        // lookup by tag gives null and the cast throws.
        idle()
        return supportFragmentManager.findFragmentByTag("CalendarEventDialog") as CalendarEventDialog
    }

    /** The dialog's save or delete done: the dialog closed (a tap on a row opens none before) and the account's events stored. */
    private fun CalendarActivity.saved(vararg names: String) = until {
        // The stored names must match names exactly and in the DAO's order, so calling saved()
        // with no names waits for the account to have no events left.
        supportFragmentManager.findFragmentByTag("CalendarEventDialog") == null && app.appComponent().calendarDao().selectAll(app.accountListId)!!.map { it.name } == names.toList()
    }

    @Test
    fun theMonthShowsItsEventsAndPagesByMonth() {
        // Registered before the calendar opens, dated today, so the current month's first load
        // already lists it.
        app.event("Sports day")
        val calendar = calendar()
        calendar.row("Sports day")
        calendar.v<ViewPager>(R.id.calendarPager).currentItem += 1; idle()
        // The expected header is built from the first of the current month plus one month. MONTH
        // is zero-based, hence the +1: in December 2020 this gives year 2021 and month index 0,
        // shown as 1.
        val next = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, 1) }
        assertEquals(calendar.getString(R.string.calendar_current_gs_header, next[Calendar.YEAR], next[Calendar.MONTH] + 1),
            calendar.v<TextView>(R.id.calendarGsHeaderTitle).text)
    }

    @Test
    fun anEventIsAddedEditedThenDeleted() {
        val calendar = calendar()
        // The add button is the right-end image inside the calendar's own toolbar.
        calendar.v<View>(R.id.calendarToolBar).v<View>(R.id.toolbarRightEndImage).performClick()
        var dialog = calendar.dialog()
        dialog.requireView().v<EllipsisEditTextView>(R.id.calendarEventName).text = "Picnic"
        dialog.requireView().v<View>(R.id.calendarEventSaveButton).performClick()
        // Waits for the dialog to close and for exactly one stored event named Picnic.
        calendar.saved("Picnic")
        calendar.row("Picnic").v<View>(R.id.calendarEventTitle).performClick()
        dialog = calendar.dialog()
        dialog.requireView().v<EllipsisEditTextView>(R.id.calendarEventName).text = "Hike"
        dialog.requireView().v<View>(R.id.calendarEventSaveButton).performClick()
        // Still a single stored event, so saving an opened event renames it rather than adding a
        // second one.
        calendar.saved("Hike")
        calendar.row("Hike").v<View>(R.id.calendarEventTitle).performClick()
        dialog = calendar.dialog()
        // Delete asks for confirmation first; idling shows that alert so getLatestAlertDialog
        // returns it.
        dialog.requireView().v<View>(R.id.calendarEventDeleteButton).performClick(); idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        calendar.saved()
    }

    @Test
    fun anEndDateBeforeTheStartIsSwapped() {
        val calendar = calendar()
        calendar.v<View>(R.id.calendarToolBar).v<View>(R.id.toolbarRightEndImage).performClick()
        val view = calendar.dialog().requireView()
        view.v<CheckBox>(R.id.calendarEventDateCheck).isChecked = true
        val from = view.v<DateSelectorView>(R.id.calendarEventDateSelectorFrom)
        val to = view.v<DateSelectorView>(R.id.calendarEventDateSelectorTo)
        // Start 2020-05-10, then end 2020-05-01, which is earlier than the start; the assertion
        // expects the selectors to end up as 05-01 and 05-10.
        from.pick(10); to.pick(1)
        assertEquals(listOf("2020-05-01", "2020-05-10"), listOf(from.selectedValueDateString, to.selectedValueDateString))
    }

    /** Picks 2020-05-day in the selector's date picker, as the user does. */
    private fun DateSelectorView.pick(day: Int) {
        v<View>(R.id.dateSelectorViewDateFull).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(2020, 4, day); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        idle()
    }

    @Test
    fun anEventStartsAGrowsnap() {
        app.event("Picnic")
        // Storage access is granted beforehand, as on a device that already allowed it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val calendar = calendar()
        calendar.row("Picnic").v<View>(R.id.calendarItemGsButton).performClick()
        val next = shadowOf(calendar).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, next.component!!.className)
        // The gallery is told which screen to continue to through the nextPageName extra.
        assertEquals("ThemeSelectActivity", next.getStringExtra("nextPageName"))
    }

    @Test
    fun aGrowsnapOfTheDayOpensItsDetail() {
        // Dated today, so its row appears in the current month's list under its title.
        val id = app.growsnap("Zoo")
        val calendar = calendar()
        // Its thumbnail as a device that showed it holds it (the detail reads it blocking the main thread).
        val thumb = app.appComponent().growsnapListDao().select(id)!!.gsThumbnail
        File(app.persistenceDir, "${app.user.userId}/gs_thumb/$thumb").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(1))
        calendar.row("Zoo").v<View>(R.id.calendarItemGsButton).performClick()
        // The row's button starts MainActivity, which is built from that intent and must report
        // the detail fragment as shown.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(calendar).nextStartedActivity).setup().get().also { idle() }
        assertEquals("GrowsnapDetailFragment", main.showFragmentName)
    }
}
