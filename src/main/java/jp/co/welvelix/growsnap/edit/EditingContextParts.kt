// Until BaseActivity is in the build, this is the class the build compiles (the built files need only these members).
// edit/EditingContext.kt (the whole editor state), listed in not-yet-built.txt until then, replaces it: delete this file when unlisting that one.
package jp.co.welvelix.growsnap.edit

import android.content.Context

/**
 * growsnap編集中の状態（編集画面の各Viewが共有する）
 */
class EditingContext(val context: Context) {
    // 画面密度（枠の太さなどをdpで描くため）
    val density: Float = context.resources.displayMetrics.density
    // 選択中のパーツ（未選択はnull）
    var selectedParts: Parts? = null
}
