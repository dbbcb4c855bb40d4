/*
 * Shows the current account's customer notifications as a vertical list. onCreateView inflates the
 * layout, and onViewCreated then loads the notifications for the active accountListId from the
 * customer notification DAO. setInformation binds those rows to an InformationRecyclerAdapter, and
 * a tap on a row sends that row's notificationCustomerListId to the DAO's open call.
 */
package jp.co.welvelix.growsnap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.welvelix.growsnap.adapter.InformationRecyclerAdapter
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.db.model.CustomerNotificationData
import jp.co.welvelix.growsnap.utils.appComponent

class InformationFragmentTabToYou: BaseInformationTab() {

    companion object {
        fun newInstance(): InformationFragmentTabToYou {
            return InformationFragmentTabToYou()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_information_toyou,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val data: ArrayList<CustomerNotificationData> = arrayListOf()

        // If appComponent() or the query result is null, the also block is skipped, so no adapter
        // is attached and the list stays empty.
        appComponent()?.customerNotificationDao()
            ?.selectByAccountListId(GrowsnapApplication.instance.user.accountListId)?.also {
                data.addAll(it)
                setInformation(data)
            }
    }

    private fun setInformation(dataList: List<CustomerNotificationData>) {
        // Relies on the fragment's view already existing, which holds when called from
        // onViewCreated. Calling it before then would throw.
        view!!.findViewById<RecyclerView>(R.id.informationCustomerList).apply {
            // The click callback uses the adapter position to index the same dataList. Position 2
            // opens the third row's notificationCustomerListId.
            adapter = InformationRecyclerAdapter(context, dataList, listener) { pos ->
                appComponent()?.customerNotificationDao()?.open(dataList[pos].notificationCustomerListId)
            }
            layoutManager = LinearLayoutManager(this@InformationFragmentTabToYou.activity, RecyclerView.VERTICAL, false)
        }
    }
}
