/*
 * Shows the share invitation dialog for the share result's name and wires its setting button to
 * open share settings, then marks that an unread ticket exists.
 */
package jp.co.welvelix.growsnap

import jp.co.welvelix.growsnap.api.model.ShareApproveReceiveModel
import jp.co.welvelix.growsnap.component.ShareInformationDialog

/**
 * みまもシェア招待
 */
class ShareInformationAction (
    private val activity: MainActivity,
    private val shareResult: ShareApproveReceiveModel
    ) {

    fun show() {
        val dialog = ShareInformationDialog.newInstance(shareResult.name)
        dialog.settingButtonListener = {
            activity.goShareSetting()
        }
        dialog.show(activity.supportFragmentManager, "shareInformationDialog")
        // This runs right after show is requested, not after the user responds.
        activity.setUnreadTicketExists()
    }
}
