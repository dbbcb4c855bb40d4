/*
 * Shows a date cell's border image only when the screen was opened from a push notification and
 * compareByDate finds the cell's day equal to the target day. On that match it also clears the
 * stored start-from-push flag for the current account.
 */
package jp.co.welvelix.growsnap.calendar

import android.view.View
import android.widget.ImageView

import java.util.Calendar

import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import jp.co.welvelix.growsnap.utils.compareByDate

internal fun updateDateRowVisibility(
	imageView: ImageView,
	targetCal: Calendar,
	cal: Calendar,
	isFromPush: Boolean
) {
	if (isFromPush) {
		if (cal.compareByDate(targetCal) == 0) {
			imageView.visibility = View.VISIBLE
			SharedPrefUtil(imageView.context).setStartCalendarFromPush(
				GrowsnapApplication.instance.user.accountListId,
				false
			)
		} else imageView.visibility = View.INVISIBLE
	} else imageView.visibility = View.INVISIBLE
}
