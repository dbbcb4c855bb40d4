/*
 * Feeds a ViewPager from a fragment list that only grows. addFragment appends a page and tells the
 * pager, and getItem and getCount read that same list, so page positions follow the order of
 * insertion.
 */
package jp.co.welvelix.growsnap.theme

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * テーマ選択のページ。ページはサムネイルができた順に後ろへ足していく
 */
class ThemeSelectAdapter(fragmentManager: FragmentManager) :
        FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments = ArrayList<Fragment>()

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
        // ViewPager throws when an adapter's count changes without this notice, so every append
        // must be followed by it.
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
