package jp.co.welvelix.growsnap

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.Date
import jp.co.welvelix.growsnap.common.AsyncDrawable
import jp.co.welvelix.growsnap.component.RecyclerFastScroller
import jp.co.welvelix.growsnap.listener.GrowsnapListListener

class GrowsnapFragment : BaseFragmentV4() {

    /**
     * Adapter for the photo list that also supplies the fast scroller's bubble text. childBirthday
     * may stay null.
     */
    class GrowsnapPhotoRecyclerViewAdapter(private var dataList: ArrayList<GrowsnapMainDataSet>, var childBirthday: Date? = null) :
            RecyclerView.Adapter<GrowsnapFragment.GrowsnapPhotoRecyclerViewAdapter.ViewHolder>(), RecyclerFastScroller.BubbleTextGetter {


        var growsnapListListener: GrowsnapListListener? = null


        override fun onViewRecycled(holder: GrowsnapFragment.GrowsnapPhotoRecyclerViewAdapter.ViewHolder) {

            holder.clearImageView()
            // Loading tasks are cancelled only for upload rows (viewType 2). Without this, a load
            // still running could finish into an ImageView that the recycled holder now shows for
            // another row.
            if(holder.viewType == 2) {

                // 画像読み込みタスクを中止
                for(id in holder.getLayoutViewIdList(holder.imageNum, holder.pattern)) {
                    val imageView: ImageView = id
                    // A null task means nothing is loading into this view, so there is nothing to
                    // stop.
                    val workerTask = AsyncDrawable.getWorkerTask(imageView)
                    if(workerTask != null) {
                        // Passing true lets a task that is already running be interrupted, not
                        // only one that is still waiting.
                        workerTask.cancel(true)
                    }
                }

            }
        }


        //**
        // Create ViewHolder.
        //**
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            var view: View? = null

            // Set if otherView is create.
            when(viewType) {
                // Types 1 and 7 get a bare LinearLayout; no layout is inflated for them here.
                1, 7 -> view = LinearLayout(parent.context)
                // attachToRoot is false because RecyclerView adds the item view itself. Parent is
                // still passed so the XML layout params are resolved against it.
                2 -> view = LayoutInflater.from(parent.context).inflate(R.layout.growsnap_main_upload_item, parent, false)
            }

            // viewType must be 1, 2 or 7. Any other value leaves view null, and the !! then throws
            // a NullPointerException.
            return ViewHolder(parent.context, view!!, viewType, parent)
        }

        /**
         * Keys of uploadIdListMap take the form "<image count>_<pattern>". The pattern runs from 1
         * to the value uploadFileNumPatternCount gives for that count, so 3 images have 2
         * patterns, "3_1" and "3_2". Each list holds the pattern's own id followed by one id per
         * image, so a 4-image pattern lists 5 ids.
         */
        companion object {
            /**
             * アップロード画像数と表示パターンの関連付け
             */
            private var uploadFileNumPatternCount = mapOf("1" to 1, "2" to 1, "3" to 2, "4" to 4, "5" to 4, "6" to 4)

            /**
             * アップロードView ID取得のためのマッピング
             */
            private val uploadIdListMap: Map<String, List<Int>> = mapOf(
                    "1_1" to listOf(R.id.growsnap_upload_file_pattern_1_1, R.id.growsnap_upload_file_pattern_1_1_1),
                    "2_1" to listOf(R.id.growsnap_upload_file_pattern_2_1, R.id.growsnap_upload_file_pattern_2_1_1, R.id.growsnap_upload_file_pattern_2_1_2),
                    "3_1" to listOf(R.id.growsnap_upload_file_pattern_3_1, R.id.growsnap_upload_file_pattern_3_1_1, R.id.growsnap_upload_file_pattern_3_1_2, R.id.growsnap_upload_file_pattern_3_1_3),
                    "3_2" to listOf(R.id.growsnap_upload_file_pattern_3_2, R.id.growsnap_upload_file_pattern_3_2_1, R.id.growsnap_upload_file_pattern_3_2_2, R.id.growsnap_upload_file_pattern_3_2_3),
                    "4_1" to listOf(R.id.growsnap_upload_file_pattern_4_1, R.id.growsnap_upload_file_pattern_4_1_1, R.id.growsnap_upload_file_pattern_4_1_2, R.id.growsnap_upload_file_pattern_4_1_3, R.id.growsnap_upload_file_pattern_4_1_4),
                    "4_2" to listOf(R.id.growsnap_upload_file_pattern_4_2, R.id.growsnap_upload_file_pattern_4_2_1, R.id.growsnap_upload_file_pattern_4_2_2, R.id.growsnap_upload_file_pattern_4_2_3, R.id.growsnap_upload_file_pattern_4_2_4),
                    "4_3" to listOf(R.id.growsnap_upload_file_pattern_4_3, R.id.growsnap_upload_file_pattern_4_3_1, R.id.growsnap_upload_file_pattern_4_3_2, R.id.growsnap_upload_file_pattern_4_3_3, R.id.growsnap_upload_file_pattern_4_3_4),
                    "4_4" to listOf(R.id.growsnap_upload_file_pattern_4_4, R.id.growsnap_upload_file_pattern_4_4_1, R.id.growsnap_upload_file_pattern_4_4_2, R.id.growsnap_upload_file_pattern_4_4_3, R.id.growsnap_upload_file_pattern_4_4_4),
                    "5_1" to listOf(R.id.growsnap_upload_file_pattern_5_1, R.id.growsnap_upload_file_pattern_5_1_1, R.id.growsnap_upload_file_pattern_5_1_2, R.id.growsnap_upload_file_pattern_5_1_3, R.id.growsnap_upload_file_pattern_5_1_4, R.id.growsnap_upload_file_pattern_5_1_5),
                    "5_2" to listOf(R.id.growsnap_upload_file_pattern_5_2, R.id.growsnap_upload_file_pattern_5_2_1, R.id.growsnap_upload_file_pattern_5_2_2, R.id.growsnap_upload_file_pattern_5_2_3, R.id.growsnap_upload_file_pattern_5_2_4, R.id.growsnap_upload_file_pattern_5_2_5),
                    "5_3" to listOf(R.id.growsnap_upload_file_pattern_5_3, R.id.growsnap_upload_file_pattern_5_3_1, R.id.growsnap_upload_file_pattern_5_3_2, R.id.growsnap_upload_file_pattern_5_3_3, R.id.growsnap_upload_file_pattern_5_3_4, R.id.growsnap_upload_file_pattern_5_3_5),
                    "5_4" to listOf(R.id.growsnap_upload_file_pattern_5_4, R.id.growsnap_upload_file_pattern_5_4_1, R.id.growsnap_upload_file_pattern_5_4_2, R.id.growsnap_upload_file_pattern_5_4_3, R.id.growsnap_upload_file_pattern_5_4_4, R.id.growsnap_upload_file_pattern_5_4_5),
                    "6_1" to listOf(R.id.growsnap_upload_file_pattern_6_1, R.id.growsnap_upload_file_pattern_6_1_1, R.id.growsnap_upload_file_pattern_6_1_2, R.id.growsnap_upload_file_pattern_6_1_3, R.id.growsnap_upload_file_pattern_6_1_4, R.id.growsnap_upload_file_pattern_6_1_5, R.id.growsnap_upload_file_pattern_6_1_6),
                    "6_2" to listOf(R.id.growsnap_upload_file_pattern_6_2, R.id.growsnap_upload_file_pattern_6_2_1, R.id.growsnap_upload_file_pattern_6_2_2, R.id.growsnap_upload_file_pattern_6_2_3, R.id.growsnap_upload_file_pattern_6_2_4, R.id.growsnap_upload_file_pattern_6_2_5, R.id.growsnap_upload_file_pattern_6_2_6),
                    "6_3" to listOf(R.id.growsnap_upload_file_pattern_6_3, R.id.growsnap_upload_file_pattern_6_3_1, R.id.growsnap_upload_file_pattern_6_3_2, R.id.growsnap_upload_file_pattern_6_3_3, R.id.growsnap_upload_file_pattern_6_3_4, R.id.growsnap_upload_file_pattern_6_3_5, R.id.growsnap_upload_file_pattern_6_3_6),
                    "6_4" to listOf(R.id.growsnap_upload_file_pattern_6_4, R.id.growsnap_upload_file_pattern_6_4_1, R.id.growsnap_upload_file_pattern_6_4_2, R.id.growsnap_upload_file_pattern_6_4_3, R.id.growsnap_upload_file_pattern_6_4_4, R.id.growsnap_upload_file_pattern_6_4_5, R.id.growsnap_upload_file_pattern_6_4_6)
            )
        }

    }

}
