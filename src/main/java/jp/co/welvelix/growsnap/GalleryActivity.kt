package jp.co.welvelix.growsnap

import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

/**
 * 写真選択画面。画面そのものはまだ無く、端末の写真の検索（Common.kt）が返すMediaDataだけを持つ
 */
class GalleryActivity : AppCompatActivity() {

    /**
     * 端末の写真1枚、またはその写真のフォルダ（type "dir"）、日付見出し（type "date_title"）
     */
    data class MediaData(
        var id: Long,
        var type: String,
        var title: String? = null,
        var isCamera: Boolean = false,
        var uri: Uri? = null,
        var fileFullPath: String? = null,
        var filePath: String? = null,
        var takenDate: String? = null,
        var imageCount: Int = 0,
        var selected: Boolean = false
    )
}
