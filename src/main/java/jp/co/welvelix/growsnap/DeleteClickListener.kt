/*
 * Handles the delete button of the creator screen. It tracks "delete" and, only while
 * isBackButtonReady is set, asks for confirmation. On confirm, it disables the edit and next/save
 * buttons. If the growsnap has a positive id, it deletes it through Api and removes the local row
 * only when the call reports success. In either case it then closes all activities and opens
 * MainActivity on the growsnap page. Cancelling does nothing.
 */
package jp.co.welvelix.growsnap

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.utils.appComponent

class DeleteClickListener(val activity: GrowsnapCreatorActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.track("delete")

        // When not ready, a click only records the tracking event.
        if (activity.isBackButtonReady) {
            showDialog(
                activity,
                activity.resources.getString(R.string.growsnap_creator_remove_title),
                activity.resources.getString(R.string.growsnap_creator_remove_message),
                activity.resources.getString(R.string.growsnap_creator_remove_ok),
                DialogInterface.OnClickListener { _, _ ->
                    activity.findViewById<LinearLayout>(R.id.growsnapCreatorResultBottomEditButton).isEnabled = false
                    // Disabling both buttons keeps them from being pressed while the deletion and
                    // navigation run.
                    activity.findViewById<LinearLayout>(R.id.growsnapCreatorResultBottomNextSaveButton).isEnabled = false
                    // An id of 0 or below means there is no registered growsnap to delete, so the
                    // code only navigates.
                    if (activity.registerGrowsnapId > 0) {
                        Api.delete(activity.registerGrowsnapId) {
                            // Navigation below runs whether or not the server delete succeeded.
                            if (it) activity.appComponent().growsnapListDao().delete(activity.registerGrowsnapId)
                            activity.finishAllActivity()
                            val map = HashMap<String, Any>()
                            // This key tells MainActivity which page to show.
                            map["mainPageKey"] = "GrowsnapFragment"
                            activity.forwardActivity(MainActivity::class.java, false, map)
                        }
                    } else {
                        activity.finishAllActivity()
                        val map = HashMap<String, Any>()
                        map["mainPageKey"] = "GrowsnapFragment"
                        activity.forwardActivity(MainActivity::class.java, false, map)
                    }
                },
                activity.resources.getString(R.string.growsnap_creator_remove_ng),
                DialogInterface.OnClickListener { _, _ -> }
            )
        }
    }
}
