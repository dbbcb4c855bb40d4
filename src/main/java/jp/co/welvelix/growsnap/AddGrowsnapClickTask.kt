/*
 * Starts growsnap creation with every child tag preselected. It stores the tags' accountTagId
 * values as one comma-joined string, so ids 3 and 7 give "3,7". It then calls
 * removeThemeSelectFrom, opens the gallery through MainActivity and re-enables the add button.
 */
package jp.co.welvelix.growsnap

import androidx.preference.PreferenceManager

import jp.co.welvelix.growsnap.db.model.TagData
import jp.co.welvelix.growsnap.utils.SharedPrefUtil

import kotlinx.android.synthetic.main.activity_main.*

/**
 * お子さまタグがある時のグロースナップ作成: お子さまを選択済みにして写真選択へ進む
 */
internal class AddGrowsnapClickTask(
    private val activity: MainActivity,
    private val childTagList: List<TagData>
) : () -> Unit {
    override fun invoke() {
        // The input screen reads the selected tags from this preference, as after a calendar event.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(MainActivity.SHARED_PREF_KEY_SELECTED_TAG_LIST, childTagList.joinToString(",") { it.accountTagId.toString() }).apply()
        SharedPrefUtil(activity).removeThemeSelectFrom()
        activity.forwardGalleryActivity()
        activity.addGrowsnapButton.isEnabled = true
    }
}
