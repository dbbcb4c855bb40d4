/*
 * Shows an ArrayList of TestItem in a list view through data binding, one test_list_item row per
 * element. getView inflates a binding only when no recycled view is offered and keeps it in the
 * view's tag, so a later reuse fetches it from there and only resets its testItem.
 */
package jp.co.welvelix.growsnap.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import androidx.databinding.DataBindingUtil

import java.util.ArrayList

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.databinding.TestListItemBinding
import jp.co.welvelix.growsnap.model.TestItem

class TestListAdapter(data: ArrayList<TestItem>) : BaseAdapter() {
    private var dataModelList: ArrayList<TestItem> = data

    override fun getCount(): Int {
        return this.dataModelList.size
    }

    override fun getItem(position: Int): Any {
        return this.dataModelList.get(position)
    }

    /**
     * Every row reports id 0, so ids can't tell rows apart.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val binding: TestListItemBinding
        var view: View

        if (convertView == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(parent?.context), R.layout.test_list_item, parent, false)
            view = binding.root
            view.tag = binding
        } else {
            view = convertView
            binding = convertView.tag as TestListItemBinding
        }

        binding.testItem = getItem(position) as TestItem

        return view
    }

}
