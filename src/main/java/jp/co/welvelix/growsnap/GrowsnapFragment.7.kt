package jp.co.welvelix.growsnap

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.appsflyer.AppsFlyerLib
import java.util.Calendar
import java.util.Date
import jp.co.welvelix.growsnap.common.AsyncDrawable
import jp.co.welvelix.growsnap.common.existsLocalFile
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.GrowsnapListImageLoaderTask
import jp.co.welvelix.growsnap.common.localThreadPool
import jp.co.welvelix.growsnap.common.s3AcessThreadPool
import jp.co.welvelix.growsnap.db.model.GrowsnapListData
import jp.co.welvelix.growsnap.db.model.GrowsnapMainData
import jp.co.welvelix.growsnap.db.model.SharedGrowsnapData

class GrowsnapFragment : BaseFragmentV4() {

	companion object {

		fun newInstance(): GrowsnapFragment {
			val fragment = GrowsnapFragment()
			return fragment
		}

		fun newInstance(tagPosition: Int): GrowsnapFragment {
			val fragment = GrowsnapFragment()
			val args =  Bundle()
			args.putInt("tagPosition", tagPosition)
			fragment.arguments = args
			return fragment
		}
	}

	data class GrowsnapMainDataSet(
			var dataType: Int,
			var growsnapData: GrowsnapMainData? = null,
			var year: Int? = null,
			var month: Int? = null,
			var replaceFragment: ((Int) -> Unit)? = null,
			var valid: Boolean
	)


	class GrowsnapMainRecyclerViewAdapter(
			private val dataList: ArrayList<GrowsnapMainDataSet>, var isFarLeftTab: Boolean)
		: RecyclerView.Adapter<GrowsnapMainRecyclerViewAdapter.ViewHolder>() {

		companion object {

			const val TYPE_ITEM_COMPLETE = 3

			const val NEW_ITEM_DAYS = 7

			// Blocks repeated taps until the reset posted to the main looper has run
			var isClick = false
		}


		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
			val view = LayoutInflater.from(parent.context).inflate(R.layout.growsnap_main_complete_item, parent, false)
			// Every view type uses the same completed-item layout.
			return ViewHolder(parent.context, view, viewType)
		}


		override fun onBindViewHolder(holder: ViewHolder, position: Int) {

					val growsnapData = dataList[position].growsnapData
					val gsListData = growsnapData?.growsnapListData

					val isShareData = growsnapData?.growsnapListData is SharedGrowsnapData
					val connectAccountS3Dir =
							if (isShareData) {

								(growsnapData?.growsnapListData as SharedGrowsnapData).connectAccountS3Dir
							} else {

								null
							}
					val gsThumbFileName = gsListData?.gsThumbnailFile
					val itemImageView = holder.itemImageView
							?: throw NullPointerException()
							itemImageView.visibility = View.VISIBLE

					if (isShareData) {

						holder.newIcon?.visibility = View.GONE
						// The far-left tab never shows the shared-from icon.
						holder.shareFromIcon?.visibility = if (isFarLeftTab) View.GONE else View.VISIBLE
						holder.shareToIcon?.visibility = View.GONE

					} else {

						if (gsListData is GrowsnapListData) {

							// Items shared to other accounts show the share-to icon instead of the
							// NEW badge.
							if (gsListData.niShareAccountList.isNotEmpty()) {
								holder.shareToIcon?.visibility = View.VISIBLE
								holder.newIcon?.visibility = View.GONE
							} else {

								holder.shareToIcon?.visibility = View.GONE
								holder.newIcon?.visibility =
										if (isShowNewBadge(gsListData.registerDate)) View.VISIBLE else View.GONE
							}
						} else {
							holder.shareToIcon?.visibility = View.GONE

							holder.newIcon?.visibility =
									if (growsnapData?.growsnapListData?.registerDate?.let { isShowNewBadge(it) } == true) {
										View.VISIBLE
									} else {
										View.GONE
									}
						}
						holder.shareFromIcon?.visibility = View.GONE
					}

					// Integer division runs first. For example, a 1080 px display gives 1080 / 3 =
					// 360, then 360 × 2 = 720.
					val imageWidth = (holder.getDisplayWidth() / 3) * 2
					// Height is rounded up. For example, a 720 px width gives 720 × 1.3987421383 ≈
					// 1007.09, so the height is 1008.
					val imageHeight = (Math.ceil((imageWidth * 1.3987421383).toDouble()).toInt())

					// Throws if the item has no thumbnail file name.
					val thumbFileName = gsThumbFileName!!
					// Skips starting a new load when this view is already loading the same file. A
					// recycled view's stale task for another file is cancelled first.
					if (cancelWorker(thumbFileName, itemImageView)) {

						val task = GrowsnapListImageLoaderTask(itemImageView, accountId = connectAccountS3Dir)

						// The drawable ties the task to the view, so cancelWorker can find it on
						// the next bind.
						val asyncDrawable = AsyncDrawable(Resources.getSystem(), null, task)
						itemImageView.setImageDrawable(asyncDrawable)

						// Local files use the local pool, so S3 downloads never queue ahead of
						// them.
						val thread = if (existsLocalFile("gs_thumb", thumbFileName)) localThreadPool else s3AcessThreadPool
						task.executeOnExecutor(thread, "gs_thumb", thumbFileName, imageWidth.toString(), imageHeight.toString())
					}

					val gsList = gsListData
					itemImageView.setOnClickListener {

						if (isClick.not()) {
							// Uses the position captured at bind time, not the holder's current
							// adapter position.
							val thisGsListData = dataList[position]

							if (thisGsListData.valid) {

								isClick = true

								AppsFlyerLib.getInstance().trackEvent(holder.context, "tap_gs", null);
								thisGsListData.replaceFragment?.invoke(gsList!!.accountGrowsnapId)

								// The flag is shared by every adapter instance. It clears only
								// after the current main-looper message finishes, so taps queued
								// behind it are ignored.
								Handler(Looper.getMainLooper()).post { isClick = false }
							} else {
								holder.toast.show()
							}
						}
					}

		}

		/**
		 * Returns false only when the view's current task loads the same file.
		 */
		private fun cancelWorker(fileName: String, imageView: ImageView): Boolean {

			val asyncTask = AsyncDrawable.getWorkerTask(imageView)
			if (asyncTask != null) {

				if (asyncTask.fileName == fileName) {
					return false
				} else {
					imageView.clearAnimation()
					asyncTask.cancel(true)
				}
			}
			return true
		}


		override fun getItemCount(): Int {
			return dataList.size
		}


		/**
		 * Returns false for a null date, so items with no registration date never get the NEW
		 * badge.
		 */
		private fun isShowNewBadge(registerDate: Date?): Boolean {

			var isShow = false

			if (registerDate != null) {
				val currentDate = Calendar.getInstance()
				val registerCalendar = Calendar.getInstance()
				registerCalendar.time = registerDate

				// Integer division truncates the elapsed millis to whole days before the ceil, so
				// the ceil changes nothing. For example, 7 days 23 hours gives 7 and the badge
				// shows, while 8 days hides it. A future registerDate gives a negative count and
				// also shows the badge.
				val termDays = Math.ceil(((currentDate.timeInMillis - registerCalendar.timeInMillis) / (24 * 60 * 60 * 1000) * 1.0f).toDouble()).toFloat()
				if (termDays <= NEW_ITEM_DAYS) {
					isShow = true
				}
			}
			return isShow
		}


		class ViewHolder(val context: Context, val view: View, val viewType: Int): RecyclerView.ViewHolder(view) {

			var itemImageView: ImageView? = null
			var shareFromIcon: ImageView? = null
			var shareToIcon: ImageView? = null
			var newIcon: ImageView? = null

			/**
			 * Created once per holder and shown when an invalid item is tapped.
			 */
			val toast = Toast.makeText(context, getStringFromResource(R.string.growsnap_main_photo_empty_warn), Toast.LENGTH_SHORT)

			init {
						initItemCompView()
			}


			fun getDisplayWidth(): Int {

				val res = context.resources
				return res.displayMetrics.widthPixels
			}

			private fun initItemCompView() {

				itemImageView = view.findViewById(R.id.growsnapListItemImageView)
						?: throw NullPointerException()
				var animation = AnimationUtils.loadAnimation(context, R.anim.fadein)
				itemImageView?.animation = animation
				itemImageView?.visibility = View.VISIBLE
				newIcon = view.findViewById(R.id.growsnapListNewItemImageView)
				shareFromIcon = view.findViewById(R.id.growsnapListSharedItemImageView)
				shareToIcon = view.findViewById(R.id.growsnapListSelfSharedItemImageView)
			}
		}
	}
}
