package jp.co.welvelix.growsnap.home

import android.Manifest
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
import java.util.Calendar

/** Area B, the event calendar (B6-B9), opened from the home toolbar, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    private val app = RuntimeEnvironment.getApplication() as GrowsnapApplication

    @Before
    fun signedIn() = signIn(app)

    private fun calendar(): CalendarActivity {
        val home = app.home()
        home.findViewById<View>(R.id.toolbarRightImage).performClick()
        return Robolectric.buildActivity(CalendarActivity::class.java, shadowOf(home).nextStartedActivity).setup().get().also { idle() }
    }

    private fun CalendarActivity.row(name: String): View {
        val list = findViewById<RecyclerView>(R.id.calendarEventRecyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.calendarEventTitle).text == name }
    }

    private fun CalendarActivity.dialog(): CalendarEventDialog {
        idle()
        return supportFragmentManager.findFragmentByTag("CalendarEventDialog") as CalendarEventDialog
    }

    @Test
    fun theMonthShowsItsEventsAndPagesByMonth() {
        app.event("Sports day")
        val calendar = calendar()
        calendar.row("Sports day")
        calendar.findViewById<ViewPager>(R.id.calendarPager).currentItem += 1; idle()
        val next = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, 1) }
        assertEquals(calendar.getString(R.string.calendar_current_gs_header, next[Calendar.YEAR], next[Calendar.MONTH] + 1),
            calendar.findViewById<TextView>(R.id.calendarGsHeaderTitle).text)
    }

    @Test
    fun anEventIsAddedThenDeleted() {
        val calendar = calendar()
        calendar.findViewById<View>(R.id.calendarToolBar).findViewById<View>(R.id.toolbarRightEndImage).performClick()
        var dialog = calendar.dialog()
        dialog.requireView().findViewById<EllipsisEditTextView>(R.id.calendarEventName).text = "Picnic"
        dialog.requireView().findViewById<View>(R.id.calendarEventSaveButton).performClick()
        until { app.appComponent().calendarDao().selectAll(app.accountListId)!!.any { it.name == "Picnic" } }
        calendar.row("Picnic").findViewById<View>(R.id.calendarEventTitle).performClick()
        dialog = calendar.dialog()
        dialog.requireView().findViewById<View>(R.id.calendarEventDeleteButton).performClick(); idle()
        (org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        until { app.appComponent().calendarDao().selectAll(app.accountListId)!!.none { it.name == "Picnic" } }
    }

    @Test
    fun anEndDateBeforeTheStartIsSwapped() {
        val calendar = calendar()
        calendar.findViewById<View>(R.id.calendarToolBar).findViewById<View>(R.id.toolbarRightEndImage).performClick()
        val view = calendar.dialog().requireView()
        view.findViewById<CheckBox>(R.id.calendarEventDateCheck).isChecked = true
        val from = view.findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom)
        val to = view.findViewById<DateSelectorView>(R.id.calendarEventDateSelectorTo)
        from.dateFullViewText = "2020年05月10日"
        to.dateFullViewText = "2020年05月01日"
        assertEquals(listOf("2020-05-01", "2020-05-10"), listOf(from.selectedValueDateString, to.selectedValueDateString))
    }

    @Test
    fun anEventStartsAGrowsnap() {
        app.event("Picnic")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val calendar = calendar()
        calendar.row("Picnic").findViewById<View>(R.id.calendarItemGsButton).performClick()
        val next = shadowOf(calendar).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, next.component!!.className)
        assertEquals("ThemeSelectActivity", next.getStringExtra("nextPageName"))
    }

    @Test
    fun aGrowsnapOfTheDayOpensItsDetail() {
        app.growsnap("Zoo")
        val calendar = calendar()
        calendar.row("Zoo").findViewById<View>(R.id.calendarItemGsButton).performClick()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(calendar).nextStartedActivity).setup().get().also { idle() }
        assertEquals("GrowsnapDetailFragment", main.showFragmentName)
    }
}
