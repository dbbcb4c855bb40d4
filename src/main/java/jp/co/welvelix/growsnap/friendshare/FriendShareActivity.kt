/*
 * Runs a multi-step screen for choosing which connected accounts a growsnap is shared with. It
 * swaps four fragments in one content frame and reconfigures a single toolbar for each step.
 * onCreate picks the first step from intent extras or saved state, and the showFragment string
 * records the current step so that restoration and back presses route correctly. Selection leads
 * to confirmation, whose complete button posts the chosen ids to the API off the main thread. On
 * success it updates stored preferences, the shared-state presenter and the local DAO, then shows
 * a result dialog.
 */
package jp.co.welvelix.growsnap.friendshare

import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.appsflyer.AppsFlyerLib

import jp.co.welvelix.growsnap.BaseActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.GrowsnapShareAccountModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.mypage.MyPageV2Activity
import jp.co.welvelix.growsnap.utils.appComponent
import jp.co.welvelix.growsnap.utils.replaceFragmentInActivity
import jp.co.welvelix.growsnap.utils.SharedPrefUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.parceler.Parcels

/**
 * 共有相手を編集するActivity
 */
class FriendShareActivity : BaseActivity(), FriendShareListener {

    /**
     * Toolbar layouts passed to setToolbar; any other value falls back to the common layout.
     */
    companion object {
        /** 共有相手未登録時のツールバーの種類(右次へ) */
        private const val TOOLBAR_TYPE_INIT_SELECT = 0

        /** 共有相手追加時のツールバーの種類(左戻る、右次へ) */
        private const val TOOLBAR_TYPE_SELECT = 1

        /** 共有相手選択確認時のツールバーの種類(左戻る、右完了) */
        private const val TOOLBAR_TYPE_CONFIRM = 2

        /** その他の状態時のツールバーの種類(左×) */
        private const val TOOLBAR_TYPE_COMMON = 3
    }

    /**
     * Fragments are created anew in every onCreate and reused each time their step is shown again;
     * presenters are built fresh on every show.
     */
    private lateinit var friendShareFragment: FriendShareFragment
    private lateinit var friendShareTutorialFragment: FriendShareTutorialFragment
    private lateinit var friendShareSettingFragment: FriendShareSettingFragment
    private lateinit var friendShareConfirmFragment: FriendShareConfirmFragment
    /**
     * Presenter of the latest selection step, read by showConfirm to collect the selection. It
     * stays null when the confirm step is restored directly after recreation, and then the
     * selectedFriendList restored from the bundle is used instead.
     */
    private var settingPresenter: FriendShareSettingPresenter? = null
    /**
     * Kept so that a successful save can push the new shared list to the shared-state view.
     */
    private var friendSharePresenter: FriendSharePresenter? = null
    private var friendList = mutableListOf<GrowsnapShareAccountModel>()
    private var selectedFriendList = mutableListOf<GrowsnapShareAccountModel>()
    /**
     * Stays -1 when the intent carries no accountGrowsnapId extra.
     */
    private var accountGrowsnapId: Int = -1
    /**
     * True when selection was entered with nobody shared yet. This makes back from selection leave
     * the activity and makes a save report the first-time completion message.
     */
    private var isInit = false
    /**
     * simpleName of the fragment class now shown; empty until the first show call, which makes
     * onCreate fall through to its default choice.
     */
    private var showFragment = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_share)

        val toolbar = findViewById<View>(R.id.friendShareToolbar)
        toolbar.findViewById<TextView>(R.id.toolbarTitleText)
                .setText(R.string.friend_share_title)

        friendList.clear()
        selectedFriendList.clear()
        if (savedInstanceState == null) {
            accountGrowsnapId = intent.getIntExtra(
                    "accountGrowsnapId", -1
            )
            // Intent extras hold Parceler-wrapped models; a missing extra gives an empty list.
            friendList.addAll(
                    intent.getParcelableArrayListExtra<Parcelable>("friendList")
                            ?.map { Parcels.unwrap<GrowsnapShareAccountModel>(it) } ?: emptyList())
        } else {
            accountGrowsnapId = savedInstanceState.getInt("accountGrowsnapId")
            showFragment = savedInstanceState.getString("showFragment") ?: ""
            isInit = savedInstanceState.getBoolean("isInit")

            // Only a saved state restores selectedFriendList; a fresh launch starts with it empty.
            friendList.addAll(savedInstanceState.getParcelableArrayList<Parcelable>("friendList")
                    ?.map { Parcels.unwrap<GrowsnapShareAccountModel>(it) } ?: emptyList())
            selectedFriendList.addAll(savedInstanceState.getParcelableArrayList<Parcelable>("selectedFriendList")
                    ?.map { Parcels.unwrap<GrowsnapShareAccountModel>(it) } ?: emptyList())
        }

        friendShareFragment = FriendShareFragment.newInstance()
        friendShareTutorialFragment = FriendShareTutorialFragment.newInstance()
        friendShareSettingFragment = FriendShareSettingFragment.newInstance()
        friendShareConfirmFragment = FriendShareConfirmFragment.newInstance()

        // A restored step is shown again with its default animation and the saved isInit.
        when (showFragment) {
            FriendShareTutorialFragment::class.java.simpleName -> showTutorial()
            FriendShareSettingFragment::class.java.simpleName -> showSelect(isInit)
            FriendShareFragment::class.java.simpleName -> showSharedState()
            FriendShareConfirmFragment::class.java.simpleName -> showConfirm()
            else -> {
                // Example: shareFlg values 0, 1, 0 open the shared-state view; all zeros open
                // first-time selection with isInit set; an empty list opens the tutorial.
                if (friendList.isEmpty()) {
                    showTutorial()
                } else {
                    if (friendList.filter { it.shareFlg == 1 }.isNotEmpty()) {
                        showSharedState(animType = -1)
                    } else {
                        isInit = true
                        showSelect(true, -1)
                    }
                }
            }
        }
    }

    /**
     * Stores every field that onCreate's restore branch reads, wrapping both lists with Parcels so
     * they can go into a Bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt("accountGrowsnapId", accountGrowsnapId)
        outState.putString("showFragment", showFragment)
        outState.putBoolean("isInit", isInit)

        outState.putParcelableArrayList(
                "friendList",
                ArrayList(friendList.map { Parcels.wrap(it) })
        )
        outState.putParcelableArrayList(
                "selectedFriendList",
                ArrayList(selectedFriendList.map { Parcels.wrap(it) })
        )
    }

    /**
     * ツールバーを状態に合わせて変化させる
     *
     * @param type ツールバーの種類(左×、左戻る、右完了、右次へ)
     */
    private fun setToolbar(type: Int) {
        // Values outside the four constants get the common layout.
        when (type) {
            TOOLBAR_TYPE_INIT_SELECT -> setInitSelectToolbar()
            TOOLBAR_TYPE_SELECT -> setSelectToolbar()
            TOOLBAR_TYPE_CONFIRM -> setConfirmToolbar()
            TOOLBAR_TYPE_COMMON -> setCommonToolbar()

            else -> setCommonToolbar()
        }
    }

    /**
     * First-time selection: a close icon whose own click goes back, no back text, and a next
     * button leading to confirmation.
     */
    private fun setInitSelectToolbar() {
        val toolbar = findViewById<View>(R.id.friendShareToolbar)

        toolbar.findViewById<ImageButton>(R.id.toolbarBackImage).apply {
            setImageResource(R.drawable.ic_android_close)
            setOnClickListener {
                onBackPressed()
            }

        }
        toolbar.findViewById<TextView>(R.id.toolbarBackText).apply {
            text = ""
        }

        toolbar.findViewById<TextView>(R.id.toolbarRightText).apply {
            setText(R.string.friend_share_next)
            setOnClickListener {
                showConfirm()
            }
        }
    }

    /**
     * The back listener goes on toolbarBackArea here. The image button keeps any click listener
     * set earlier by the init or common layouts, since only its icon is changed.
     */
    private fun setSelectToolbar() {
        val toolbar = findViewById<View>(R.id.friendShareToolbar)

        toolbar.findViewById<ImageButton>(R.id.toolbarBackImage).apply {
            setImageResource(R.drawable.ic_android_back)
        }
        toolbar.findViewById<TextView>(R.id.toolbarBackText).apply {
            setText(R.string.friend_share_back)
        }
        toolbar.findViewById<LinearLayout>(R.id.toolbarBackArea).apply {
            setOnClickListener {
                onBackPressed()
            }
        }

        toolbar.findViewById<TextView>(R.id.toolbarRightText).apply {
            setText(R.string.friend_share_next)
            setOnClickListener {
                showConfirm()
            }
        }
    }

    /**
     * Confirmation layout; its complete button is the only toolbar action that saves.
     */
    private fun setConfirmToolbar() {
        val toolbar = findViewById<View>(R.id.friendShareToolbar)

        toolbar.findViewById<ImageButton>(R.id.toolbarBackImage).apply {
            setImageResource(R.drawable.ic_android_back)
        }
        toolbar.findViewById<TextView>(R.id.toolbarBackText).apply {
            setText(R.string.friend_share_back)
        }
        toolbar.findViewById<LinearLayout>(R.id.toolbarBackArea).apply {
            setOnClickListener {
                onBackPressed()
            }
        }

        toolbar.findViewById<TextView>(R.id.toolbarRightText).apply {
            setText(R.string.friend_share_complete)
            setOnClickListener {
                // Saves the connectAccountListId of each friend in selectedFriendList, which
                // showConfirm filled just before this layout was set.
                saveShareSetting(ArrayList(selectedFriendList.map { it.connectAccountListId }))
            }
        }
    }

    /**
     * Clears the right text and removes its listener, so this layout offers no forward action.
     */
    private fun setCommonToolbar() {
        val toolbar = findViewById<View>(R.id.friendShareToolbar)

        toolbar.findViewById<ImageButton>(R.id.toolbarBackImage).apply {
            setImageResource(R.drawable.ic_android_close)
            setOnClickListener {
                onBackPressed()
            }
        }
        toolbar.findViewById<TextView>(R.id.toolbarBackText).apply {
            setText("")
        }
        toolbar.findViewById<TextView>(R.id.toolbarRightText).apply {
            setText("")
            setOnClickListener(null)
        }
    }

    /**
     * Routes through this class's onBackPressed first, so the current step decides whether the
     * activity finishes. It then opens MyPageV2Activity with the go_share_setting flag.
     */
    override fun startFriendRegister() {
        onBackPressed()
        forwardActivity(
                MyPageV2Activity::class.java,
                stack = false,
                extra = hashMapOf("go_share_setting" to true)
        )
    }

    /**
     * Text colour and enabled state change together, so a greyed next button also ignores taps.
     */
    override fun setNextIsEnabled(isEnabled: Boolean) {
        val colorId =
                if (isEnabled) {
                    R.color.iosSystemBlueColor
                } else {
                    R.color.inactiveTextColor
                }
        val rightText =
                findViewById<View>(R.id.friendShareToolbar)
                        .findViewById<TextView>(R.id.toolbarRightText)

        rightText.setTextColor(ContextCompat.getColor(this, colorId))
        rightText.isEnabled = isEnabled
    }

    /**
     * Entering selection from the shared-state view clears isInit, so back from selection returns
     * to that view.
     */
    override fun startSettingFragment() {
        isInit = false
        showSelect(false)
    }

    /**
     * An empty list removes all sharing. On success no last-share preference is written, and
     * closing the dialog goes back.
     */
    override fun deselect() {
        saveShareSetting(arrayListOf())
    }

    private fun showTutorial() {
        replaceFragmentInActivity(
                friendShareTutorialFragment,
                R.id.friendShareContentFrame,
                animationType = -1
        )
        setToolbar(TOOLBAR_TYPE_COMMON)

        showFragment = FriendShareTutorialFragment::class.java.simpleName
    }

    private fun showSharedState(animType: Int = -1) {
        // Only friends flagged shareFlg 1 reach the presenter.
        val sharedFriendList = friendList.filter { it.shareFlg == 1 }
        replaceFragmentInActivity(
                friendShareFragment,
                R.id.friendShareContentFrame,
                animationType = animType
        )
        FriendSharePresenter(
                friendShareFragment, appComponent().growsnapListDao(), accountGrowsnapId, sharedFriendList
        ).also {
            friendSharePresenter = it
        }
        setToolbar(TOOLBAR_TYPE_COMMON)

        showFragment = FriendShareFragment::class.java.simpleName
    }

    /**
     * The isInit parameter shadows the field and only chooses the toolbar; the field is not
     * changed here.
     */
    private fun showSelect(isInit: Boolean, animType: Int = 1) {
        replaceFragmentInActivity(
                friendShareSettingFragment,
                R.id.friendShareContentFrame,
                animationType = animType
        )
        // The full friend list is passed along with the friends from the last saved selection.
        FriendShareSettingPresenter(
                friendShareSettingFragment,
                appComponent().growsnapListDao(),
                accountGrowsnapId,
                friendList,
                getLastShareFriendList()
        ).also {
            settingPresenter = it
        }
        setToolbar(
                if (isInit) {
                    TOOLBAR_TYPE_INIT_SELECT
                } else {
                    TOOLBAR_TYPE_SELECT
                }
        )
        showFragment = FriendShareSettingFragment::class.java.simpleName
    }

    private fun showConfirm(animType: Int = 1) {
        // With no selection presenter, selectedFriendList keeps its current contents.
        settingPresenter?.also {
            // 選択されたフレンドのリストを作る
            selectedFriendList.clear()
            selectedFriendList.addAll(it.getSelectedFriendList())
        }
        replaceFragmentInActivity(
                friendShareConfirmFragment,
                R.id.friendShareContentFrame,
                animationType = animType
        )
        // This presenter is not stored in a field.
        FriendShareConfirmPresenter(
                friendShareConfirmFragment,
                appComponent().growsnapListDao(),
                accountGrowsnapId,
                selectedFriendList
        )
        setToolbar(TOOLBAR_TYPE_CONFIRM)

        showFragment = FriendShareConfirmFragment::class.java.simpleName
    }

    /**
     * Example: stored ids 3 and 7 with friend ids 3 and 5 give only friend 3; stored ids missing
     * from friendList are dropped.
     */
    private fun getLastShareFriendList(): List<GrowsnapShareAccountModel> {
        // 最後に共有に選択した人
        val lastSharedFriends = SharedPrefUtil(this)
                .getLastShareFriends(GrowsnapApplication.instance.user.accountListId)

        // 共有相手の一覧をフィルタリングして返す
        return friendList.filter { it.connectAccountListId in lastSharedFriends }
    }

    /**
     * 選択されたフレンドへの共有設定を保存する
     */
    private fun saveShareSetting(shareAccountIdList: ArrayList<Int>) {
        // Logged on every save attempt, deselection included, before the API result is known.
        AppsFlyerLib.getInstance().trackEvent(
                this,
                "tap_gs_detail_share_user_save",
                null
        )

        // The progress indicator is shown before launching and hidden once the API call returns,
        // whatever its result.
        showGlobalProgress(true)
        // The coroutine is not bound to the activity lifecycle, so the steps after the API call
        // still run if the screen is destroyed meanwhile.
        GlobalScope.launch(Dispatchers.Main) {
            // The API call runs on the IO dispatcher, and the rest resumes on Main. Only a result
            // equal to true counts as success; anything else takes the failure branch.
            val isSucceed = withContext(Dispatchers.IO) {
                Api.saveGrowsnapShareAccountList(
                    accountGrowsnapId, ArrayList(shareAccountIdList)
                )
            }

            showGlobalProgress(false)

            var message: String
            val okButton: String
            var func: () -> Unit

            if (isSucceed == true) {
                // 共有者の選択保存
                if (shareAccountIdList.isNotEmpty()) {
                    // Written only for a non-empty list, so a deselection keeps the previously
                    // remembered friends.
                    SharedPrefUtil(this@FriendShareActivity)
                            .setLastShareFriends(
                                    GrowsnapApplication.instance.user.accountListId, shareAccountIdList
                            )
                }

                // フレンド一覧の更新
                friendList
                        .filter { it.connectAccountListId in shareAccountIdList }
                        .also {
                            // Friends whose ids were saved become the shared list, with no change
                            // when no shared-state presenter exists yet.
                            friendSharePresenter?.setSharedFriendList(it)
                        }

                // The local DAO is updated only after the server reports success, so both agree on
                // the shared ids.
                appComponent().growsnapListDao().updateShareAccounts(
                    accountGrowsnapId, shareAccountIdList
                )

                // Example: an empty list gives the deselect message, a first-time save gives the
                // save message, and a later edit gives the change message.
                message = when {
                    shareAccountIdList.isEmpty() -> {
                        getString(R.string.friend_share_dialog_deselect_complete)
                    }
                    isInit -> {
                        getString(R.string.friend_share_dialog_save_complete)
                    }
                    else -> {
                        getString(R.string.friend_share_dialog_change_complete)
                    }
                }

                okButton = getString(R.string.friend_share_dialog_save_ok)
                // The same action is wired to both the OK button and the dialog's dismissal. After
                // deselection it goes back; otherwise it shows the shared-state view built from
                // the updated friendList flags.
                func = if (shareAccountIdList.isEmpty()) {
                    { onBackPressed() }
                } else {
                    { showSharedState() }
                }
            } else {
                // On failure the dialog closes with no navigation, so the user stays on the
                // confirm step.
                message = getString(R.string.friend_share_dialog_save_failed)

                okButton = getString(R.string.friend_share_dialog_save_ok)
                func = {}
            }

            // A screen destroyed meanwhile gets no dialog; the share list is stored above.
            if (isDestroyed) return@launch
            showDialog(
                    this@FriendShareActivity,
                    msg = message,
                    positiveButtonLabel = okButton,
                    positiveButtonListener = DialogInterface.OnClickListener { _, _ -> func() },
                    dismissListener = DialogInterface.OnDismissListener { func() }
            )
        }
    }

    /**
     * From first-time selection back leaves the activity, and from later selection it returns to
     * the shared-state view. From confirmation it returns to selection with the same isInit; every
     * other step uses the default back.
     */
    override fun onBackPressed() {
        when (showFragment) {
            FriendShareSettingFragment::class.java.simpleName -> {
                if (isInit) {
                    super.onBackPressed()
                } else {
                    showSharedState(animType = 2)
                }
            }
            FriendShareConfirmFragment::class.java.simpleName -> {
                showSelect(
                        isInit,
                        animType = 2
                )
            }
            else -> super.onBackPressed()
        }
    }
}
