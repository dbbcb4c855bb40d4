/*
 * A full-screen dialog lets the user choose child tags from the current account's tags, shown as a
 * four-column grid with a checkbox on each cell. onCreate sizes the window, and initView loads the
 * tags, keeps the child ones and pre-checks those whose accountTagId appears in selectedList. The
 * adapter writes each checkbox change straight into the shared TagData objects' selected flag. The
 * complete button then collects the checked ones into a new selectedList and passes it to callback
 * without dismissing the dialog. Back actions call dismissCallback and then dismiss.
 */
package jp.co.welvelix.growsnap.component

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Random
import jp.co.welvelix.growsnap.GalleryActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.AsyncDrawable
import jp.co.welvelix.growsnap.common.DataManager
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.GrowsnapListImageLoaderTask
import jp.co.welvelix.growsnap.common.asyncTaskThreadPool
import jp.co.welvelix.growsnap.db.model.TagData

/**
 * selectedList is only read to pre-check matching tags, and is replaced, not mutated, when the
 * user completes.
 */
class GsDetailEditChildDialog(context: Context, var selectedList: List<TagData>) : Dialog(context) {

    var callback: ((List<TagData>) -> Unit)? = null
    var dismissCallback: (() -> Unit)? = null
    /**
     * Holds the same TagData instances the adapter mutates, so their selected flags are the
     * dialog's working selection state; it is null until initView runs.
     */
    var childDataList: List<TagData>? = null


    /**
     * The inherited Dialog.show() would leave callback unset, so completing would update
     * selectedList without reporting it to anyone.
     */
    fun show(callback:(List<TagData>) -> Unit,dismissCallback: (() -> Unit)? = null){

        this.callback = callback
        this.dismissCallback = dismissCallback

        super.show()

    }

    override fun onStart() {
        super.onStart()
        setViewValue()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestFeature must come before setContentView, which Android enforces by throwing.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

        // A transparent background lets the layout's own background and edges show instead of the
        // default dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(0))
        val params = window!!.attributes
        val rect = Rect()
        window?.decorView?.getWindowVisibleDisplayFrame(rect)
        // Looks up the platform's status_bar_height dimension by name, because it is not a public
        // constant.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen",
                "android")
        val statusHeight = context.resources.getDimensionPixelSize(resourceId)
        // For example, a visible frame of 0..1080 wide with bottom 2340 and a 63 px status bar
        // gives a 1080 x 2277 window.
        val window_width = rect.right - rect.left
        val window_height = rect.bottom - statusHeight
        params.width = window_width
        params.height = window_height

        window!!.attributes = params

        window?.attributes?.windowAnimations = R.style.GsMemoryDialogTheme

        setContentView(R.layout.growsnap_detail_edit_child)

        initView()
    }


    private fun initView(){

        val toolbar = findViewById<LinearLayout>(R.id.growsnapOptionMessageToolbar)
        val title = toolbar.findViewById<TextView>(R.id.gsToolbarPageTitle)
        val backLayout = toolbar.findViewById<LinearLayout>(R.id.gsToolbarPageBackLayout)
        val backText = toolbar.findViewById<TextView>(R.id.gsToolbarPageBackText)
        val optionText = toolbar.findViewById<TextView>(R.id.gsToolbarPageOptionText)

        title.text = context.resources.getString(R.string.growsnap_detail_edit_title_acb_family)
        backText.text = context.resources.getString(R.string.growsnap_setting_edit_toolbar_back)


        backLayout.setOnClickListener {
            dismissCallback?.invoke()
            dismiss()
        }
        optionText.text = context.resources.getString(R.string.growsnap_setting_edit_toolbar_comp)

        optionText.setOnClickListener {
            onClickComplete()
            callback?.invoke(selectedList)
        }

        // The database is opened, read and closed before the grid is built, so the adapter only
        // ever works on the in-memory list.
        val dBase = DataManager.getDataBase(context)

        childDataList = TagData().select(dBase, GrowsnapApplication.instance.user.accountListId)

        // keep only child tags
        childDataList = childDataList?.filter {
            it.type == 1 && it.childrenFlg == 1 }

        dBase.close()

        // Matching compares accountTagId only, so duplicates in selectedList simply set the same
        // flag twice.
        for (selected in selectedList) {
            childDataList?.forEach {
                if (selected.accountTagId == it.accountTagId) it.selected = true
            }
        }

        val recyclerView = findViewById<RecyclerView>(R.id.growsnapDetailEditChildGrid)
        recyclerView.setHasFixedSize(true)

        val layoutManager = GridLayoutManager(context, 4)

        val gridView = findViewById<RecyclerView>(R.id.growsnapDetailEditChildGrid)
        gridView.layoutManager = layoutManager

        // Converts 10 dp to pixels; at density 3.0 this gives 30 px of spacing.
        val largePadding = (10 * context.resources.displayMetrics.density).toInt()

        findViewById<RecyclerView>(R.id.growsnapDetailEditChildGrid).addItemDecoration(GalleryActivity.CustomItemDecoration(largePadding))

        findViewById<RecyclerView>(R.id.growsnapDetailEditChildGrid).adapter = ChildDataGridAdapter(context,childDataList!!)


        // An empty tag list swaps the grid for the empty-state text.
        if (childDataList?.isEmpty() == true){
            findViewById<RecyclerView>(R.id.growsnapDetailEditChildGrid).visibility = View.GONE
            findViewById<TextView>(R.id.growsnapDetailEditChildEmptyView).visibility = View.VISIBLE
        }else{
            findViewById<RecyclerView>(R.id.growsnapDetailEditChildGrid).visibility = View.VISIBLE
            findViewById<TextView>(R.id.growsnapDetailEditChildEmptyView).visibility = View.GONE
        }


    }

    private fun setViewValue(){

    }

    override fun onBackPressed() {
        dismissCallback?.invoke()
        dismiss()
    }

    /**
     * The new list follows childDataList order, not the order in which the user ticked items.
     */
    private fun onClickComplete(){
        val newList = mutableListOf<TagData>()
        for (data in childDataList!!) {
            if (data.selected) {
                newList.add(data)
            }
        }
        selectedList = newList
    }



    /**
     * The adapter holds the dialog's list itself, not a copy, which is how checkbox changes reach
     * onClickComplete.
     */
    class ChildDataGridAdapter(context: Context, private var dataList: List<TagData>) : RecyclerView.Adapter<ChildDataGridAdapter.ViewHolder>() {

        private val density = context.resources.displayMetrics.density
        /**
         * Thumbnails are square at a fifth of the screen width; on a 1080 px wide screen that is
         * 216 x 216, passed to the loader as strings.
         */
        private val width = context.resources.displayMetrics.widthPixels / 5
        private val height = width

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val nameView: OutLIneTextView = view.findViewById(R.id.growsnapInputChildListItemName)
            val imageView: ImageView = view.findViewById(R.id.growsnapInputChildListItemImageView)
            val checkBox: CheckBox = view.findViewById(R.id.growsnapInputChildListItemCheckBox)
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.growsnap_input_child_list_item0, parent, false)

            return ViewHolder(view)
        }

        override fun getItemCount(): Int = dataList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val data = dataList[position]
            if (data.photo != "") {
                // When false, the image view already has a loader for this same photo, so the
                // listeners and checked state from the earlier bind are left as they are.
                if (chancelWorker(data.photo,holder.imageView)){
                    val task = GrowsnapListImageLoaderTask(holder.imageView)
                    val asyncDrawable = AsyncDrawable(Resources.getSystem(), null, task)
                    holder.imageView.setImageDrawable(asyncDrawable)
                    holder.imageView.setOnClickListener {
                        holder.checkBox.isChecked = !holder.checkBox.isChecked
                    }
                    // The listener is replaced before isChecked is assigned, because assigning
                    // fires it; a recycled holder's old listener would otherwise write the new
                    // value into its previous position.
                    holder.checkBox.setOnCheckedChangeListener { _, b ->
                        dataList[position].selected = b
                        if (b) {
                            holder.checkBox.visibility = View.VISIBLE
                        } else {
                            holder.checkBox.visibility = View.INVISIBLE
                        }
                    }
                    holder.checkBox.isChecked = dataList[position].selected

                    // The first argument "child_thumb" is passed along with the photo path and the
                    // target size to GrowsnapListImageLoaderTask.
                    task.executeOnExecutor(asyncTaskThreadPool, "child_thumb", data.photo, width.toString(), height.toString())

                }

                holder.nameView.visibility = View.GONE
            } else {
                holder.imageView.setOnClickListener {
                    holder.checkBox.isChecked = !holder.checkBox.isChecked
                }
                holder.checkBox.setOnCheckedChangeListener { _, b ->
                    dataList[position].selected = b
                    if (b) {
                        holder.checkBox.visibility = View.VISIBLE
                    } else {
                        holder.checkBox.visibility = View.INVISIBLE
                    }
                }
                holder.checkBox.isChecked = dataList[position].selected

                // no photo: show one of the bundled placeholder images at random
                val key = "child_photo_upload" + (Random().nextInt(5) + 1) + ".png"
                holder.checkBox.context.resources.assets.open(key).use { inputStream ->
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    holder.imageView.setImageBitmap(bitmap)
                }
                holder.nameView.visibility = View.VISIBLE
                holder.nameView.text = data.name
            }

            // The checkbox is shown only while checked, and tapping the image toggles it, so an
            // unchecked cell looks like a plain image.
            if (holder.checkBox.isChecked) {
                holder.checkBox.visibility = View.VISIBLE
            } else {
                holder.checkBox.visibility = View.INVISIBLE
            }
        }

        /**
         * Returns false when the view's current loader already targets fileName; otherwise it
         * cancels any loader for a different file and returns true, so a new load is started.
         */
        private fun chancelWorker(fileName:String,imageView: ImageView): Boolean{

            val workerTask = AsyncDrawable.getWorkerTask(imageView)
            workerTask?.let {
                if (it.fileName == fileName) {
                    return false
                } else {
                    it.cancel(true)
                }
            }
            return true
        }

    }
}
