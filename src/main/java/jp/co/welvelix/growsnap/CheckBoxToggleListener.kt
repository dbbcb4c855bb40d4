/*
 * Flips a family list row's checkbox from whatever state it holds at click time, so repeated
 * clicks alternate.
 */
package jp.co.welvelix.growsnap

import android.view.View

/**
 * 家族リスト時に選択項目にカーソルがあたったら押された扱い
 */
class CheckBoxToggleListener(private val holder: GrowsnapInputActivity.FamilyListAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        val isChecked = holder.checkBox.isChecked
        holder.checkBox.isChecked = !isChecked
    }
}
