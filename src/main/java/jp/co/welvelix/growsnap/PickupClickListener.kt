/*
 * Opens the photo picker for the detail fragment's current entry and child account, after logging
 * an analytics tap.
 */
package jp.co.welvelix.growsnap

import android.view.View

import com.appsflyer.AppsFlyerLib

import kotlin.jvm.internal.Ref

class PickupClickListener(
    private val fragment: GrowsnapDetailFragment,
    private val isPickupShow: Ref.BooleanRef
): View.OnClickListener {
    override fun onClick(view: View?) {
        // NOTE 表示中のときは二重に表示させないようにする
        if (!isPickupShow.element) {
            isPickupShow.element = true
            AppsFlyerLib.getInstance().trackEvent(fragment.context, "tap_gs_detail_view", null)
            fragment.getPhotoPickerView(
                {
                },
                {
                    isPickupShow.element = false
                }
            ).show(
                fragment.activity?.supportFragmentManager,
                "GrowsnapPickup",
                fragment.accountGrowsnapId,
                fragment.childrenAccountId
            )
        }
    }
}
