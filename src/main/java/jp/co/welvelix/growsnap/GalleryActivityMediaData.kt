// Until BaseActivity is in the build, this is the class the build compiles (the built files need only these members).
// GalleryActivity.kt (the whole screen), listed in not-yet-built.txt until then, replaces it: delete this file when unlisting that one.
package jp.co.welvelix.growsnap

import android.graphics.Rect
import android.net.Uri
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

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

    /**
     * 一覧の各項目の周りにpaddingずつ余白を入れる
     */
    class CustomItemDecoration(private val padding: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(padding, padding, padding, padding)
        }
    }
}
