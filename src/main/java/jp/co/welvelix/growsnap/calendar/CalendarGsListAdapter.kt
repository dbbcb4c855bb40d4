/*
 * Shows a calendar day's growsnap thumbnails and opens the detail screen when one is tapped.
 * setGsList replaces the backing list, and each bind reads an item from it by position. Binding
 * attaches a GrowsnapListImageLoaderTask to the ImageView through an AsyncDrawable, and
 * cancelWorker uses that link to tell whether the view is already loading the same file. A tap
 * checks that the item is valid, logs an AppsFlyer event and forwards to MainActivity with the
 * calendar's current date.
 */
package jp.co.welvelix.growsnap.calendar

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.appsflyer.AppsFlyerLib

import jp.co.welvelix.growsnap.BaseActivity
import jp.co.welvelix.growsnap.MainActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.AsyncDrawable
import jp.co.welvelix.growsnap.common.existsLocalFile
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.localThreadPool
import jp.co.welvelix.growsnap.common.s3AcessThreadPool
import jp.co.welvelix.growsnap.common.GrowsnapListImageLoaderTask
import jp.co.welvelix.growsnap.db.model.GrowsnapData
import jp.co.welvelix.growsnap.db.model.GrowsnapListData
import jp.co.welvelix.growsnap.db.model.SharedGrowsnapData

class CalendarGsListAdapter(
    private val context: Context,
    private val presenter: CalendarContract.Presenter
) : RecyclerView.Adapter<CalendarGsListAdapter.EventGsViewHolder>() {


    private var gsList: MutableList<GrowsnapData> = mutableListOf()
    private var isClick = false
    fun setGsList(list: List<GrowsnapData>){
        // The list is copied, so later edits to the caller's list do not reach the adapter.
        this.gsList = list.toMutableList()
    }
    /**
     * Returns false when the view already has a task for this same file, so the bind starts no
     * second load. If the task is for a different file, it is cancelled and true is returned. True
     * is also returned when no task is attached.
     */
    private fun cancelWorker(file_name: String, imageView: ImageView): Boolean {
        val bitmapWorkerTask = AsyncDrawable.getWorkerTask(imageView)
        if (bitmapWorkerTask != null) {
            if(bitmapWorkerTask.fileName == file_name){
                return false
            }
            imageView.clearAnimation()
            bitmapWorkerTask.cancel(true)
        }
        return true
    }
    class EventGsViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val imageView: ImageView = v.findViewById(R.id.calendarGsThumbnail)
    }

    companion object {
        /**
         * Multiplied by the requested width to get the thumbnail height.
         */
        const val GS_ASPECT_RATIO = 1.3987421383
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventGsViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.calendar_gs_list_item, parent, false)
        return EventGsViewHolder(v)
    }

    override fun getItemId(position: Int): Long {
        // Each row's id is its accountGrowsnapId.
        return gsList[position].accountGrowsnapId.toLong()
    }

    override fun getItemCount(): Int {
        return gsList.size
    }

    override fun onBindViewHolder(holder: EventGsViewHolder, position: Int) {

        // サムネイル画像
        val image_file_name = gsList[position].gsThumbnailFile!!
        val imageView = holder.imageView

        if(cancelWorker(image_file_name,imageView)){
            val task =
                GrowsnapListImageLoaderTask(imageView)
            // The drawable holds the task, so a later bind of this view can find it through
            // getWorkerTask. With a null bitmap, the view stays blank until the load finishes.
            val asyncDrawable = AsyncDrawable(
                Resources.getSystem(),
                null,
                task
            )
            imageView.setImageDrawable(asyncDrawable)

            // A file already in local storage loads on the local pool, and any other file goes to
            // the S3 pool.
            val threadPool = if (existsLocalFile("gs_thumb", image_file_name)) {
                localThreadPool
            } else {
                s3AcessThreadPool
            }
            val screen_size = context.resources.displayMetrics.widthPixels
            // Integer division, so a 1080 px wide screen gives 360 * 2 = 720, and the height is
            // ceil(720 * 1.3987421383) = 1008.
            val size = (screen_size / 3) * 2
            val width = size
            val height = Math.ceil((width * GS_ASPECT_RATIO).toDouble()).toInt()
            // The arguments go in the order folder, file name, width and height, all as strings.
            task.executeOnExecutor(
                threadPool,
                "gs_thumb",
                image_file_name,
                width.toString(),
                height.toString()
            )
        }
        // クリックリスナー
        imageView.setOnClickListener {
            if(isClick){
                return@setOnClickListener
            }
            var existsGrowsnapShared = false
            var existsGrowsnap = false
            // Uses the position captured when the row was bound.
            val gsData = gsList[position]
            if(gsData is GrowsnapListData ){
                if(gsData.isValid){
                    existsGrowsnap = true
                }
            }
            if(gsData is SharedGrowsnapData) {
                if (gsData.isValid) {
                    existsGrowsnapShared = true
                }

            }
            // Only a valid GrowsnapListData or SharedGrowsnapData gets past this point. Any other
            // item shows a warning toast.
            if (!existsGrowsnapShared && !existsGrowsnap) {
                Toast.makeText(
                    context,
                    getStringFromResource(R.string.growsnap_main_photo_empty_warn),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            // The cast requires the context to be a BaseActivity, and it lets the next call use
            // forwardActivity.
            AppsFlyerLib.getInstance().trackEvent(context as BaseActivity, "tap_gs", null);
            // These extras tell MainActivity to open GrowsnapDetailFragment for this growsnap and
            // the selected date.
            context.forwardActivity(
                MainActivity::class.java, true, hashMapOf(
                    "mainPageKey" to "GrowsnapDetailFragment",
                    "refresh" to true,
                    "growsnapListId" to gsList[position].accountGrowsnapId,
                    "target_date" to presenter.currentCalendar.timeInMillis
                )
            )

        }
    }

}
