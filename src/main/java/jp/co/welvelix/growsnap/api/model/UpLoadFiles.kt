/*
 * Holds the paths for one image chosen for upload.
 */
package jp.co.welvelix.growsnap.api.model

import org.parceler.Parcel

@Parcel
class UpLoadFiles {
    // 端末のローカルPath（例：/storage/4CD6-13/DCIM/Camera/IMG_20180220_161035.jpg）
    var device_file_path: String? = null
    //  アップロード利用画像Path
    var photo: String? = null
    // 原本画像のPath（例：content://media/external/images/media/30835）
    var device_origin_path: String? = null

    /**
     * The wrapper's read calls this no-argument constructor, then fills the fields by name.
     */
    constructor()
}
