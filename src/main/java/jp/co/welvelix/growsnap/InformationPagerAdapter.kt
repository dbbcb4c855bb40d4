/*
 * Supplies a two-page pager: page 0 is the "to you" tab and any other position is the news tab,
 * and the titles follow the same split. When the primary page changes, setPrimaryItem hands that
 * page's view to ViewPagerEx.measureCurrentView. It does this only once per position change and
 * only after the view exists.
 */
package jp.co.welvelix.growsnap

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.component.ViewPagerEx

class InformationPagerAdapter(fragmentManager: FragmentManager): FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Starting at -1 means the first setPrimaryItem call never matches a real position, so the
     * first page is always measured.
     */
    private var currentPosition = -1

    override fun getItem(position: Int): Fragment {
        return if (position == 0) {
            InformationFragmentTabToYou.newInstance()
        } else {
            InformationFragmentTabNews.newInstance()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return if (position ==0) {
            getStringFromResource(R.string.main_information_tab_title_toyou)
        } else {
            getStringFromResource(R.string.main_information_tab_title_news)
        }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)

        if (currentPosition == position) {
            return
        }

        val fragment = `object` as Fragment
        // The container must be a ViewPagerEx, otherwise this cast throws.
        val pager = container as ViewPagerEx
        // currentPosition is updated only when the fragment's view exists. If the view is still
        // null, a later call for the same position retries the measurement.
        fragment.view?.let {
            currentPosition = position
            pager.measureCurrentView(it)
        }
    }

    override fun getCount(): Int {
        return 2
    }
}
