/*
 * Shows the selectable design themes as swipeable pages in a ViewPager and serves as the view side
 * of the theme-select presenter contract. setPresenter must run before onResume, because onResume
 * calls presenter.start and then loads page 0. The presenter adds page fragments through
 * addPagerAdapter and pushes titles and bitmaps by index. A bitmap arriving marks its page ready
 * and re-checks the Next button. Each page selection loads that index in a GlobalScope coroutine
 * parented to job, and Next hands the current page's id, title and language to the host activity.
 */
package jp.co.welvelix.growsnap.theme

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.appsflyer.AppsFlyerLib

import java.util.Date

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.CommonInProgress
import jp.co.welvelix.growsnap.common.getAgeYearMonth
import jp.co.welvelix.growsnap.component.CommonPageTransformer

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ThemeSelectFragment : Fragment(), ThemeSelectContract.View {

    interface ThemeSelectFragmentListener {
        fun onForwardActivity(themeId: Int, themeTitle: String, parsonLang: String)
    }

    /**
     * Set only when the host context implements the interface in onAttach and cleared in onDetach,
     * so a Next tap with no such host forwards nothing.
     */
    private var themeSelectFragmentListener: ThemeSelectFragmentListener? = null
    private lateinit var presenter: ThemeSelectContract.Presenter

    private lateinit var currentThemeCountTxt: TextView
    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: ThemeSelectAdapter
    private lateinit var viewNextButton: Button
    /**
     * Blocks repeated forwarding from fast double taps; onResume resets it so Next works again
     * after returning to this screen.
     */
    private var isNextClicked = false
    private var job: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view =  inflater.inflate(R.layout.fragment_theme_select, container, false)

        // Parent for every loadTheme coroutine launched here; cancelling it in onDetach cancels
        // those children as well.
        job = Job()

        currentThemeCountTxt = view.findViewById(R.id.themeSelectPositionTxt)

        viewPager = view.findViewById<ViewPager>(R.id.themeSelectViewPager).apply {
            // ページ間の余白
            pageMargin = VIEWPAGER_PAGE_MARGIN
        }

        pagerAdapter = ThemeSelectAdapter(childFragmentManager)
        viewPager.adapter = pagerAdapter

        viewPager.setPageTransformer(true, CommonPageTransformer(
            viewPager)
            .setMinScale(MIN_SCALE)
            .setMinAlpha(MIN_ALPHA)
        )

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Loading happens in a coroutine while the count label and Next state are
                // refreshed at once from the current adapter contents.
                GlobalScope.launch(job!!) {
                    presenter.loadTheme(position)
                }
                refreshCount()
                refreshNextButtonEnabled()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        viewNextButton = view.findViewById(R.id.themeSelectNextButton)
        viewNextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // 2回押し防止
                if (isNextClicked) { return }
                AppsFlyerLib.getInstance().trackEvent(context, "tap_gs_create_select_design", null)
                isNextClicked = true
                // 現在表示しているテーマの情報を取得して前方画面に引き渡す
                val currentFragment = pagerAdapter.getItem(viewPager.currentItem) as ThemeSelectItemFragment
                val themeName = currentFragment.themeTitle

                themeSelectFragmentListener?.onForwardActivity(currentFragment.themeId, themeName, currentFragment.personLang)
            }
        })
        refreshCount()

        return view
    }

    override fun onResume() {
        super.onResume()
        isNextClicked = false

        presenter.start()

        // Runs on every resume, so page 0 is requested again even when another page is showing.
        GlobalScope.launch(job!!) {
            // 一枚目のテーマを読み込む
            presenter.loadTheme(0)
        }
        refreshCount()
    }

    override fun setPresenter(presenter: ThemeSelectContract.Presenter) {
        this.presenter = presenter
    }

    companion object {

        const val VIEWPAGER_PAGE_MARGIN: Int = 60
        const val MIN_SCALE: Float = 0.85f
        const val MIN_ALPHA: Float = 0.7f

        /**
         * @return A new instance of fragment ThemeSelectFragment.
         */
        fun newInstance() = ThemeSelectFragment()
    }

    override fun getThemeSelectItem(index: Int): ThemeSelectItemFragment? {
        // Indices at or past the end give null, so the presenter can probe for pages that are not
        // added yet; negative indices are not checked.
        if (index >= pagerAdapter.count){ return null }
        return pagerAdapter.getItem(index) as ThemeSelectItemFragment
    }

    override fun addPagerAdapter(fragment: ThemeSelectItemFragment, nextIndex: Int) {
        pagerAdapter.addFragment(fragment)
    }

    override fun setBitmap(index: Int, bitmap: Bitmap) {
        val fragment = pagerAdapter.getItem(index) as ThemeSelectItemFragment
        fragment.setBitmap(bitmap)
        // After this flag is set, refreshNextButtonEnabled enables Next if this page is the one
        // currently shown.
        fragment.isReadyForward = true
        refreshNextButtonEnabled()
    }

    override fun setTitle(index: Int, title: String) {
        val fragment = pagerAdapter.getItem(index) as ThemeSelectItemFragment
        fragment.themeTitle = title
    }

    override fun getTitle(index: Int): String {
        val fragment = pagerAdapter.getItem(index) as ThemeSelectItemFragment
        return fragment.themeTitle
    }

    override fun selectTheme(themeId: Int) {
        (0 until pagerAdapter.count).map {
            val fragment = pagerAdapter.getItem(it) as ThemeSelectItemFragment
            if (fragment.themeId == themeId) {
                // この位置にviewPagerを移動する
                viewPager.setCurrentItem(it, false)
                return
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is ThemeSelectFragmentListener) {
            themeSelectFragmentListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        themeSelectFragmentListener = null
        job?.cancel()
        // Resets the shared CommonInProgress theme id whenever this fragment leaves its host.
        CommonInProgress.gsCreateThemeId = -1
    }

    override fun getThemeCount(): Int {
        // Equals pagerAdapter.count, since onCreateView attaches that adapter.
        return viewPager.adapter!!.count
    }

    override fun refreshCount() {
        currentThemeCountTxt.text = ""
        if (pagerAdapter.count >= 1) {
            // The position is 1-based: currentItem 2 shows 3. The second argument is always the
            // literal 7, whatever the page count is.
            currentThemeCountTxt.text = getString(R.string.theme_select_current_position, viewPager.currentItem + 1, 7)
        } else {
            currentThemeCountTxt.text = getString(R.string.theme_select_current_position, 1, 7)
        }
    }

    /**
     * Returns "" when either date is null, getAgeYearMonth gives null, or age or month is
     * negative. For English templates, age 0 or 1 uses the singular resource and age 3 uses the
     * _multi one. Otherwise it returns the Japanese string with years and months.
     */
    override fun getAgeText(birthday: Date?, eventDate: Date?, isEnTemplate: Boolean): String {
        birthday?.let {
            eventDate?.let {
                val ageYm = getAgeYearMonth(birthday, eventDate)
                ageYm?.let {
                    if (it.age < 0 || it.month < 0) { return "" }
                    if (isEnTemplate) {
                        return if (ageYm.age <= 1) {
                            getString(R.string.growsnap_input_print_age_year_en, ageYm.age.toString())
                        } else {
                            getString(R.string.growsnap_input_print_age_year_en_multi, ageYm.age.toString())
                        }
                    }
                    return getString(R.string.growsnap_input_print_age_ja, ageYm.age.toString(), ageYm.month.toString())
                }
            }
        }
        return ""
    }

    /**
     * Gives month text only for English templates, singular for month 0 or 1 and _multi above
     * that. Every non-English case falls through to "".
     */
    override fun getAgeMonthText(birthday: Date?, eventDate: Date?, isEnTemplate: Boolean): String {
        birthday?.let {
            eventDate?.let {
                val ageYm = getAgeYearMonth(birthday, eventDate)
                ageYm?.let {
                    if (it.age < 0 || it.month < 0) { return "" }
                    if (isEnTemplate) {
                        return if (ageYm.month <= 1) {
                            getString(R.string.growsnap_input_print_age_month_en,ageYm.month.toString())
                        }else {
                            getString(R.string.growsnap_input_print_age_month_en_multi,ageYm.month.toString())
                        }
                    }
                }
            }
        }
        return ""
    }

    override fun refreshNextButtonEnabled() {
        // If the current index is beyond the added pages, for example index 0 with an empty
        // adapter, the pager index is set to -1 and Next stays disabled.
        if (pagerAdapter.count <= viewPager.currentItem) {
            viewPager.currentItem = -1
            viewNextButton.isEnabled = false
            return
        }
        val fragment = pagerAdapter.getItem(viewPager.currentItem) as ThemeSelectItemFragment
        // A page counts as ready once setBitmap has marked it or it already holds a thumbnail.
        viewNextButton.isEnabled = fragment.isReadyForward || fragment.thumbBitmap != null
    }

    override fun getCurrentPage(): Int {
        // Turns the 0-based pager index into the 1-based page number used by the count label.
        return viewPager.currentItem + 1
    }
}
