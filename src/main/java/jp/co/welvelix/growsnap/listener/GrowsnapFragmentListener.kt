/*
 * Callbacks a growsnap screen uses to reach its host. They cover choosing a child or growsnap,
 * creating and editing, sharing with friends, calendar orders and events, photo print, campaign
 * banners, order history, switching fragments and back handling. Several take a nullable child or
 * growsnap id, so implementers must accept null.
 */
package jp.co.welvelix.growsnap.listener

import jp.co.welvelix.growsnap.api.model.GrowsnapCreatePrepareData
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.api.model.GrowsnapShareAccountModel
import jp.co.welvelix.growsnap.db.model.CalendarData

interface GrowsnapFragmentListener {
    /**
     * childrenAccountId may be null; the interface leaves what null means to the implementer.
     */
    fun onSelectedChild(childrenAccountId: Int?)
    fun onChildClick(childrenAccountId: Int?)
    fun onSelectedGrowsnap(accountGrowsnapId: Int, childrenAccountId: Int?)
    fun onClickCreateGs()
    fun onSelectedTheme(data: GrowsnapCreatePrepareData, targetDate: String)
    fun onFragmentViewCreated()
    fun onForwardEditClick(data: GrowsnapModelPartial)
    fun onReplaceFragment(accountGrowsnapId: Int?)
    fun onGrowsnapDetailEditDialogCall(isOpen: Boolean)
    fun onWebViewError()
    fun onGstop()
    fun onShareFriend(accountGrowsnapId: Int, friendList: List<GrowsnapShareAccountModel>)
    fun onTransitionShareSetting()
    fun onOrderCalendar(growsnapId: Int)
    fun onCalendarClick(type: Int, event: CalendarData)
    fun onPhotoPrintClick(repage: String, count: Int)
    fun onClickPrevCalendar()
    fun onClickCampaignBanner(type: String)
    fun onBackButtonPressed()
    fun onSearchGrowsnapListReady()
    fun onOrderHistory()
    fun onMainFragmentChange(fragmentName: String, type: String)
    /**
     * The host is handed a function it may call later; when it calls it is up to the implementer.
     */
    fun onShowFirstGrowsnapDetail(updateListener: () -> Unit)
    fun onWebShareClick(data: GrowsnapModelPartial)

    // MainFragment のProgressとフラグの切り替え用インターフェイス
    fun onShowInitMainFragment()
}
