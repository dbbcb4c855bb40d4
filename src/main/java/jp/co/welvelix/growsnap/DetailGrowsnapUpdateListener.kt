/*
 * Reacts to the edit dialog's update callback: a non-null id replaces the fragment's current id
 * and reloads its data, while null is ignored.
 */
package jp.co.welvelix.growsnap

import jp.co.welvelix.growsnap.component.GrowsnapDetailEditDialog

class DetailGrowsnapUpdateListener(private val fragment: GrowsnapDetailFragment) : GrowsnapDetailEditDialog.GrowsnapUpdateListener {
    override fun onUpdate(growsnapListId: Int?) {
        growsnapListId?.let {
            fragment.accountGrowsnapId = it
            fragment.initializeData()
        }
    }
}
