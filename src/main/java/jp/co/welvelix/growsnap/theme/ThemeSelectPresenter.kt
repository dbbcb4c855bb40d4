/*
 * Shows suggested themes as pager pages and makes each page's preview thumbnail. start builds one
 * item fragment per suggestion but gives the pager only the first one. loadTheme then fills in the
 * thumbnail for an index, either from a cached JPEG or by running createGs, and appends the next
 * fragment, so pages are added one at a time as thumbnails arrive. The shared
 * CommonInProgress.gsCreateThemeId decides when loadTheme returns early instead of generating.
 */
package jp.co.welvelix.growsnap.theme

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import jp.co.welvelix.growsnap.BaseActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.api.model.SuggestThemeModel
import jp.co.welvelix.growsnap.common.CommonInProgress
import jp.co.welvelix.growsnap.common.createGs
import jp.co.welvelix.growsnap.common.toCalendarList
import jp.co.welvelix.growsnap.db.model.TagData
import jp.co.welvelix.growsnap.launchUI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ThemeSelectPresenter(
    val view: ThemeSelectContract.View,
    private val selectedThemeId: Int?,
    val suggestThemeList: List<SuggestThemeModel>,
    val photos: List<String>?,
    val calendarList: List<String>?,
    val tagDataList: List<TagData>?
) : ThemeSelectContract.Presenter {

    /**
     * Fragments in suggestion order; an index here matches the pager position once addPagerAdapter
     * has added it.
     */
    val themeFragmentList = ArrayList<ThemeSelectItemFragment>()
    /**
     * Gives event_date and end_date the form 2020-03-05.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)

    init {
        view.setPresenter(this)
    }

    override fun getCurrentPage(): Int
        = view.getCurrentPage()

    /**
     * Nothing happens when photos is null. Fragments are built only while the view holds no
     * themes, so calling start again does not add duplicate pages.
     */
    override fun start() {
        if (photos != null) {
            if (view.getThemeCount() == 0) {
                suggestThemeList.forEach {
                    val fragment = ThemeSelectItemFragment.newInstance().also { fragment ->
                        fragment.themeId = it.templateId!!
                        fragment.themeTitle = it.title ?: ""
                        fragment.personLang = it.personLang ?: ""
                        fragment.isAiDetectTheme = it.suggestFlg
                        fragment.tagDataList = tagDataList
                    }
                    themeFragmentList.add(fragment)
                }
                // suggestThemeList must not be empty here, because index 0 is read.
                view.addPagerAdapter(themeFragmentList[0], 0)
            }
            // 既に選択済みの場合は遷移
            if (selectedThemeId != null) {
                // ViewPager.addOnPageChangeListener()を待つ時点がない為、少し待たせて遷移

                GlobalScope.launch(Dispatchers.Main) {
                    view.selectTheme(selectedThemeId)
                }
            }
        }
    }

    /**
     * Returns without doing anything when index is past the last suggestion, when this theme
     * equals gsCreateThemeId, or when the view's fragment has no context.
     */
    override suspend fun loadTheme(index: Int) {

        coroutineScope {
            if (index > suggestThemeList.lastIndex) {
                return@coroutineScope
            }
            val model = suggestThemeList[index]
            val themeId = model.templateId!!
            if (CommonInProgress.gsCreateThemeId == themeId) {
                return@coroutineScope
            }
            val context = (view as Fragment).context
            context ?: return@coroutineScope
            // キャッシュがあるか確認
            val dir = context.cacheDir
            val gsCreatorDir = File(dir.path + "/gs_creator_theme")
            val thumb = File(gsCreatorDir.path, "gs_thumb_${themeId}.jpg")
            // If decodeFile yields null for an unreadable file, the code falls through to
            // generation.
            val cacheThumb: Bitmap? = if (thumb.exists()) {
                BitmapFactory.decodeFile(thumb.path)
            } else {
                null
            }
            if (cacheThumb != null) {
                withContext(Dispatchers.Main) {
                    view.setBitmap(index, cacheThumb)
                    // Adds the next page only if a fragment exists for it and the pager does not
                    // hold it yet. For example, with three fragments and a count of 1, index 0
                    // adds fragment 1 at position 1.
                    if (themeFragmentList.size > index + 1 && index + 1 >= view.getThemeCount()) {
                        view.addPagerAdapter(themeFragmentList[index + 1], index + 1)
                    }
                }
                return@coroutineScope
            }
            // This check comes after the cache lookup, so cached thumbnails still show while any
            // other creation is marked in progress.
            if (CommonInProgress.gsCreateThemeId != -1) {
                return@coroutineScope
            }

            val calendarList = toCalendarList(calendarList)
            val partial =
                GrowsnapModelPartial()
            partial.title = ""
            // Tag names are joined with "&", so tags A and B give "A&B"; a null list gives an
            // empty name.
            partial.print_name = (tagDataList?.map { it.name } ?: listOf()).joinToString("&")
            // Age texts are set only for exactly one tag and are measured to the earliest calendar
            // date.
            if (tagDataList != null && tagDataList.size == 1) {
                partial.print_age =
                    view.getAgeText(
                        tagDataList[0].birthday,
                        calendarList.minByOrNull { it.time }?.time,
                        false
                    )
                partial.print_age_month =
                    view.getAgeMonthText(
                        tagDataList[0].birthday,
                        calendarList.minByOrNull { it.time }?.time,
                        false
                    )
            }
            // event_date takes the earliest date and end_date the latest.
            calendarList.minByOrNull { it.time }?.let { partial.event_date = sdf.format(it.time) }
            calendarList.maxByOrNull { it.time }?.let { partial.end_date = sdf.format(it.time) }
            val gsCreatorDir2 = File(context.cacheDir.path + "/gs_creator")
            // The callback's launch is a child of this coroutineScope, so loadTheme does not
            // finish until the main-thread updates have run too.
            val job = async {
                createGs(
                    context,
                    gsCreatorDir2,
                    photos!!,
                    themeId,
                    partial,
                    model.title,
                    upload = false,
                    deleteDirectory = false,
                    callback = { success, thumbnail, registerGrowsnap, growsnapTem ->
                        if (!success) {
                            (context as BaseActivity).launchUI {
                                Toast.makeText(
                                    context,
                                    context.resources.getText(
                                        R.string.growsnap_creator_create_failed
                                    ),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            context.backActivity()
                        } else {
                            launch(Dispatchers.Main) {
                                // On success, a thumbnail and a titled registerGrowsnap are
                                // required; null values throw.
                                view.setBitmap(index, thumbnail!!)
                                view.setTitle(index, registerGrowsnap!!.title!!)
                                view.refreshNextButtonEnabled()
                                if (themeFragmentList.size > index + 1 && index + 1 >= view.getThemeCount()) {
                                    view.addPagerAdapter(themeFragmentList[index + 1], index + 1)
                                }
                            }
                        }
                    }
                )
            }
            // Suspends until createGs and its callback work are complete.
            job.await()
        }

    }

}
