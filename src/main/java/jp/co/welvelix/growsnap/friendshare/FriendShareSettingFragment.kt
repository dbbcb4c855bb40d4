/*
 * Drives a friend-sharing picker screen with a thumbnail, a two-column grid of all friends, an
 * optional grid of last-shared friends, a search-result grid and a bar of selected friends. Every
 * list and the selection live in the presenter handed in through setPresenter, and a friend counts
 * as selected when its shareFlg is 1. User actions go to the presenter first, such as row checks,
 * select-all boxes, search text and unselects from the bar. The fragment then re-derives both
 * select-all checkboxes and tells the host FriendShareListener whether Next may be enabled. The
 * shared flag allCheckFromCallback lets those programmatic checkbox updates skip the presenter.
 */
package jp.co.welvelix.growsnap.friendshare

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amar.library.ui.StickyScrollView
import com.amar.library.ui.interfaces.IScrollViewListener
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.component.TwoByteOnlyEditText
import jp.co.welvelix.growsnap.utils.getRequestOptions
import jp.co.welvelix.growsnap.utils.loadOnFragment
import kotlin.math.ceil

/**
 * グローたろう、お友達共有設定画面
 */
class FriendShareSettingFragment: Fragment(), FriendShareSettingContract.View {
    private var presenter: FriendShareSettingContract.Presenter? = null
    private var friendShareListener: FriendShareListener? = null
    /**
     * True only between a programmatic flip of a select-all checkbox and its change listener
     * running, so that listener skips selectAll/selectLastAll; the listener always resets it to
     * false.
     */
    private var allCheckFromCallback: Boolean = false
    //検索バーテキスト（あとで初期化する）
    private lateinit var searchEditText: TwoByteOnlyEditText

    companion object {
        fun newInstance() = FriendShareSettingFragment()
    }
    override fun onResume() {
        super.onResume()
        // Until setPresenter is called, presenter is null and every presenter call in this class
        // is skipped without error.
        presenter?.start()
        //nextボタンをセット
        friendShareListener?.setNextIsEnabled(presenter?.getSelectedFriendList().isNullOrEmpty().not())
        // Re-syncs both select-all boxes with the shareFlg values the presenter holds after start.
        changeAllSelectState()
        changeAllLastSelectState()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_friend_share_setting, container, false)
        setListeners(v)
        return v
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is kept only if the host implements FriendShareListener; otherwise the Next
        // updates silently do nothing.
        if(context is FriendShareListener) this.friendShareListener = context
    }
    override fun onDetach() {
        super.onDetach()
        // Cleared so no Next update reaches a host the fragment has left.
        friendShareListener = null
    }
    override fun setPresenter(presenter: FriendShareSettingContract.Presenter) {
        this.presenter = presenter
    }
    /**
     * グローたろうサムネイルを表示する
     */
    override fun showGrowsnapThumbnail(thumbnailFileName: String?) {
        if(thumbnailFileName != null) {
            // The image loads only when both the name and the file resolved by getFile are
            // non-null.
            getFile("gs_thumb", thumbnailFileName) {
                if(it != null) {
                    val options = getRequestOptions()
                    // The target width is 40% of the screen width rounded up; for example, 1080 px
                    // gives ceil(432.0) = 432.
                    val width = ceil(resources.displayMetrics.widthPixels * 0.4).toInt()
                    view!!.findViewById<ImageView>(R.id.friendShareSettingGrowsnap).loadOnFragment(this, it, options, width, Int.MIN_VALUE)
                }
            }
        }
    }
    /**
     * 友達一覧を表示する
     */
    override fun showFriendList() {
        presenter?.let { presenter ->
            val friendList = presenter.getFriendList()
            // The checkbox label is formatted with the number of friends in the list.
            view!!.findViewById<CheckBox>(R.id.friendShareSettingCheckAllFriend).text = getString(R.string.friend_share_check_all_friend, friendList.size)
            val friendListView = view!!.findViewById<RecyclerView>(R.id.friendShareSettingFriendList)
            // Each row's check toggle is routed to callbackFriendSelect, which updates the
            // presenter and both select-all boxes.
            friendListView.adapter = FriendListRecyclerAdapter(friendList) { friendId, isChecked ->
                callbackFriendSelect(friendId, isChecked)
            }
            friendListView.setHasFixedSize(true)
            friendListView.layoutManager = GridLayoutManager(friendListView.context, 2)
        }
    }
    /**
     * 検索結果の友達一覧を表示する
     */
    override fun showSearchResultFriendList(){
        presenter?.let { presenter ->
            val searchResultView = view!!.findViewById<RecyclerView>(R.id.friendShareSettingSearchResultFriendList)
            searchResultView.adapter = FriendListRecyclerAdapter(presenter.getSearchResultFriendList()) { friendId, isChecked ->
                callbackFriendSelect(friendId, isChecked)
            }
            searchResultView.layoutManager = GridLayoutManager(searchResultView.context, 2)
        }
    }
    /**
     * 前回シェアした友達一覧を表示する
     */
    override fun showLastSelectFriendList() {
        // The last-share area is made visible here; showSearchState later only toggles it when
        // this list is non-empty.
        view!!.findViewById<ConstraintLayout>(R.id.friendShareSettingLastShareFriendArea).visibility = View.VISIBLE
        // With no presenter the list is empty and the label shows 0.
        val lastFriendList = presenter?.getLastSharedFriendList() ?: listOf()
        view!!.findViewById<CheckBox>(R.id.friendShareSettingCheckAllLastShareFriend).text = getString(R.string.friend_share_last_share_friend_label, lastFriendList.size)
        val lastFriendListView = view!!.findViewById<RecyclerView>(R.id.friendShareSettingLastShareFriendList)
        // This is the only adapter built with the extra true argument, and its
        // isShowMoreLastFriend flag is what the expand switch in setListeners toggles.
        lastFriendListView.adapter = FriendListRecyclerAdapter(lastFriendList, true) { friendId, isChecked ->
            callbackFriendSelect(friendId, isChecked)
        }
        lastFriendListView.layoutManager = GridLayoutManager(lastFriendListView.context, 2)
    }
    /**
     * 検索中or通常モードのviewに切り替える
     */
    override fun showSearchState(hasFocus: Boolean) {
        // Search mode shows only the search-result grid, while normal mode shows the message,
        // thumbnail, select-all box and full friend grid.
        val searchModeVisibility = if(hasFocus) View.VISIBLE else View.GONE
        val normalModeVisibility = if(hasFocus) View.GONE else View.VISIBLE
        view!!.findViewById<RecyclerView>(R.id.friendShareSettingSearchResultFriendList).visibility = searchModeVisibility

        view!!.findViewById<TextView>(R.id.friendShareSettingMessage).visibility = normalModeVisibility
        view!!.findViewById<ImageView>(R.id.friendShareSettingGrowsnap).visibility = normalModeVisibility
        view!!.findViewById<CheckBox>(R.id.friendShareSettingCheckAllFriend).visibility = normalModeVisibility
        view!!.findViewById<RecyclerView>(R.id.friendShareSettingFriendList).visibility = normalModeVisibility
        // Skipped when there are no last-shared friends, so leaving search mode does not reveal an
        // empty area.
        if(presenter?.getLastSharedFriendList().isNullOrEmpty().not()) {
            view!!.findViewById<ConstraintLayout>(R.id.friendShareSettingLastShareFriendArea).visibility = normalModeVisibility
        }
    }
    /**
     * 検索結果が空かどうかを表示する
     */
    override fun showSearchResultEmpty(isEmpty: Boolean) {
        view!!.findViewById<TextView>(R.id.friendShareSettingSearchResultEmpty).visibility = if(isEmpty) View.VISIBLE else View.GONE
    }
    /**
     * 選択中の友達一覧バーを表示する
     */
    override fun showSelectedFriendBar() {
        presenter?.let { presenter ->
            val selectFriendListView = view!!.findViewById<RecyclerView>(R.id.friendShareSettingSelectFriendList)
            // Tapping a friend in the selected bar unselects it through callbackFriendUnselect.
            selectFriendListView.adapter = SelectFriendListRecyclerAdapter(presenter.getSelectedFriendList()) { friendId ->
                callbackFriendUnselect(friendId)
            }
            selectFriendListView.setHasFixedSize(true)
            selectFriendListView.addItemDecoration(object : RecyclerView.ItemDecoration() {})
        }
    }

    /**
     * 友達一覧一覧をリフレッシュする
     */
    override fun notifyFriendListUpdate(){
        val friendListView = view!!.findViewById<RecyclerView>(R.id.friendShareSettingFriendList)
        // Called after the presenter changes data; if no adapter has been set yet, the safe call
        // just skips the refresh.
        friendListView.adapter?.notifyDataSetChanged()
    }
    /**
     * 前回シェアした友達一覧をリフレッシュする
     */
    override fun notifyLastFriendListUpdate(){
        val lastListView = view!!.findViewById<RecyclerView>(R.id.friendShareSettingLastShareFriendList)
        lastListView.adapter?.notifyDataSetChanged()
    }
    /**
     * 選択中一覧をリフレッシュする
     */
    override fun notifySelectFriendListUpdate(){
        val selectedListView = view!!.findViewById<RecyclerView>(R.id.friendShareSettingSelectFriendList)
        selectedListView.adapter?.notifyDataSetChanged()
    }
    /**
     * 検索一覧をリフレッシュする
     */
    override fun notifySearchFriendListUpdate(){
        val searchListView = view!!.findViewById<RecyclerView>(R.id.friendShareSettingSearchResultFriendList)
        searchListView.adapter?.notifyDataSetChanged()
    }

    /**
     * リスナ登録
     */
    private fun setListeners(v: View) {
        // Losing focus returns to normal mode and clears the search, and hideKeyboardCallback
        // reaches that path by clearing focus.
        v.findViewById<TwoByteOnlyEditText>(R.id.friendShareSettingSearchWord).let {
            //キーボードを非表示にするコールバック
            it.hideKeyboardCallback = {
                it.clearFocus()
            }
            //検索バーフォーカス時リスナー
            it.setOnFocusChangeListener { _, isFocus ->
                showSearchState(isFocus)
                //フォーカスじゃない場合
                if(!isFocus) {
                    //検索をクリア
                    presenter?.clearSearch()
                }
            }
            //テキスト入力検知リスナー
            it.addTextChangedListener(searchTextWatcher)
            // Stored for searchTextWatcher, which reads the text from this field rather than from
            // the callback arguments.
            searchEditText = it
        }
        //検索ワードのクリアボタン
        v.findViewById<ImageButton>(R.id.friendShareSettingSearchDelete).setOnClickListener {
            // Emptying the text fires the watcher, which searches with "" and then clears the
            // search and hides this button.
            v.findViewById<TwoByteOnlyEditText>(R.id.friendShareSettingSearchWord).setText("")
        }
        //前回シェアした友達の全選択チェック
        v.findViewById<CheckBox>(R.id.friendShareSettingCheckAllLastShareFriend).setOnCheckedChangeListener { buttonView, isChecked ->
            if(allCheckFromCallback.not()) {
                presenter?.selectLastAll(isChecked)
                setNextIsEnable()
            }
            // Reset unconditionally so the next real tap is handled.
            allCheckFromCallback = false
            // Selecting last-shared friends can change the all-friends state, so the other box is
            // recomputed; any flip it makes runs that box's listener nested, and that listener
            // finds the flag set.
            changeAllSelectState()
        }
        //お友達の全選択チェック
        v.findViewById<CheckBox>(R.id.friendShareSettingCheckAllFriend).setOnCheckedChangeListener { buttonView, isChecked ->
            if(allCheckFromCallback.not()) {
                // Mirrors the last-share listener above, but with the roles of the two boxes
                // swapped.
                presenter?.selectAll(isChecked)
                setNextIsEnable()
            }
            allCheckFromCallback = false
            changeAllLastSelectState()
        }
        //前回シェアした友達の開閉ボタン
        v.findViewById<ImageView>(R.id.friendShareSettingLastShareFriendListSwitch).setOnClickListener {
            // Toggles the adapter's show-more flag, redraws, and shows the collapse icon while
            // expanded and the expand icon otherwise.
            val adapter = view!!.findViewById<RecyclerView>(R.id.friendShareSettingLastShareFriendList).adapter
            if(adapter is FriendListRecyclerAdapter) {
                adapter.isShowMoreLastFriend = !adapter.isShowMoreLastFriend
                adapter.notifyDataSetChanged()
                val resId = if(adapter.isShowMoreLastFriend) R.drawable.ic_expand_less_black_24dp else R.drawable.ic_expand_more_black_24dp
                view!!.findViewById<ImageView>(R.id.friendShareSettingLastShareFriendListSwitch).setImageResource(resId)
            }
        }
        //スクロールリスナー
        v.findViewById<StickyScrollView>(R.id.friendShareSettingStickyScrollView).setScrollViewListener(object : IScrollViewListener {
            override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
                // Nested scrolling of the friend grid is on only once the scroll offset passes the
                // grid's top y; for example, with the grid at y=600, scrolling to 500 gives false
                // and 700 gives true.
                view!!.findViewById<RecyclerView>(R.id.friendShareSettingFriendList).isNestedScrollingEnabled = view!!.findViewById<RecyclerView>(R.id.friendShareSettingFriendList).y < y
            }
            override fun onScrollStopped(isStopped: Boolean) {

            }
        })
    }

    /**
     * 友達共有できるかを更新する
     */
    private fun setNextIsEnable() {
        // Uses the same rule as onResume: enabled only when the selection is non-empty.
        friendShareListener?.setNextIsEnabled(presenter?.getSelectedFriendList().isNullOrEmpty().not())
    }
    /**
     * 友達選択の通知
     */
    internal fun callbackFriendSelect(friendId:Int, isChecked: Boolean) {
        // Both select-all boxes are recomputed because the toggled friend may appear in either
        // list.
        presenter?.selectFriend(friendId, isChecked)
        changeAllSelectState()
        changeAllLastSelectState()
        setNextIsEnable()
    }
    /**
     * 友達アンセレクトの通知
     */
    internal fun callbackFriendUnselect(friendId: Int) {
        // Updates from the selected bar follow the same sequence, so the grids' select-all boxes
        // and Next stay consistent with it.
        presenter?.unselectFriend(friendId)
        changeAllSelectState()
        changeAllLastSelectState()
        setNextIsEnable()
    }
    /**
     * 友達全選択チェックの状態を変更する
     */
    private fun changeAllSelectState() {
        val friendList = presenter?.getFriendList() ?: listOf()
        // The box counts as all-selected when every item has shareFlg == 1; for example, 5 friends
        // with 4 flagged gives false, and an empty list gives 0 == 0, so true.
        val isAllSelect = friendList.size == friendList.filter { it.shareFlg == 1 }.size
        // The flag is set only when the checked state will really change, because setting the same
        // value fires no change listener and would leave the flag stuck true.
        allCheckFromCallback = view!!.findViewById<CheckBox>(R.id.friendShareSettingCheckAllFriend).isChecked != isAllSelect
        view!!.findViewById<CheckBox>(R.id.friendShareSettingCheckAllFriend).isChecked = isAllSelect
    }
    /**
     * 前回友達全選択チェックの状態を変更する
     */
    private fun changeAllLastSelectState() {
        val lastFriendList = presenter?.getLastSharedFriendList() ?: listOf()
        // Follows the same rule as changeAllSelectState, applied to the last-shared list and its
        // checkbox.
        val isAllSelect = lastFriendList.size == lastFriendList.filter { it.shareFlg == 1 }.size
        allCheckFromCallback = view!!.findViewById<CheckBox>(R.id.friendShareSettingCheckAllLastShareFriend).isChecked != isAllSelect
        view!!.findViewById<CheckBox>(R.id.friendShareSettingCheckAllLastShareFriend).isChecked = isAllSelect
    }

    /**
     * 検索バー監視
     */
    private val searchTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val text = searchEditText.text
            val isEmpty = text == null || text.isEmpty()
            // INVISIBLE rather than GONE, so the button keeps its layout space while hidden.
            view!!.findViewById<ImageButton>(R.id.friendShareSettingSearchDelete).visibility = if(isEmpty) View.INVISIBLE else View.VISIBLE
            if(isEmpty) {
                presenter?.clearSearch()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Searches on every edit with the full current text; this runs before
            // afterTextChanged, so emptying the field searches "" and then clearSearch runs.
            presenter?.search(searchEditText.text.toString())
        }
    }
}
