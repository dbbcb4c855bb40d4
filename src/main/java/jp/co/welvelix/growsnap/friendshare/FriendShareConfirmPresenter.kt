/*
 * Presenter that registers itself with its view on construction. On each start it reads the
 * growsnap record for its id from the DAO, then has the view show the thumbnail, the message and
 * the friend list, in that order.
 */
package jp.co.welvelix.growsnap.friendshare

import jp.co.welvelix.growsnap.api.model.GrowsnapShareAccountModel
import jp.co.welvelix.growsnap.db.dao.GrowsnapListDao
import jp.co.welvelix.growsnap.db.model.GrowsnapListData

class FriendShareConfirmPresenter(private val view: FriendShareConfirmContract.View,
                                  private val growsnapListDao: GrowsnapListDao,
                                  private val accountGrowsnapId: Int,
                                  private val selectedFriendList: List<GrowsnapShareAccountModel>) : FriendShareConfirmContract.Presenter {

    private var growsnapData: GrowsnapListData? = null

    init {
        view.setPresenter(this)
    }

    override fun start() {

        loadGrowsnapData()
        // A missing record gives a null file name, and the view then loads nothing.
        view.showGrowsnap(growsnapData?.gsThumbnailFile)
        view.showMessage()
        view.showSelectedFriendList()
    }

    override fun loadGrowsnapData() {
        growsnapData = growsnapListDao.select(accountGrowsnapId)
    }

    override fun getSelectedFriendList() = selectedFriendList
}
