/*
 * Handles gallery events as a function of an event type and an optional media item, updating the
 * activity's image fragment, its next view and the selected-count label. Unknown types and
 * "remove_all" do nothing. "add", "remove" and "scroll" need non-null data.
 */
package jp.co.welvelix.growsnap

import jp.co.welvelix.growsnap.common.getMediaSingleContent

class MediaActionHandler(private val activity: GalleryActivity, private val max: Int) :
    ((String, GalleryActivity.MediaData?) -> Unit) {
    override fun invoke(type: String, data: GalleryActivity.MediaData?) {
        when (type) {
            "add" -> {
                // A file that fails checkSize only brings up the size notice; it is still added
                // below.
                if (!activity.checkSize(data!!.fileFullPath!!)) {
                    launchUI(activity, ImageSizeInfoAction(activity))
                }
                activity.imageFragment.addItem(data)
                activity.nextView(false)
                // The label shows the controller's current count against max.
                activity.selectedPhotoCount.text = activity.getString(R.string.gallery_selected_image_count_label, GalleryActivity.SelectImageController.count(), max)
            }
            "remove" -> {
                activity.imageFragment.removeItem(data!!)
                activity.nextView(true)
                activity.selectedPhotoCount.text = activity.getString(R.string.gallery_selected_image_count_label, GalleryActivity.SelectImageController.count(), max)
            }
            "remove_all" -> { }
            "scroll" -> {
                // Falls back to loading the item by id when the fragment does not hold it.
                val image = activity.imageFragment.getItem(data!!) ?: getMediaSingleContent(activity, data.id)
                if (image != null) {
                    val datePosition = activity.imageFragment.getItemDatePosition(image)
                    if (datePosition >= 0) {
                        // A smooth scroll moves the grid so that the item's date position ends up
                        // at the top.
                        val scroller = GalleryActivity.LinearSmoothScrollerAlwaysTop(activity)
                        scroller.targetPosition = datePosition
                        (activity.imageFragment.gridView!!.layoutManager)?.startSmoothScroll(scroller)
                    }
                    // The item is selected even when no date position is found.
                    GalleryActivity.SelectImageController.add(image)
                }
            }
        }
    }
}
