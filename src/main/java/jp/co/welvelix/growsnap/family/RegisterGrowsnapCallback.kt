/*
 * Completion callback for family registration. It refreshes the app's growsnap list and then the
 * calendar list, starting the second refresh inside the first one's callback so the two run in
 * order. When both finish it hides the global progress. Only when isOnline is true does it then
 * show a register or update toast, set RESULT_OK and close the activity.
 */
package jp.co.welvelix.growsnap.family

import android.app.Activity
import android.widget.Toast
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.GrowsnapApplication

/**
 * 家族情報登録処理のコールバックをまとめたクラス
 */
class RegisterGrowsnapCallback (val activity: FamilyEditV2Activity) : (Boolean) -> Unit {

    override fun invoke(isOnline: Boolean) {

        // Growsnap一覧を更新
        val growsnapService = GrowsnapApplication.instance?.let { it.getGrowsnapService() }
        // If the application instance or the service is null, nothing below runs, so the progress
        // indicator stays shown.
        growsnapService?.let {  growsnapServie ->

            growsnapServie.setGrowsnapList { status ->

                // カレンダー一覧を更新
                val growsnapService = GrowsnapApplication.instance?.let { it.getGrowsnapService() }
                growsnapService?.let { growsnapServie ->

                    growsnapServie.setCalendarList { status ->

                        activity.showGlobalProgress(false)

                        // When offline, the screen stays open and no message is shown.
                        if (isOnline) {

                            Toast.makeText(activity,
                                    if (activity.isEdit) R.string.child_edit_complete_update else R.string.child_edit_complete_register,
                                    Toast.LENGTH_SHORT).show()
                            activity.setResult(Activity.RESULT_OK)

                            activity.finish()

                        }
                    }
                }
            }
        }
    }
}
