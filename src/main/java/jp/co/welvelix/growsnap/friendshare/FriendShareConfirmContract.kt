/*
 * MVP contract for the share-confirmation screen: the view shows a thumbnail, a message and the
 * selected friends, and the presenter loads data and supplies that selection.
 */
package jp.co.welvelix.growsnap.friendshare

import jp.co.welvelix.growsnap.BasePresenter
import jp.co.welvelix.growsnap.BaseView
import jp.co.welvelix.growsnap.api.model.GrowsnapShareAccountModel

interface FriendShareConfirmContract {

    interface View : BaseView<Presenter> {

        fun showGrowsnap(thumbnailFileName: String?)

        fun showMessage()

        fun showSelectedFriendList()
    }

    interface Presenter : BasePresenter {

        fun loadGrowsnapData()

        fun getSelectedFriendList(): List<GrowsnapShareAccountModel>
    }
}
