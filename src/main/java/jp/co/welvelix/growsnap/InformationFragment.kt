/*
 * Hosts the information tabs in a ViewPager linked to a TabLayout and remembers the chosen page in
 * displayPage. Selecting a page logs an analytics event, records the position and scrolls the
 * outer ScrollView to the top. The page is saved with the instance state, read back in
 * onCreateView and applied in onResume. Start and stop are reported to growsnapFragmentListener
 * under this fragment's name.
 */
package jp.co.welvelix.growsnap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView

import androidx.viewpager.widget.ViewPager

import com.appsflyer.AppsFlyerLib
import com.google.android.material.tabs.TabLayout

class InformationFragment : BaseInformationTab() {

    var accountListId: Int = -1
    var displayPage = 0

    companion object {
        fun newInstance(): InformationFragment {
            return InformationFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val layout = inflater.inflate(R.layout.fragment_information, container, false)

        val adapter = InformationPagerAdapter(childFragmentManager)
        val tab = layout.findViewById<TabLayout>(R.id.mainInformationTabLayout)
        val pager = layout.findViewById<ViewPager>(R.id.mainInformationViewPager)
        // A limit of 2 keeps up to two pages on each side alive, so the tab fragments are kept
        // when switching tabs.
        pager.offscreenPageLimit = 2
        pager.adapter = adapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
            override fun onPageSelected(position: Int) {
                // Position 0 is logged as the for-you tab, and every other position is logged as
                // news.
                AppsFlyerLib.getInstance().trackEvent(context, if (position == 0) "tap_notification_foryou" else "tap_notification_news", null)
                displayPage = position
                // The tabs share one outer scroll view, so each switch resets it and the new page
                // starts at its top.
                val infoScroll = view!!.findViewById<ScrollView>(R.id.mainInformationScroll)
                infoScroll.scrollTo(0, 0)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        tab.setupWithViewPager(pager)
        tab.refreshDrawableState()
        // The restored page is only stored here. It takes effect in onResume, once the pager has
        // its adapter.
        if (savedInstanceState != null) {
            displayPage = savedInstanceState.getInt("displayPage")
        }
        return layout
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val pager = activity?.findViewById<ViewPager>(R.id.mainInformationViewPager)
        // Reads the live page when the pager is found through the activity, and falls back to
        // displayPage otherwise. E.g. a pager on page 1 saves 1.
        val resumePage = pager?.currentItem ?: displayPage
        outState.putInt("displayPage", resumePage)
    }



    override fun onStart() {
        super.onStart()
        growsnapFragmentListener?.onMainFragmentChange("InformationFragment", "start")
    }

    override fun onResume() {
        super.onResume()
        val pager = activity?.findViewById<ViewPager>(R.id.mainInformationViewPager)
        // Reapplies the remembered page on every resume, e.g. after recreation with displayPage 1
        // the news tab shows again.
        pager?.setCurrentItem(displayPage)
    }

    override fun onStop() {
        super.onStop()
        growsnapFragmentListener?.onMainFragmentChange("InformationFragment", "stop")
    }
}
