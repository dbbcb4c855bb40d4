/*
 * Click listener that smoothly scrolls the tag ViewPager inside container to the page before the
 * position captured at construction.
 */
package jp.co.welvelix.growsnap

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

internal class TagPagerPreviousClickListener(
    private val container: ViewGroup,
    private val position: Int
): View.OnClickListener {
    override fun onClick(view: View?) {
        container.findViewById<ViewPager>(R.id.growsnapMainTagPager).setCurrentItem(position - 1, true)
    }
}
