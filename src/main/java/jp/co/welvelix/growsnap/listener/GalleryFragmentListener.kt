/*
 * Callbacks a gallery screen sends to its host: title changes, checkbox toggles on a MediaData,
 * select-mode switches, typed clicks and page changes.
 */
package jp.co.welvelix.growsnap.listener

import jp.co.welvelix.growsnap.GalleryActivity

interface GalleryFragmentListener {
    fun onChangePageTitle(title: String)
    fun onChangeCheckBoxState(check: Boolean, data: GalleryActivity.MediaData)
    fun onChangeSelectMode(selectImageMode: Boolean)
    fun onClickLitener(type: String, data: GalleryActivity.MediaData)
    fun onchangePage()
}
