/*
 * Defines the view and presenter pair for choosing which friends a growsnap is shared with. In the
 * shown presenter, the presenter owns every list and each friend's shareFlg. The view only
 * renders: it pulls lists through the get* methods and redraws when a notify* call says flags or
 * list contents changed.
 */
package jp.co.welvelix.growsnap.friendshare

import jp.co.welvelix.growsnap.BasePresenter
import jp.co.welvelix.growsnap.BaseView
import jp.co.welvelix.growsnap.api.model.GrowsnapShareAccountModel

interface FriendShareSettingContract {

    interface View: BaseView<Presenter> {

        fun showGrowsnapThumbnail(thumbnailFileName: String?)

        fun showFriendList()

        /**
         * FriendShareSettingPresenter calls this from start only when there is at least one
         * previously shared friend.
         */
        fun showLastSelectFriendList()

        fun showSelectedFriendBar()

        fun showSearchResultFriendList()

        /**
         * Called after shareFlg changes on entries of the full friend list.
         */
        fun notifyFriendListUpdate()

        fun notifyLastFriendListUpdate()

        fun notifySelectFriendListUpdate()

        fun notifySearchFriendListUpdate()

        /**
         * 検索時のボタン表示状態の更新を行います
         * @param hasFocus 検索欄にフォーカスがある場合trueをセットします
         */
        fun showSearchState(hasFocus: Boolean)

        /**
         * 検索結果0件時の、検索補助タイトルの表示/非表示を設定します
         * @param isEmpty 検索結果が0件の場合true
         */
        fun showSearchResultEmpty(isEmpty: Boolean)
    }

    interface Presenter: BasePresenter {

        fun loadGrowsnapData()

        /**
         * フレンドリストを取得します
         * @return フレンドリスト
         */
        fun getFriendList(): List<GrowsnapShareAccountModel>

        /**
         * 選択済みフレンドリストを取得します
         * @return 選択済みフレンドリスト
         */
        fun getSelectedFriendList(): List<GrowsnapShareAccountModel>

        /**
         * 検索結果のフレンドリストを取得します
         * @return 検索結果のフレンドリスト
         */
        fun getSearchResultFriendList(): List<GrowsnapShareAccountModel>

        /**
         * 前回共有したフレンドのリストを取得します
         * @return 前回共有したフレンドのリスト
         */
        fun getLastSharedFriendList(): List<GrowsnapShareAccountModel>

        /**
         * フレンドを選択します
         * @param friendId 選択するフレンドのID
         * @param isSelect  true:選択 false:選択解除
         */
        fun selectFriend(friendId: Int, isSelect: Boolean)

        /**
         * In the shown presenter this sets the flag on every friend and on every previously shared
         * friend at once.
         */
        fun selectAll(isSelect: Boolean)

        /**
         * In the shown presenter this changes flags only on the previously shared friends.
         */
        fun selectLastAll(isSelect: Boolean)

        /**
         * フレンドを選択解除します
         * @param friendId 選択解除するフレンドのID
         */
        fun unselectFriend(friendId: Int)

        /**
         * 指定ワードを基に、フレンドリストを検索します
         */
        fun search(word: String)

        /**
         * 検索結果を破棄します
         */
        fun clearSearch()
    }
}
