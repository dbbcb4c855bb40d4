package jp.co.welvelix.growsnap.family

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import jp.co.welvelix.growsnap.GalleryActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.ThemeActivity
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.await
import jp.co.welvelix.growsnap.api.model.GrowsnapCreatePrepareData
import jp.co.welvelix.growsnap.api.model.TagConnectGsModel
import jp.co.welvelix.growsnap.api.model.TagModel
import jp.co.welvelix.growsnap.api.signIn
import jp.co.welvelix.growsnap.common.WebViewRequest
import jp.co.welvelix.growsnap.home.growsnap
import jp.co.welvelix.growsnap.home.home
import jp.co.welvelix.growsnap.home.idle
import jp.co.welvelix.growsnap.home.until
import jp.co.welvelix.growsnap.tag.TagEditActivity
import jp.co.welvelix.growsnap.tagging.TaggingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.parceler.Parcels
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** Area E: tags, the design catalogue and search (E1-E6), signed in, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class TagTest {
    @Before
    fun signedIn() {
        signIn(app); realSpinners()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun sync() { sync { setTagsList(it) }; sync { setGrowsnapList(it) } }
    private fun linked(gs: Int, tag: Int) = app.appComponent().growsnapListTagDataDao().selectTagWithGrowsnapId(gs, tag) != null

    /** A tag named [name] holding the growsnap [gs], both in the local store. */
    private fun tag(name: String, gs: Int): Int {
        await { Api.registerTags(TagModel().apply { accountListId = app.accountListId; hash = app.hash; this.name = name; type = 2 }) }
        sync()
        val id = tags().first { it.name == name }.accountTagId
        await { Api.registerTagWithGrowsnaps(TagConnectGsModel().apply { accountListId = app.accountListId; hash = app.hash; accountTagId = id; accountGrowsnapId = listOf(gs) }) }
        sync()
        return id
    }

    @Test
    fun addATagFromMyPage() {
        val edit = myPage("tagedit?id=-1").next(TagEditActivity::class.java)
        edit.type(R.id.editTagName, "Park"); edit.type(R.id.editTagNameRoma, "Park")
        edit.click(R.id.tagEditRegisterButton)
        until { edit.isFinishing }
        assertTrue(tags().any { it.name == "Park" && it.type == 2 })
    }

    @Test
    fun growsnapsAreAssignedToATag() {
        val gs = app.growsnap("Zoo")
        await { Api.registerTags(TagModel().apply { accountListId = app.accountListId; hash = app.hash; name = "Park"; type = 2 }) }
        sync()
        val id = tags().first { it.name == "Park" }.accountTagId
        val dialog = myPage("taggsselect?id=$id").supportFragmentManager.findFragmentByTag("TaggingDialog") as TaggingDialog
        dialog.requireView().findViewById<View>(R.id.taggingAllSelectedCheck).performClick()
        dialog.requireView().findViewById<View>(R.id.taggingToolbar).findViewById<View>(R.id.toolbarRightText).performClick()
        until { sync(); linked(gs, id) }
    }

    @Test
    fun deletingATagTakesItOffItsGrowsnaps() {
        val gs = app.growsnap("Zoo")
        val id = tag("Park", gs)
        assertTrue(linked(gs, id))
        URL(WebViewRequest(app).tagSettingURL + "&delete=$id").readText() // the my page's delete link
        myPage("tagdelete?id=$id")
        until { app.appComponent().tagDao().select(id) == null && !linked(gs, id) }
    }

    @Test
    fun aDesignFromTheCatalogueStartsTheCreateFlow() {
        val home = app.home()
        home.mainBottomNavigationView.selectedItemId = R.id.menuTheme; idle()
        val web = home.mainSceneManager!!.themeFragment.growsnapOrderView
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "growsnap://gsedit?theme_list_id=3&path=p&theme_name=Zoo&person_lang=en")
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, intent.component!!.className)
        assertEquals("GrowsnapInputActivity", intent.getStringExtra("nextPageName"))
    }

    @Test
    fun aDesignIsSearchedForACalendarEvent() {
        val data = GrowsnapCreatePrepareData(themeTitle = "Sports day")
        val theme = start(ThemeActivity::class.java, Intent(app, ThemeActivity::class.java).putExtra("back_calendar_flg", true)
            .putExtras(Bundle().apply { putParcelable("growsnapCreatePrepareData", Parcels.wrap(data)) }))
        val web = theme.findViewById<WebView>(R.id.growsnapThemeView)
        assertTrue(shadowOf(web).lastLoadedUrl.contains("keyword=Sports"))
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "growsnap://gsedit?theme_list_id=3&path=p&theme_name=Zoo&person_lang=en")
        val intent = shadowOf(theme).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, intent.component!!.className)
        assertEquals(3, Parcels.unwrap<GrowsnapCreatePrepareData>(intent.getParcelableExtra("growsnapCreatePrepareData")).themeId)
    }

    @Test
    fun myGrowsnapsAreSearchedByKeyword() {
        app.growsnap("Zoo"); app.growsnap("Walk")
        val home = app.home()
        home.click(R.id.toolbarRightEndImage)
        val input = home.findViewById<EditText>(R.id.inputText)
        input.setText("zoo")
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        val result = home.mainSceneManager!!.growsnapSearchResultFragment
        until { result.isAdded && result.requireView().findViewById<RecyclerView>(R.id.growsnapMainRecyclerGsView1).adapter?.itemCount == 1 }
    }
}
