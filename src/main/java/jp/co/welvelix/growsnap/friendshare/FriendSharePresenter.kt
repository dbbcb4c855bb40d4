/*
 * Supplies the friend-share summary screen and keeps its own copy of the friends chosen for
 * sharing. On start it reads the growsnap record for accountGrowsnapId from the DAO, then pushes
 * the thumbnail, the count message and the name list to the view, in that order. Registering
 * itself with the view in init is what lets the fragment's lateinit presenter be used later.
 */
package jp.co.welvelix.growsnap.friendshare

import jp.co.welvelix.growsnap.api.model.GrowsnapShareAccountModel
import jp.co.welvelix.growsnap.db.dao.GrowsnapListDao
import jp.co.welvelix.growsnap.db.model.GrowsnapListData

class FriendSharePresenter(
        private val view: FriendShareContract.View,
        private val growsnapListDao: GrowsnapListDao,
        private val accountGrowsnapId: Int,
        friendList: List<GrowsnapShareAccountModel>
    ):FriendShareContract.Presenter {

    /*********************************************************************************
     * フィールド
     *********************************************************************************/
    private var growsnapData: GrowsnapListData? = null

    /**
     * Filled from the constructor's list, so later changes to the caller's list are not seen; only
     * setSharedFriendList replaces the contents.
     */
    private val sharedFriendList = mutableListOf<GrowsnapShareAccountModel>()


    /*********************************************************************************
     * Lifecycle
     *********************************************************************************/
    init {
        view.setPresenter(this)
        sharedFriendList.addAll(friendList)
    }


    /*********************************************************************************
     * publicメソッド
     *********************************************************************************/
    override fun start() {
        loadGrowsnapData()
        // A missing record gives a null file name, which the fragment ignores.
        view.showGrowsnap(growsnapData?.gsThumbnailFile)
        view.showSharedMessage()
        view.showSharedFriendList()
    }


    /*********************************************************************************
     * Presenter
     *********************************************************************************/
    override fun loadGrowsnapData() {
        growsnapData = growsnapListDao.select(accountGrowsnapId)
    }

    override fun getSharedFriendList(): List<GrowsnapShareAccountModel> {
        return sharedFriendList
    }

    override fun setSharedFriendList(friendList: List<GrowsnapShareAccountModel>) {
        sharedFriendList.clear()
        sharedFriendList.addAll(friendList)
    }
}
