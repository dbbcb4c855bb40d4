package jp.co.welvelix.growsnap.adapter

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Labelだけを更新できるSpinnerAdapter
 * 
 */
class MutableLabelSpinnerAdapter(context: Context, resource: Int, private val objects: Array<String>) : ArrayAdapter<String>(context, resource, objects) {

    /**
     * 指定した位置のラベルだけを更新する
     * 
     * @param position 位置
     * @param label 新しいラベル
     * 
     * @return なし
     */
    fun setLabel(position: Int, label: String) {
        // The position must lie within the array. The adapter reads from this array, but nothing
        // is redrawn by this call.
        objects[position] = label
    }

}
