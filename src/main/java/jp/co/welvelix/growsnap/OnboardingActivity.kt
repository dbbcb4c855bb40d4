/*
 * Runs a four-page onboarding pager with a page indicator and a timer that advances the pages on
 * its own. Each time the activity resumes, it rebuilds the adapter, syncs currentPage and the
 * indicator to the pager, attaches a page listener and starts the timer. The listener, the timer
 * task and the signup tap all share currentPage. Touching the screen, pausing or reaching the last
 * page cancels the timer, and selecting page 0 starts it again.
 */
package jp.co.welvelix.growsnap

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.appsflyer.AppsFlyerLib
import java.util.Timer
import java.util.TimerTask
import jp.co.welvelix.growsnap.component.PageIndicator
import jp.co.welvelix.growsnap.component.ViewPagerEx

class OnboardingActivity : BaseActivity() {

    var currentPage: Int = 0
    private var timer: Timer? = null
    /**
     * The timer waits 8000 ms before the first advance, then advances every 10000 ms.
     */
    private val PAGE_SCROLL_START_INTERVAL = 8000L
    private val PAGE_SCROLL_INTERVAL = 10000L
    val MAX_PAGE_COUNT = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
    }

    override fun onResume() {
        super.onResume()

        val pageIndicator = findViewById(R.id.onboardingPageIndicator) as PageIndicator
        pageIndicator.maxCount = MAX_PAGE_COUNT

        // Every page gets a new fragment whose "position" argument is its index, 0 to 3. Only the
        // fragment on the visible page reaches the resumed state.
        val adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                var flagment = OnBoardingFlagment.newInstance()
                val bundle = Bundle()
                bundle.putInt("position",position)
                flagment.arguments = bundle
                return flagment
            }
            override fun getCount(): Int
            {
                return MAX_PAGE_COUNT
            }
        }

        (findViewById(R.id.onboardingPageViewPager) as ViewPagerEx).offscreenPageLimit = MAX_PAGE_COUNT
        (findViewById(R.id.onboardingPageViewPager) as ViewPagerEx).adapter = adapter
        // Both the count and the indicator are read back from the pager, so they start from the
        // page it is showing.
        currentPage = (findViewById(R.id.onboardingPageViewPager) as ViewPagerEx).currentItem
        pageIndicator.selectedPage(currentPage)
        (findViewById(R.id.onboardingPageViewPager) as ViewPagerEx).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                currentPage = position
                pageIndicator.selectedPage(position)
                // A return to page 0 restarts the countdown. Reaching page 3 ends auto-advance, so
                // the last page stays put.
                if (position == 0) {
                    startScroll()
                } else if (position == MAX_PAGE_COUNT - 1) {
                    stopScroll()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int,
                                        positionOffset: Float, positionOffsetPixels: Int) {
            }
        })

        startScroll()
    }

    /**
     * A touch stops auto-advance until page 0 is selected or the activity resumes.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        stopScroll()
        return super.onTouchEvent(event)
    }

    private fun startScroll() {
        // Any earlier timer is cancelled first, so at most one timer is scheduled.
        stopScroll()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                asyncUI {
                    val pager = findViewById(R.id.onboardingPageViewPager) as ViewPagerEx
                    // Starting at 0, the ticks at 8 s, 18 s and 28 s move to pages 1, 2 and 3. A
                    // further tick would push currentPage to 4, and the check below then cancels
                    // the timer.
                    currentPage += 1
                    pager.currentItem = currentPage

                    if (currentPage > MAX_PAGE_COUNT - 1) {
                        stopScroll()
                    }
                }
            }
        }, PAGE_SCROLL_START_INTERVAL, PAGE_SCROLL_INTERVAL)
    }

    fun stopScroll() {
        timer?.cancel()
        timer = null
    }

    override fun onPause() {
        super.onPause()

        stopScroll()
    }

    fun onClickBoardingBase(view: View) {
        // The page number in the event name is 1-based, so page index 2 logs
        // "tap_signup_onboarding_03".
        AppsFlyerLib.getInstance().trackEvent(this, "tap_signup_onboarding_0" + (currentPage + 1), null)
        setBooted(true)
        forwardActivity(SignUpActivity::class.java)
    }
}
