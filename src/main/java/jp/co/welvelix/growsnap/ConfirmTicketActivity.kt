/*
 * Shows the active account's album and photo-print coupons as one list. Each time the screen is
 * shown, onShow fetches the coupon list from Api and upserts it into the Realm database through
 * RealmWrapper. It then reads both coupon tables back and binds a RecyclerView whose adapter lists
 * album coupons first, then photo-print coupons. Nothing happens without a database and an active
 * account id.
 */
package jp.co.welvelix.growsnap

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.realm.RealmObject

import java.util.Calendar

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.RealmWrapper
import jp.co.welvelix.growsnap.db.model.AlbumCouponData
import jp.co.welvelix.growsnap.db.model.PhotoPrintCouponData

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ConfirmTicketActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_confirm_ticket)

        // ツールバーテキスト
        findViewById<View>(R.id.confirmTicketToolbar)
            .findViewById<TextView>(R.id.toolbarTitleText).text =
            resources.getString(R.string.confirm_ticket_title)
        // 戻るボタンテキスト
        findViewById<View>(R.id.confirmTicketToolbar)
            .findViewById<TextView>(R.id.toolbarBackText).text =
            resources.getString(R.string.confirm_ticket_back)
        // 戻るボタン
        findViewById<View>(R.id.confirmTicketToolbar)
            .findViewById<LinearLayout>(R.id.toolbarBackArea)
            .setOnClickListener { backActivity() }

    }

    /**
     * Returns without fetching or drawing when either the database or the active account id is
     * missing.
     */
    override fun onShow() {
        val db = this.db
        val activeUserData = this.activeUserData
        val accountId = activeUserData?.accountListId
        if (db == null || accountId == null) {
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            // Awaiting the update means the selects below see the freshly upserted rows. On a
            // network error the update writes nothing, so previously stored coupons are shown
            // instead.
            updateCouponData(db, accountId).await()
            val albumCoupons = AlbumCouponData.select(db, accountId)
            val photoPrintCoupons = PhotoPrintCouponData.select(db, accountId)
            // If either select returns null, the list keeps whatever it showed before.
            if (albumCoupons == null || photoPrintCoupons == null) {
                return@launch
            }

            findViewById<RecyclerView>(R.id.confirmTicketList).apply {
                layoutManager = LinearLayoutManager(this.context)
                // onShow can run many times. RecyclerView adds up the offsets of all its
                // decorations, so a second decoration would double the gap to 40 above and below.
                if (itemDecorationCount == 0) {
                    addItemDecoration(ItemMarginDecoration())
                }
                setHasFixedSize(true)
                // A new adapter replaces the previous one each time the screen is shown.
                adapter = TicketRecyclerViewAdapter(albumCoupons, photoPrintCoupons)
            }


        }
    }

    private fun updateCouponData(db: RealmWrapper, accountListId: Int): Deferred<Unit> {
        // Runs on the main dispatcher so the progress indicator can be toggled around the request.
        // Returning the Deferred lets onShow wait for the upserts.
        return GlobalScope.async(Dispatchers.Main) {
            showGlobalProgress(true)
            val couponList = Api.getCouponList(accountListId)
            showGlobalProgress(false)
            // A network error skips all upserts and leaves stored data unchanged.
            if (couponList.message == "network error") {
                return@async
            }
            // A null album or photo-print list is skipped. Each entry is stored together with the
            // account id it was fetched for.
            couponList.album?.let {
                for (album in it) {
                    AlbumCouponData(album, accountListId).upsert(db)
                }
            }
            couponList.photoPrint?.let {
                for (photoPrint in it) {
                    PhotoPrintCouponData(photoPrint, accountListId).upsert(db)
                }
            }
        }
    }

    class ItemMarginDecoration : RecyclerView.ItemDecoration() {
        /**
         * Offsets are in pixels, so neighbouring tickets end up 40 pixels apart.
         */
        private val verticalMargin = 20

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            outRect.top = verticalMargin
            outRect.bottom = verticalMargin
        }
    }

    class TicketRecyclerViewAdapter(
        private val albumList: List<AlbumCouponData>,
        private val photoPrintList: List<PhotoPrintCouponData>
    ) :
        RecyclerView.Adapter<TicketRecyclerViewAdapter.TicketViewHolder>() {

        class TicketViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.ticketTitle)
            val description: TextView = view.findViewById(R.id.ticketDescription)
            val expireDate: TextView = view.findViewById(R.id.ticketExpireDate)
            val contents: TextView = view.findViewById(R.id.ticketContents)
            val resources = view.resources
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketViewHolder {
            return TicketViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.ticket, parent, false)
            )
        }

        /**
         * Album coupons fill positions 0 to albumList.size - 1, and photo-print coupons follow.
         */
        override fun getItemCount() = albumList.size + photoPrintList.size

        override fun onBindViewHolder(holder: TicketViewHolder, position: Int) {
            // Example: with 2 album and 3 photo-print coupons, position 3 maps to photoPrintList[3
            // - 2], which is photoPrintList[1].
            val item: RealmObject = if (position < albumList.size) {
                albumList[position]
            } else {
                photoPrintList[position - albumList.size]
            }

            when (item) {
                is AlbumCouponData -> run {
                    holder.title.text = item.getTitle()
                    holder.description.text = item.getDescription()
                    val expire = item.getExpireDate()
                    // Visibility is set in both branches because recycled views may carry the
                    // previous item's state.
                    if (expire == null) {
                        holder.expireDate.visibility = View.GONE
                    } else {
                        val calendar = Calendar.getInstance()
                        calendar.time = expire

                        val year = calendar.get(Calendar.YEAR).toString()
                        // Calendar.MONTH counts from zero, so March yields 2 and is shown as "3".
                        val month = (calendar.get(Calendar.MONTH) + 1).toString()
                        val day = calendar.get(Calendar.DAY_OF_MONTH).toString()

                        // Year, month and day are passed as strings into the confirm_ticket_limit
                        // format.
                        holder.expireDate.text =
                            holder.resources.getString(R.string.confirm_ticket_limit, year, month, day)
                        holder.expireDate.visibility = View.VISIBLE
                    }
                    holder.contents.text = item.getContents()
                }
                is PhotoPrintCouponData -> run {
                    holder.title.text = item.title
                    holder.description.text = item.description
                    holder.contents.text = item.contents
                    // Photo-print coupons never show an expiry date.
                    holder.expireDate.visibility = View.GONE
                }
            }
        }
    }
}
