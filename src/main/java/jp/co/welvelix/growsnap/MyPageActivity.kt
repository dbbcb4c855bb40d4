/*
 * Shows the account's my-page menu and sends each tapped entry to its screen, logging an analytics
 * event for each tap. onCreate builds a vertical list from MypageListModel and wires the toolbar
 * back button, the unsubscribe button and the activation banner. The banner asks the server about
 * the account's ticket and picks one of three dialogs by the result code; dialog callbacks come
 * back through callbackStartActivity, which resets the history stack and opens the main or gallery
 * screen. The isActivateDialogShow flag is shared by all three dialog branches and is reset by
 * each dialog's close callback. Logout asks for confirmation, signs out, then restarts at sign-in
 * in a fresh task.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.appsflyer.AppsFlyerLib

import jp.co.welvelix.growsnap.adapter.MypageRecyclerAdapter
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.AliceActivateModel
import jp.co.welvelix.growsnap.api.model.AliceTicketResultData
import jp.co.welvelix.growsnap.api.model.GrowsnapCreatePrepareData
import jp.co.welvelix.growsnap.common.AuthorityManager
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.getVersionString
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.component.GrowsnapActivateDialog
import jp.co.welvelix.growsnap.component.GrowsnapActivateResultDialog
import jp.co.welvelix.growsnap.component.GrowsnapUsedTicketDialog
import jp.co.welvelix.growsnap.db.model.PhotoPrintData
import jp.co.welvelix.growsnap.model.MypageListModel

import kotlinx.android.synthetic.main.activity_my_page.*

import org.parceler.Parcels

/**
 * マイページ画面
 */
class MyPageActivity : BaseActivity(), MypageRecyclerAdapter.MypageClickListener {

    /**
     * Stops repeated banner taps or overlapping server replies from stacking dialogs: it is set
     * true just before a dialog opens and back to false only from that dialog's close callback, so
     * if a dialog never calls back, later banner taps show nothing.
     */
    var isActivateDialogShow = false

    /*****************************************************
     * - ライフサイクル(初期化系)
     *****************************************************/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_page)

        val mypageListModel = MypageListModel(this)

        // RecyclerView
        mypageRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The list is read from MypageListModel once, and this activity is the click listener, so
        // a tap arrives in onClick as the entry's display string.
        mypageRecyclerView.adapter = MypageRecyclerAdapter(mypageListModel.getMypageDataList(), this)

        // ツールバーへのイベント登録
        myPageToolbar.findViewById<TextView>(R.id.toolbarTitleText).text = resources.getString(R.string.mypage_title)
        myPageToolbar.findViewById<ImageButton>(R.id.toolbarBackImage).setOnClickListener {
            // マイページの表示をとじる
            closeMyPage()
        }

        // track prefixes the suffix, so this logs "tap_mypage_unsubscribe" before leaving for the
        // unregister screen.
        mypageDefectionButton.setOnClickListener {
            track("unsubscribe")
            forwardActivity(UnregisterActivity::class.java, true)
        }

        myPageActivateBanner.setOnClickListener {
            track("activate")
            launchUI {
                showGlobalProgress(true)

                // アクティベーションの継続判定
                val accountListId = activeUserData?.accountListId
                if (accountListId != null) {
                    Api.checkAliceTicket(accountListId, "") { model ->
                        showGlobalProgress(false)

                        // Codes follow the branch comments: 0 activatable, 1 already activated, 2
                        // used. A null model or any other code matches no branch, so the progress
                        // indicator is hidden and nothing else appears.
                        when (model?.result) {
                            0 -> {
                                // アクティベートできる場合の確認ダイアログを表示
                                if (!isActivateDialogShow) {
                                    isActivateDialogShow = true

                                    val growsnapActivateDialog = GrowsnapActivateDialog.newInstance()
                                    growsnapActivateDialog.dismissCallback = { isActivateDialogShow = false }
                                    growsnapActivateDialog.activateCallback = {
                                        // 指定された画面への遷移処理を行う
                                        callbackStartActivity(it)
                                    }
                                    growsnapActivateDialog.show(supportFragmentManager, "growsnapActivate")
                                }
                            }
                            1 -> {
                                // 認証済のチケットがあるので、アクティベート済みのダイアログを表示
                                if (!isActivateDialogShow) {
                                    isActivateDialogShow = true

                                    // No activation call is made here; the result model is
                                    // assembled locally from the check response, marked as
                                    // registered and given the returned expiry date, so the result
                                    // dialog can be shown from it.
                                    val activateModel = AliceActivateModel()
                                    val aliceTicketResultData = AliceTicketResultData()
                                    aliceTicketResultData.registerAliceTicketFlg = true
                                    aliceTicketResultData.expireDate = model?.expireDate
                                    activateModel.result = aliceTicketResultData

                                    val growsnapActivateResultDialog = GrowsnapActivateResultDialog(this@MyPageActivity, activateModel,  true)
                                    growsnapActivateResultDialog.show(
                                        { isActivateDialogShow = false },
                                        {
                                            // 指定された画面への遷移処理を行う
                                            callbackStartActivity(it)
                                        }
                                    )
                                }
                            }
                            2 -> {
                                // 使用済のチケットがあるため、使用済である旨のダイアログを表示
                                if (!isActivateDialogShow) {
                                    isActivateDialogShow = true
                                    val dialog = GrowsnapUsedTicketDialog(this@MyPageActivity)
                                    dialog.show {
                                        isActivateDialogShow = false
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a page name handed back by the activation dialogs to a navigation; any name other than
     * the two handled does nothing.
     */
    fun callbackStartActivity(pageName: String) {
        when (pageName) {
            "OrderFragment" -> {
                // The history stack is cleared first, then MainActivity opens on its order page
                // with the album order flag set.
                clearHistoryStack()
                AppsFlyerLib.getInstance().trackEvent(this, "tap_menu_order", null)
                val intentParams: HashMap<String, Any?> = hashMapOf("mainPageKey" to "OrderFragment", "album_order_flg" to true)
                forwardActivity(MainActivity::class.java, false, intentParams)
            }
            "ThemeFragment" -> {
                clearHistoryStack()
                // After clearing, MainActivity is registered on the activity stack before the
                // gallery screen opens.
                addActivityStack(MainActivity::class.java)
                AppsFlyerLib.getInstance().trackEvent(this, "tap_gs_create", null)
                val intentParams: HashMap<String, Any?> = hashMapOf("multiple" to true, "nextPageName" to "ThemeActivity")
                val growsnapCreatePrepareData = GrowsnapCreatePrepareData()
                val bundle = Bundle()
                // An empty GrowsnapCreatePrepareData is wrapped with Parcels and passed in the
                // bundle under "growsnapCreatePrepareData", together with the multiple and
                // nextPageName intent values.
                bundle.putParcelable("growsnapCreatePrepareData", Parcels.wrap(growsnapCreatePrepareData))
                forwardActivity(GalleryActivity::class.java, false, intentParams, null, bundle)
            }
        }
    }

    override fun onShow() {
        super.onShow()
        // Runs on every onShow rather than once in onCreate, so name and version are filled again
        // each time the screen is shown.
        launchUI {
            // 名前の表示
            mypageName.text = GrowsnapApplication.instance.user.name
            // バージョンの表示
            myPageGrowsnapVersion.text = resources.getString(R.string.mypage_version, getVersionString())

            val accountListId = activeUserData?.accountListId
            val realm = db

            // The print record is looked up only when both the database handle and the account id
            // exist; a missing record is skipped by ?.let.
            if (realm != null && accountListId != null) {
                PhotoPrintData.select(realm, accountListId)?.let { photoPrintData ->
                    val growsnapCount = photoPrintData.growsnapCount
                    if (growsnapCount != null) {
                        growsnapCount.toInt()
                    }
                }
            }
        }
    }

    fun track(suffix: String) {
        // Builds the event name by concatenation, e.g. track("faq") sends "tap_mypage_faq", with
        // no event values.
        AppsFlyerLib.getInstance().trackEvent(this, "tap_mypage_" + suffix, null)
    }

    /*****************************************************
     * - イベント
     *****************************************************/
    override fun onClick(name: String) {
        // タップ文字列毎の遷移処理
        if (name == resources.getString(R.string.mypage_item_history)) {
            // Checks the tapped name against localized strings in order; the first match wins and
            // an unknown name does nothing. Entries that open StaticActivity choose their content
            // through the "page" value.
            track("oder")
            val intentParams: HashMap<String, Any?> = hashMapOf("page" to "history")
            forwardActivity(StaticActivity::class.java, false, intentParams)
        } else if (name == resources.getString(R.string.mypage_item_address)) {
            track("address")
            forwardActivity(DeliveryAddressActivity::class.java)
        } else if (name == resources.getString(R.string.mypage_item_guide)) {
            track("guide")
            val intentParams: HashMap<String, Any?> = hashMapOf("page" to "guide")
            forwardActivity(StaticActivity::class.java, false, intentParams)
        } else if (name == resources.getString(R.string.mypage_item_faq)) {
            track("faq")
            val intentParams: HashMap<String, Any?> = hashMapOf("page" to "faq")
            forwardActivity(StaticActivity::class.java, false, intentParams)
        } else if (name == resources.getString(R.string.mypage_item_child)) {
            track("kids")
            // isInitMode false is passed to the child settings screen.
            val intentParams: HashMap<String, Any?> = hashMapOf("isInitMode" to false)
            forwardActivity(ChildSettingActivity::class.java, false, intentParams)
        } else if (name == resources.getString(R.string.mypage_item_family)) {
            track("family")
            forwardActivity(FamilySettingActivity::class.java)
        } else if (name == resources.getString(R.string.mypage_item_email)) {
            track("mail")
            forwardActivity(ChangeMailActivity::class.java)
        } else if (name == resources.getString(R.string.mypage_item_password)) {
            track("password")
            forwardActivity(ChangePasswordActivity::class.java)
        } else if (name == resources.getString(R.string.mypage_item_push)) {
            track("notification")
            forwardActivity(NotificationSettingActivity::class.java)
        } else if (name == resources.getString(R.string.mypage_item_tos)) {
            track("agreement")
            val intentParams: HashMap<String, Any?> = hashMapOf("page" to "rule")
            forwardActivity(StaticActivity::class.java, false, intentParams)
        } else if (name == resources.getString(R.string.mypage_item_sct)) {
            track("law")
            val intentParams: HashMap<String, Any?> = hashMapOf("page" to "law")
            forwardActivity(StaticActivity::class.java, false, intentParams)
        } else if (name == resources.getString(R.string.mypage_item_privacy)) {
            track("privacy")
            val intentParams: HashMap<String, Any?> = hashMapOf("page" to "privacy")
            forwardActivity(StaticActivity::class.java, false, intentParams)
        } else if (name == resources.getString(R.string.mypage_item_operator)) {
            track("company")
            val intentParams: HashMap<String, Any?> = hashMapOf("page" to "company")
            forwardActivity(StaticActivity::class.java, false, intentParams)
        }
    }

    fun onClickLogout(view: View) {
        track("logout")

        // The tap is logged even when there is no active user, but then nothing else happens.
        if (activeUserData == null) {
            return
        }

        clearShowGlowsnap()

        // Runs only when the user confirms; token removal and sign-out are started one after the
        // other, and the completion dialog waits only for the sign-out callback.
        val okListener = DialogInterface.OnClickListener { _, _ ->
            // 空文字セットによってトークンを削除
            Api.updateSnsToken("", "") { }
            // ログアウト処理の実行
            AuthorityManager.signout {
                asyncUI {
                    // The completion dialog is posted through asyncUI from inside the sign-out
                    // callback.
                    showDialog(this@MyPageActivity,
                        title = resources.getString(R.string.mypage_logout_complete_title),
                        msg = resources.getString(R.string.mypage_logout_complete_msg),
                        positiveButtonLabel = resources.getString(R.string.mypage_logout_complete_ok),
                        positiveButtonListener = DialogInterface.OnClickListener { dialogInterface, i ->
                            clearActiveUser()
                            // The OK button and dismissal run the same reset, so the user is sent
                            // to sign-in however the completion dialog closes.
                            clearHistoryStack()
                            // FLAG_ACTIVITY_CLEAR_TASK with FLAG_ACTIVITY_NEW_TASK clears the
                            // whole task before sign-in starts, so back cannot return to signed-in
                            // screens.
                            forwardActivity(SignInActivity::class.java, false, null, null, null, listOf(Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_NEW_TASK))
                        },
                        dismissListener = DialogInterface.OnDismissListener { dialogInterface ->
                            clearActiveUser()
                            clearHistoryStack()
                            forwardActivity(SignInActivity::class.java, false, null, null, null, listOf(Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_NEW_TASK))
                        }
                    )
                }
            }
        }

        // The confirmation dialog comes first; the cancel listener is empty, so cancelling only
        // closes it and the user stays signed in.
        asyncUI {
            showDialog(this,
                msg = resources.getString(R.string.mypage_logout_msg),
                positiveButtonLabel = resources.getString(R.string.mypage_logout_ok),
                positiveButtonListener = okListener,
                negativeButtonLabel = resources.getString(R.string.mypage_logout_cancel),
                negativeButtonListener = DialogInterface.OnClickListener { dialogInterface, i -> }
            )
        }
    }

    private fun closeMyPage() {
        // 画面遷移アニメーションの実行
        backActivity()
        // The transition is overridden right after backActivity so the close slides toward the
        // bottom.
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom)
    }

    /*****************************************************
     * - オーバーライド
     *****************************************************/
    override fun onBackPressed() {
        // Hardware back goes through the same path as the toolbar button, so both close with the
        // slide animation.
        closeMyPage()
    }
}
