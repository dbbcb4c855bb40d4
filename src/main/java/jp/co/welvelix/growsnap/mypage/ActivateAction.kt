/*
 * Checks whether the signed-in user can activate premium membership and shows the dialog that
 * matches the answer. When invoked, it records an "activate" event, shows the global progress
 * indicator and calls the ticket check API with the account list id and hash from the application.
 * The reply callback hides the progress and branches on the result code: 0 offers the activation
 * dialog, 1 shows a result dialog built from the reply's expiry date, and 2 shows the used-ticket
 * dialog. The activity's isActivateDialogShow flag is shared by all three branches, so only one of
 * these dialogs is open at a time.
 */
package jp.co.welvelix.growsnap.mypage

import android.webkit.WebView
import android.widget.ProgressBar

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.AliceActivateModel
import jp.co.welvelix.growsnap.api.model.AliceTicketResultData
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.component.GrowsnapActivateDialog
import jp.co.welvelix.growsnap.component.GrowsnapActivateResultDialog
import jp.co.welvelix.growsnap.component.GrowsnapUsedTicketDialog
import jp.co.welvelix.growsnap.launchUI

/**
 * Implements a no-argument function type so it can be passed wherever a plain callback is expected
 * and then invoked directly.
 */
internal class ActivateAction(
    private val view: WebView,
    private val activity: MyPageV2Activity,
    private val progressBar: ProgressBar) : () -> Unit {

    override fun invoke() {

        // プレミアム会員アクティベーションコード利用
        activity.track("activate")
        activity.launchUI {
            activity.showGlobalProgress( true )
            // プレミアム会員アクティベーション可否検索API発行
            val user = GrowsnapApplication.getInstance().user
            // The account list id and hash are read from the application singleton each time the
            // action runs.
            Api.checkAliceTicket(user.accountListId, GrowsnapApplication.getInstance().hash) {
                aliceActivateRes ->
                activity.showGlobalProgress( false )
                // A null reply gives a null result, and that or any code other than 0, 1 or 2
                // matches no branch, so only the progress is hidden.
                when(aliceActivateRes?.result) {
                    0 -> {
                        // The flag is set before a dialog appears and cleared when it goes away,
                        // so taps made while one is open are ignored.
                        if(!activity.isActivateDialogShow) {
                            activity.isActivateDialogShow = true
                            val dialog = GrowsnapActivateDialog.newInstance()
                            // Closing the dialog frees the flag again; choosing to activate passes
                            // the returned URL on to the activity.
                            dialog.dismissCallback = {
                                activity.isActivateDialogShow = false
                            }
                            dialog.activateCallback = {
                                url: String ->
                                activity.callbackStartActivity(url)
                            }
                            // If the activity is not active the dialog is skipped and the flag is
                            // reset at once, so a later attempt is not blocked.
                            if(activity.isActive) {
                                dialog.show(
                                    activity.supportFragmentManager,
                                    "growsnapActivate"
                                )
                            } else {
                                activity.isActivateDialogShow = false
                            }
                        }
                    }
                    1 -> {
                        // 利用可
                        if(!activity.isActivateDialogShow) {
                            activity.isActivateDialogShow = true
                            // The result dialog takes a model, so one is built here: the ticket is
                            // marked as registered and the expiry date from the check reply is
                            // copied in.
                            val activateRes = AliceActivateModel()
                            val aliceTicketResultData = AliceTicketResultData()
                            aliceTicketResultData.registerAliceTicketFlg = true
                            // The !! holds here because a result of 1 can only come from a
                            // non-null reply.
                            aliceTicketResultData.expireDate = aliceActivateRes!!.expireDate
                            activateRes.result = aliceTicketResultData
                            val dialog = GrowsnapActivateResultDialog(
                                activity,
                                activateRes,
                                true
                            )
                            if (activity.isActive) {
                                // The first callback runs when the dialog closes and clears the
                                // flag; the second forwards a chosen URL to the activity.
                                dialog.show(
                                    {
                                        activity.isActivateDialogShow = false
                                    },
                                    {
                                        url: String ->
                                        activity.callbackStartActivity(url)
                                    }
                                )
                            } else {
                                activity.isActivateDialogShow = false
                            }
                        }
                    }
                    2 -> {
                        // 利用済みチケットのダイアログを表示する
                        if(!activity.isActivateDialogShow) {
                            activity.isActivateDialogShow = true
                            val dialog = GrowsnapUsedTicketDialog(
                                activity
                            )
                            if (activity.isActive) {
                                // The used-ticket dialog only needs a close callback, which clears
                                // the flag.
                                dialog.show {
                                    activity.isActivateDialogShow = false
                                }
                            } else {
                                activity.isActivateDialogShow = false
                            }
                        }
                    }
                }
            }
        }
    }
}
