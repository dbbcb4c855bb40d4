/*
 * News tab that loads the current user's news notifications from the database once its view exists
 * and lists them vertically. Each row's read action marks the matching notification as opened
 * through the same DAO, looked up by the row's position. If the component or DAO is unavailable,
 * or the query yields null, the list is never set up.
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
import jp.co.welvelix.growsnap.db.model.NewsNotificationData
import jp.co.welvelix.growsnap.utils.appComponent

class InformationFragmentTabNews : BaseInformationTab() {

    companion object {
        fun newInstance(): InformationFragmentTabNews {
            return InformationFragmentTabNews()
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val layout = inflater.inflate(R.layout.fragment_information_news, container, false)

        return layout
    }

    /**
     * Loading waits until onViewCreated because setInformation reads the fragment's view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter and the read action share this one list, so a row position indexes the same
        // notification in both.
        val dataList = mutableListOf<NewsNotificationData>()

        // DBに登録されているデータを取得して表示する
        appComponent()?.newsNotificationDao()?.selectByAccountListId(GrowsnapApplication.instance.user.accountListId)?.let {
            dataList.addAll(it)
            setInformation(dataList)
        }

    }

    private fun setInformation(dataList: List<NewsNotificationData>) {
        val rv = view!!.findViewById<RecyclerView>(R.id.informationNewsList)
        val context = rv.context
        // The listener is read once here, so the adapter gets the listener present at setup time.
        val listener = this.listener
        // The argument is the row position, e.g. position 2 opens the notificationNewsListId of
        // dataList[2].
        val readAction: (Int) -> Unit = {
            appComponent()?.newsNotificationDao()?.open(dataList[it].notificationNewsListId)
        }
        rv.apply {
            adapter = InformationRecyclerAdapter(context, dataList, listener, readAction)
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        }
    }
}
