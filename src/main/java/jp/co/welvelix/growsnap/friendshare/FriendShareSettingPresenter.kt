/*
 * Keeps the selection state for the share-setting screen in the shareFlg field of each
 * GrowsnapShareAccountModel, with 1 for selected and 0 otherwise. friendList and
 * lastShareFriendList come from the caller and are changed in place. selectFriendList is rebuilt
 * from friendList after each change, and searchResultFriendList holds the friendList entries that
 * matched the last search. Each select or unselect method changes flags first, then rebuilds the
 * selected list, then sends a notify* call for each list it touched, so the view redraws from
 * flags that are already updated.
 */
package jp.co.welvelix.growsnap.friendshare

import jp.co.welvelix.growsnap.api.model.GrowsnapShareAccountModel
import jp.co.welvelix.growsnap.db.dao.GrowsnapListDao
import jp.co.welvelix.growsnap.db.model.GrowsnapListData

/**
 * 共有相手を管理するPresenter
 * @param view View
 * @param growsnapListDao GrwosnapListDao
 * @param accountGrowsnapId アカウントグロースナップID
 * @param lastShareFriendList 前回共有したフレンドのリスト
 * @param friendList フレンドリスト
 */
class FriendShareSettingPresenter(private val view: FriendShareSettingContract.View,
                                  private val growsnapListDao: GrowsnapListDao,
                                  private val accountGrowsnapId: Int,
                                  private val friendList: List<GrowsnapShareAccountModel>,
                                  private val lastShareFriendList: List<GrowsnapShareAccountModel>
    ):FriendShareSettingContract.Presenter {

    /*********************************************************************************
     * フィールド
     *********************************************************************************/
    /**
     * グロースナップデータ
     */
    private var growsnapData: GrowsnapListData? = null

    /**
     * 選択済みフレンドリスト
     */
    private val selectFriendList = mutableListOf<GrowsnapShareAccountModel>()

    /**
     * 検索結果のフレンドリスト
     */
    private val searchResultFriendList = mutableListOf<GrowsnapShareAccountModel>()


    /*********************************************************************************
     * Lifecycle
     *********************************************************************************/
    init {
        view.setPresenter(this)
        // Friends already flagged 1 when passed in appear in the selected list before start is
        // ever called.
        setSelectFriendList()
    }


    /*********************************************************************************
     * publicメソッド
     *********************************************************************************/
    override fun start() {
        loadGrowsnapData()
        view.showGrowsnapThumbnail(growsnapData?.gsThumbnailFile)
        view.showFriendList()
        if (lastShareFriendList.isNotEmpty()) {
            view.showLastSelectFriendList()
        }
        view.showSearchResultFriendList()
        view.showSelectedFriendBar()
    }


    /*********************************************************************************
     * Presenter
     *********************************************************************************/
    override fun loadGrowsnapData() {
        growsnapData = growsnapListDao.select(accountGrowsnapId)
    }

    override fun getFriendList(): List<GrowsnapShareAccountModel> {
        return friendList
    }

    override fun getSelectedFriendList(): List<GrowsnapShareAccountModel> {
        return selectFriendList
    }

    override fun getSearchResultFriendList(): List<GrowsnapShareAccountModel> {
        return searchResultFriendList
    }

    override fun getLastSharedFriendList(): List<GrowsnapShareAccountModel> {
        return lastShareFriendList
    }

    override fun selectFriend(friendId: Int, isSelect: Boolean) {
        // friendId must match an entry in friendList; first throws NoSuchElementException
        // otherwise.
        val selectedFriend = friendList.first { it.connectAccountListId == friendId }
        // The flag is set before setSelectFriendList runs; in the other order the rebuilt selected
        // list would miss this change.
        selectedFriend.shareFlg = if (isSelect) 1 else 0
        //1.フレンドリストのステータスを更新
        view.notifyFriendListUpdate()
        //2.選択状態を保持するフレンドリストを更新
        setSelectFriendList()
        //3.下部の選択されたユーザを更新
        view.notifySelectFriendListUpdate()
        //4.最新送信済みリストのステータスを更新
        lastShareFriendList.filter { it.connectAccountListId == friendId }
                .forEach { it.shareFlg = if (isSelect) 1 else 0 }
        // Matching by ID above keeps previously shared entries in step with friendList whether or
        // not they are the same objects.
        view.notifyLastFriendListUpdate()
        //5.検索結果リストのステータスを更新
        searchResultFriendList.filter { it.connectAccountListId == friendId }
                .forEach { it.shareFlg = if (isSelect) 1 else 0 }
        view.notifySearchFriendListUpdate()
    }

    override fun selectAll(isSelect: Boolean) {
        //1.フレンドリストのステータスを更新
        friendList.forEach { it.shareFlg = if (isSelect) 1 else 0 }
        view.notifyFriendListUpdate()
        //2.前回送信対象フレンドのステータスを更新
        lastShareFriendList.forEach { it.shareFlg = if (isSelect) 1 else 0 }
        view.notifyLastFriendListUpdate()
        //3.選択状態を保持するフレンドリストを更新
        setSelectFriendList()
        //4.下部の選択されたユーザを更新
        view.notifySelectFriendListUpdate()
    }

    override fun selectLastAll(isSelect: Boolean) {
        //1.前回送信対象フレンドのステータスを更新
        lastShareFriendList.forEach { it.shareFlg = if (isSelect) 1 else 0 }
        // setSelectFriendList below reads only friendList, so the selected list reflects these
        // flags only through entries that friendList also holds.
        view.notifyLastFriendListUpdate()
        //2.フレンドリストのステータスを更新
        view.notifyFriendListUpdate()
        //3.選択状態を保持するフレンドリストを更新
        setSelectFriendList()
        //4.下部の選択されたユーザを更新
        view.notifySelectFriendListUpdate()
    }

    override fun unselectFriend(friendId: Int) {
        //1.フレンドリストのステータスを更新
        val selectedFriend = friendList.first { it.connectAccountListId == friendId }
        // As in selectFriend, friendId must be in friendList, since first throws when nothing
        // matches.
        selectedFriend.shareFlg = 0
        view.notifyFriendListUpdate()
        //2.選択状態を保持するフレンドリストを更新
        setSelectFriendList()
        //3.下部の選択されたユーザを更新
        view.notifySelectFriendListUpdate()
        //4.前回送信フレンドリストのステータスを更新
        lastShareFriendList.filter { it.connectAccountListId == friendId }.forEach { it.shareFlg = 0 }
        view.notifyLastFriendListUpdate()
        //5.検索結果リストのステータスを更新
        searchResultFriendList.filter { it.connectAccountListId == friendId }
                .forEach { it.shareFlg = 0 }
        view.notifySearchFriendListUpdate()
    }

    override fun search(word: String) {
        searchResultFriendList.clear()
        // Keywords are the trimmed input split on runs of whitespace; e.g. " ab  cd " gives [ab,
        // cd]. Blank input yields one empty keyword, which every non-null name contains, so all
        // friends with a name match.
        val keywords = word.trim().split("\\s+".toRegex())
        // 全てのキーワードを名前に含むフレンドを抽出する
        val searchResult = friendList.filter { friend ->
            var containsResult = true
            // A friend matches only if its name contains every keyword; the check is
            // case-sensitive and a null name never matches.
            keywords.forEach { keyword ->
                containsResult = containsResult and (friend.name?.contains(keyword) ?: false)
            }
            return@filter containsResult
        }
        searchResultFriendList.addAll(searchResult)
        view.notifySearchFriendListUpdate()
        // Reports whether nothing matched, so the view can show or hide its empty-result title.
        view.showSearchResultEmpty(searchResult.isEmpty())
    }

    override fun clearSearch() {
        // Only empties the list; no notify call is made here.
        searchResultFriendList.clear()
    }

    /**
     * 選択済みフレンドリストを更新します
     */
    private fun setSelectFriendList() {
        selectFriendList.clear()
        // Keeps friendList order and the same model objects, not copies.
        selectFriendList.addAll(friendList.filter {
            it.shareFlg == 1
        })
    }
}
