/*
 * A single callback that reports a tapped photo and passes a function the implementer can call
 * afterwards.
 */
package jp.co.welvelix.growsnap.listener

import jp.co.welvelix.growsnap.db.model.GrowsnapListPhotoData

interface GrowsnapListListener {
    fun onPhotoImageClick(position: Int, number: Int, photoData: GrowsnapListPhotoData, callback: () -> Unit)
}
