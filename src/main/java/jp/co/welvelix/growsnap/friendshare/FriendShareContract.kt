/*
 * MVP contract for the share screen: the view shows a thumbnail, the shared friends and a shared
 * message, and the presenter loads data and holds a shared-friend list that can be replaced.
 */
package jp.co.welvelix.growsnap.friendshare

import jp.co.welvelix.growsnap.BasePresenter
import jp.co.welvelix.growsnap.BaseView
import jp.co.welvelix.growsnap.api.model.GrowsnapShareAccountModel

interface FriendShareContract {

    interface View : BaseView<Presenter> {

        fun showGrowsnap(thumbnailFileName: String?)

        fun showSharedFriendList()

        fun showSharedMessage()
    }

    interface Presenter : BasePresenter {

        fun loadGrowsnapData()

        fun getSharedFriendList(): List<GrowsnapShareAccountModel>

        fun setSharedFriendList(friendList: List<GrowsnapShareAccountModel>)
    }
}
