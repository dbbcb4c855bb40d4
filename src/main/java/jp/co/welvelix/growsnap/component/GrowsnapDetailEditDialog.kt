/*
 * Shows a full-screen dialog for editing one saved growsnap entry: it loads the entry's row and
 * its tag rows from the local Realm database into a GrowsnapModelPartial, then paints every field
 * (title, dates, weather, place, children, tags, message) from that model. Each row's click
 * listener is a separate object that receives this dialog, and those objects reach back through
 * the internal members: the model, the selected family and tag lists, setContent and
 * updateChildList. The database handle lives from onCreateView to onDestroyView, so every method
 * that reads it must run while the view exists. Thumbnail generation runs in a coroutine that
 * onStop cancels.
 */
package jp.co.welvelix.growsnap.component

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.adapter.GrowsnapDeailChildRecyclerViewAdapter
import jp.co.welvelix.growsnap.adapter.GrowsnapDetailChild
import jp.co.welvelix.growsnap.ConfirmTicketActivity.ItemMarginDecoration
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.common.DataManager
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.ImageLoaderTask
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.RealmWrapper
import jp.co.welvelix.growsnap.common.getAgeYearMonth
import jp.co.welvelix.growsnap.common.getAsyncTaskThreadPool
import jp.co.welvelix.growsnap.db.model.GrowsnapListData
import jp.co.welvelix.growsnap.db.model.GrowsnapListTagData
import jp.co.welvelix.growsnap.db.model.TagData
import jp.co.welvelix.growsnap.db.model.WeatherData
import jp.co.welvelix.growsnap.edit.Template
import jp.co.welvelix.growsnap.listener.GrowsnapFragmentListener

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.parceler.Parcels

class GrowsnapDetailEditDialog : DialogFragment() {

    /**
     * Callback for the host to hear that an entry changed; the id is nullable, so receivers must
     * handle a missing id.
     */
    var growsnapUpdateListener: GrowsnapUpdateListener? = null

    /**
     * Invoked from onStop, so it runs each time the dialog stops, not only when it is dismissed.
     */
    var dismissCallback: (() -> Unit)? = null

    var growsnapModelParts: ArrayList<HashMap<String, String?>>? = null

    /**
     * Opened in onCreateView and closed in onDestroyView; the many db!! calls rely on being made
     * inside that window.
     */
    internal var db: RealmWrapper? = null

    internal var growsnapFragmentListener: GrowsnapFragmentListener? = null

    /**
     * Working copy of the entry being edited; it is written to the saved state and restored in
     * onCreate, and every edit row reads and changes this same object.
     */
    internal var growsnapModel = GrowsnapModelPartial()

    /**
     * Tags of type 1 from the model's account_tag_id; only those with childrenFlg == 1 also feed
     * the child list in setContent.
     */
    internal var selectedFamilyList = listOf<TagData>()

    /**
     * Tags of type 2 from the model's account_tag_id, shown as one joined line by setTagList.
     */
    internal var selectedTagList = listOf<TagData>()

    /**
     * Rows behind the child RecyclerView; setChildList fills it, and editChildList and
     * updateChildList change it in place, then ask the adapter to refresh.
     */
    private val childList: MutableList<GrowsnapDetailChild> = mutableListOf()

    internal var isShowEditDialog = false

    /**
     * The thumbnail coroutine started by makeGsThumbnail; kept so that onStop can cancel it.
     */
    var job: Job? = null

    interface GrowsnapUpdateListener {
        fun onUpdate(growsnapListId: Int?)
    }

    companion object {
        /**
         * The id goes into the arguments Bundle rather than a field, so it is still there when the
         * system recreates the fragment.
         */
        fun newInstance(growsnapListId: Int): GrowsnapDetailEditDialog {
            val dialog = GrowsnapDetailEditDialog()
            val bundle = Bundle()
            bundle.putInt("growsnapListId", growsnapListId)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated without attaching it to the container, and the database is opened
        // as soon as it exists, so onViewCreated can use db right away.
        return inflater.inflate(
            R.layout.dialog_growsnap_detail_edit,
            container,
            false
        ).apply {
            db = DataManager.getDataBase(activity as Context?)
        } ?: super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the open in onCreateView; after this, db must not be used until the view is
        // created again.
        db?.close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME together with the custom style lets the layout fill the dialog with no
        // default frame or title.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog)
        // On recreation the model is unwrapped from the same key that onSaveInstanceState writes,
        // so any edits not yet saved survive and onViewCreated skips reloading from the database.
        if (savedInstanceState != null) {
            growsnapModel = Parcels.unwrap<GrowsnapModelPartial>(
                savedInstanceState.getParcelable<Parcelable>("growsnapModel")
            )
        }
        isShowEditDialog = false
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        val growsnapListId = arguments?.getInt("growsnapListId")
        // The database is only read when no restored model carries an entry id; a restored model
        // is left as it is so local edits are kept.
        if (growsnapModel.account_growsnap_id == null && growsnapListId != null) {
            val gsModelParcelable =
                savedInstanceState?.getParcelable<Parcelable>("growsnapModelPartial")
            if (gsModelParcelable != null) {
                growsnapModel = Parcels.unwrap(gsModelParcelable)
            } else {
                val growsnapListData = GrowsnapListData()
                // Reads the list row, appends its per-tag rows (height, weight and unit per tag)
                // to its tags and copies the result into the model; if the row is not found, the
                // model stays empty.
                db!!.apply {
                    growsnapListData.selectAt(this, growsnapListId)?.let { growsnapList ->
                        val growsnapListTagData = GrowsnapListTagData()
                        growsnapListTagData.selectOneList(this, growsnapList.accountGrowsnapId)
                            .forEach {
                                growsnapList.tags.add(it)
                            }
                        mappingGrowsnapModel(growsnapList)
                    }
                }
            }
        }
        // The model's tag ids are split by type: 1 goes to the family list and 2 to the free tag
        // list. Tags of any other type appear in neither.
        growsnapModel.account_tag_id?.let {
            val tagData = TagData()
            db!!.apply {
                val tags = tagData.select(this, it.toList())
                selectedFamilyList =
                    tags.filter { tag -> it.contains(tag.accountTagId) && tag.type == 1 }
                selectedTagList =
                    tags.filter { tag -> it.contains(tag.accountTagId) && tag.type == 2 }
            }
        }
        // The first paint passes isInit = true, so the child list is built from the database; the
        // listeners are attached only after the views hold their data.
        setContent(db!!, true, true)
        setListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("growsnapModel", Parcels.wrap(growsnapModel))
    }

    override fun onResume() {
        super.onResume()
        // Paired with the false sent from onStop, so the host knows while the dialog is in the
        // foreground.
        growsnapFragmentListener?.onGrowsnapDetailEditDialogCall(true)
    }

    override fun onStop() {
        super.onStop()
        // Stops an unfinished thumbnail job so its callback does not run against a dialog that has
        // stopped.
        job?.cancel()
        growsnapFragmentListener?.onGrowsnapDetailEditDialogCall(false)
        dismissCallback?.invoke()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is GrowsnapFragmentListener) {
            growsnapFragmentListener = context
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // On API 23 and newer the Context overload above sets the listener, so this older overload
        // only acts on API 22 and lower.
        if (Build.VERSION.SDK_INT > 22) {
            return
        }
        if (activity is GrowsnapFragmentListener) {
            growsnapFragmentListener = activity
        }
    }

    /**
     * Repaints the screen from growsnapModel. editChild controls whether the children icons and
     * list are refreshed; isInit chooses between building the child list from the database (first
     * paint) and merging it with the current family selection (later repaints).
     */
    internal fun setContent(
        db: RealmWrapper, editChild: Boolean = true, isInit: Boolean = false
    ) {
        growsnapModel.title?.let {
            requireView().findViewById<TextView>(R.id.growsnapDetailEditTitle).text = it
        }

        // Dates are stored as yyyy-MM-dd strings, and setDate leaves the TextView unchanged when
        // the string is null.
        growsnapModel.event_date.also {
            setDate(
                requireView().findViewById(R.id.growsnapDetailEditDate),
                it,
                R.string.growsnap_detail_edit_date_format
            )
        }

        growsnapModel.end_date.also {
            setDate(
                requireView().findViewById(R.id.growsnapDetailEditDuration),
                it,
                R.string.growsnap_detail_edit_date_format
            )
        }

        growsnapModel.weather.also {
            setWeather(it, db)
        }

        growsnapModel.place.also {
            setOptionText(
                requireView().findViewById(R.id.growsnapDetailEditPlace),
                requireView().findViewById(R.id.growsnapDetailEditPlaceEdit),
                it,
                resources.getString(R.string.growsnap_detail_edit_place_hint)
            )
        }

        // Both branches redraw the icons; they differ only in whether the hint is shown and in the
        // edit icon, which is an arrow when family members are chosen and an add icon when none
        // are.
        if (editChild) {
            if (selectedFamilyList.isNotEmpty()) {
                setChildIconList()
                requireView().findViewById<TextView>(R.id.growsnapDetailEditChildrenHint)
                    .visibility = View.GONE
                setImageIcon(requireView().findViewById(R.id.growsnapDetailEditChildrenEdit), true)
            } else {
                setChildIconList()
                requireView().findViewById<TextView>(R.id.growsnapDetailEditChildrenHint)
                    .visibility = View.VISIBLE
                setImageIcon(
                    requireView().findViewById(R.id.growsnapDetailEditChildrenEdit),
                    false
                )
            }
        }

        setTagList()

        if (isInit) {
            // An entry with no account_growsnap_id gets no child list and no adapter on the first
            // paint.
            growsnapModel.account_growsnap_id?.also {
                setChildList(
                    db,
                    it,
                    growsnapModel.event_date
                )
            }
        } else if (editChild) {
            // Only family tags marked as children become rows; for example, with family ids 3
            // (child) and 7 (not a child), only id 3 is passed in.
            editChildList(db, selectedFamilyList.filter { it.childrenFlg == 1 }
                .map { it.accountTagId }.toList())
        }

        growsnapModel.message.also {
            setOptionText(
                requireView().findViewById(R.id.growsnapDetailEditMessage),
                requireView().findViewById(R.id.growsnapDetailEditMessageEdit),
                it,
                resources.getString(R.string.growsnap_detail_edit_message_hint)
            )
        }
    }

    /**
     * Copies one database row into the model. The three tag maps are keyed by accountTagId, so a
     * tag id that appears twice adds two list entries but keeps only its last measurements. Null
     * print fields become empty strings.
     */
    private fun mappingGrowsnapModel(data: GrowsnapListData) {
        growsnapModel.account_growsnap_id = data.accountGrowsnapId
        growsnapModel.account_list_id = data.accountListId
        growsnapModel.design_categories_id = data.designCategoriesId
        growsnapModel.type = data.type
        growsnapModel.title = data.title
        growsnapModel.movie = data.movie
        growsnapModel.movie_thumbnail = data.movieThumbnail
        growsnapModel.audio = data.audio
        growsnapModel.message = data.message
        growsnapModel.weather = data.weather
        growsnapModel.place = data.place
        growsnapModel.gs_thumbnail = data.gsThumbnail
        growsnapModel.event_date = dateToString(data.eventDate)
        growsnapModel.end_date = dateToString(data.endDate)
        growsnapModel.apply {
            print_name = data.name ?: ""
            print_age = data.age ?: ""
            print_age_month = data.ageMonth ?: ""
        }
        growsnapModel.account_tag_id = arrayListOf()
        growsnapModel.height = hashMapOf()
        growsnapModel.weight = hashMapOf()
        growsnapModel.weight_unit = hashMapOf()

        data.tags.forEach {
            growsnapModel.account_tag_id?.add(it.accountTagId)
            growsnapModel.height?.put(it.accountTagId, it.height)
            growsnapModel.weight?.put(it.accountTagId, it.weight)
            growsnapModel.weight_unit?.put(it.accountTagId, it.weightUnit)
        }
    }

    /**
     * Turns a Date into zero-padded yyyy-MM-dd; Calendar.MONTH counts from zero, so month index 2
     * becomes "03". Null, or any exception, gives "".
     */
    private fun dateToString(date: Date?): String {
        return if (date == null) ""
        else {
            Calendar.getInstance().run {
                try {
                    time = date
                    return "${String.format(
                        Locale.JAPANESE, "%04d", get(Calendar.YEAR)
                    )}-${String.format(
                        Locale.JAPANESE, "%02d", get(Calendar.MONTH) + 1
                    )}-${String.format(
                        Locale.JAPANESE, "%02d", get(Calendar.DAY_OF_MONTH)
                    )}"
                } catch (e: Exception) {
                    return ""
                }
            }
        }
    }

    /**
     * Parses yyyy-MM-dd and passes year, month and day as arguments to the given format string.
     * The year is padded to four digits, but month and day are not, so "…-03-05" gives "3" and
     * "5". A string that cannot be parsed shows today's date.
     */
    private fun setDate(textView: TextView, dateStr: String?, formatStringId: Int) {
        dateStr?.apply {
            val sdfInput = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
            val calendar = Calendar.getInstance().apply {
                try {
                    time = sdfInput.parse(dateStr)
                } catch (e: Exception) {
                    time = Date()
                }
            }
            val year = String.format(Locale.JAPAN, "%04d", calendar[Calendar.YEAR])
            val month = (calendar[Calendar.MONTH] + 1).toString()
            val day = (calendar[Calendar.DAY_OF_MONTH]).toString()
            textView.text = resources.getString(formatStringId, year, month, day)
        }
    }

    /**
     * Empty or null text shows the hint in dark grey with the add icon, and real text shows in
     * black with the arrow icon. Nothing changes while the fragment has no context.
     */
    private fun setOptionText(
        textView: TextView, editIconView: ImageView, text: String?, defaultText: String
    ) {
        context?.apply {
            if (TextUtils.isEmpty(text)) {
                textView.text = defaultText
                textView.setTextColor(ContextCompat.getColor(this, R.color.colorDarkGrey))
                setImageIcon(editIconView, false)
            } else {
                textView.text = text
                textView.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
                setImageIcon(editIconView, true)
            }
        }
    }

    /**
     * The weather code is looked up in the database; the hint styling is used both for an empty
     * code and for a code that has no name, and the early return skips it when a name is found.
     */
    private fun setWeather(weather: String, db: RealmWrapper) {
        context?.apply {
            if (weather != "") {
                val w = WeatherData().select(db, weather)?.name
                if (!TextUtils.isEmpty(w)) {
                    requireView().findViewById<TextView>(R.id.growsnapDetailEditWeather).text = w
                    requireView().findViewById<TextView>(R.id.growsnapDetailEditWeather)
                        .setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
                    setImageIcon(requireView().findViewById(R.id.growsnapDetailEditWeatherEdit), true)
                    return
                }
            }
            requireView().findViewById<TextView>(R.id.growsnapDetailEditWeather).text =
                getString(R.string.growsnap_detail_edit_weather_hint)
            requireView().findViewById<TextView>(R.id.growsnapDetailEditWeather)
                .setTextColor(ContextCompat.getColor(this, R.color.colorDarkGrey))
            setImageIcon(requireView().findViewById(R.id.growsnapDetailEditWeatherEdit), false)
        }
    }

    /**
     * Fills four fixed thumbnail slots from selectedFamilyList. Every slot is cleared first, so
     * slots that the new selection does not fill keep no old text or image.
     */
    private fun setChildIconList() {
        val childrenImageList = listOf(
            requireView().findViewById<GsEditChildThumbView>(R.id.growsnapDetailEditChildren1),
            requireView().findViewById<GsEditChildThumbView>(R.id.growsnapDetailEditChildren2),
            requireView().findViewById<GsEditChildThumbView>(R.id.growsnapDetailEditChildren3),
            requireView().findViewById<GsEditChildThumbView>(R.id.growsnapDetailEditChildren4)
        )
        childrenImageList.forEach {
            it.textView.text = ""
            it.imageView.setImageDrawable(null)
        }

        var n = 0
        // Request size for the loaded photo, one fifth of the screen width; for example 1080 px
        // gives 216.
        val limitSize = resources.displayMetrics.widthPixels / 5
        selectedFamilyList.forEach {
            if (n >= childrenImageList.size) {
                return@forEach
            }
            // When more than four children exist, the fourth slot shows a count instead of a face.
            // The count comes from childList, not from the selection; with 6 rows it is 6 - 3 = 3,
            // shown as "+3".
            if (n == childrenImageList.size - 1 && childList.size > childrenImageList.size) {
                val overCount = childList.size - (childrenImageList.size - 1)
                setChildOverCount(overCount)
                n++
                return@forEach
            }

            val view = childrenImageList[n]
            view.visibility = View.VISIBLE
            val loadTask = ImageLoaderTask(false)
            loadTask.listener = ChildIconLoaderListener(view)
            val ageYearAndMonth = getAgeYearMonth(it.birthday, Date())
            // The icon shows years and months, or months alone under one year; a null age gives an
            // empty label.
            view.textView.text = ageYearAndMonth?.let { ageInfo ->
                    if (ageInfo.age > 0) {
                        resources.getString(
                            R.string.growsnap_main_child_age, ageInfo.age.toString()
                        ) + resources.getString(
                            R.string.growsnap_main_child_age_month, ageInfo.month.toString()
                        )
                    } else {
                        resources.getString(
                            R.string.growsnap_main_child_age_month, ageInfo.month.toString()
                        )
                    }
                } ?: ""

            // With no photo, one of five bundled asset images is picked at random (nextInt(5) + 1
            // gives 1 to 5), so the placeholder can change on each repaint.
            if (it.photo == null || it.photo == "") {
                val imageUrl =
                    "child_photo_upload${Random().nextInt(5) + 1}.png"
                resources.assets.open(imageUrl).use { input ->
                    view.imageView.setImageBitmap(
                        BitmapFactory.decodeStream(input)
                    )
                }
            } else {
                loadTask.executeOnExecutor(
                    getAsyncTaskThreadPool(),
                    "child_thumb", it.photo, limitSize.toString(), limitSize.toString()
                )
            }

            n++
        }
        // Slots after the last one filled are hidden but still take up space, which keeps the
        // filled icons in place.
        for(m in n until childrenImageList.size) {
            childrenImageList[m].visibility = View.INVISIBLE
        }
    }

    /**
     * Turns the fourth slot into a light grey tile with a centred "+N" label, replacing its image
     * and the layout of its text.
     */
    private fun setChildOverCount(overCount: Int) {
        requireView().findViewById<GsEditChildThumbView>(R.id.growsnapDetailEditChildren4).visibility =
            View.VISIBLE
        requireView().findViewById<GsEditChildThumbView>(R.id.growsnapDetailEditChildren4).imageView.setImageDrawable(
            ResourcesCompat.getDrawable(resources, R.color.colorLightGrey, null)
        )
        requireView().findViewById<GsEditChildThumbView>(R.id.growsnapDetailEditChildren4).textView.text =
            "+$overCount"
        requireView().findViewById<GsEditChildThumbView>(R.id.growsnapDetailEditChildren4).textView.layoutParams =
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
    }

    /**
     * Joins the tag names with the separator string resource; for example, names a and b give "a"
     * + separator + "b". An empty selection gives "", so setOptionText shows the hint.
     */
    private fun setTagList() {
        var text = ""
        selectedTagList.forEach {
            if (text.isNotEmpty()) {
                text += getString(R.string.growsnap_detail_edit_tag_regex)
            }
            text += it.name
        }
        setOptionText(
            requireView().findViewById(R.id.growsnapDetailEditTagList),
            requireView().findViewById(R.id.growsnapDetailEditTagEdit),
            text,
            getString(R.string.growsnap_detail_edit_tag_hint)
        )
    }

    /**
     * Builds the child rows from the database tag rows of this entry, keeping only child tags and
     * their stored height, weight and unit, then attaches a new adapter.
     */
    private fun setChildList(
        db: RealmWrapper, growsnapListId: Int, eventDateString: String?
    ) {
        val sdfInput = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)

        childList.clear()
        val growsnapListTagData = GrowsnapListTagData().selectOneList(db, growsnapListId)

        if (growsnapListTagData.isNotEmpty()) {
            growsnapListTagData.forEach {
                val tagData = TagData().selectOne(db, it.accountTagId)
                if (tagData != null && tagData.childrenFlg == 1) {

                    // Age is measured at the event date and shows only whole years once the child
                    // is one or older, unlike the icon labels, which add months. A date that
                    // cannot be parsed uses today, and a null date gives "".
                    val age =
                        eventDateString?.let { eventDateString ->
                            val eventDate = try {
                                sdfInput.parse(eventDateString)
                            } catch (e: Exception) {
                                Date()
                            }
                            getAgeYearMonth(tagData.birthday, eventDate)?.let { ageInfo ->
                                if (ageInfo.age > 0) {
                                    resources.getString(
                                        R.string.growsnap_main_child_age, ageInfo.age.toString()
                                    )
                                } else {
                                    resources.getString(
                                        R.string.growsnap_main_child_age_month,
                                        ageInfo.month.toString()
                                    )
                                }
                            } ?: ""
                        } ?: ""

                    childList.add(
                        GrowsnapDetailChild(
                            tagData.name,
                            tagData.photo,
                            age,
                            it.height,
                            it.weight,
                            it.weightUnit,
                            it.accountTagId
                        )
                    )
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.growsnapDetailEditChildList).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(ItemMarginDecoration())
            setHasFixedSize(true)
            adapter = GrowsnapDeailChildRecyclerViewAdapter(
                childList, true, onClickChildInfoEdit(), true
            )
        }
    }

    /**
     * Merges childList with a new set of child ids. It first drops rows whose id is absent. If an
     * id has no row, all tags for the ids are queried and the list is rebuilt in the order the
     * query returns: old rows are reused with their measurements, and new ones start at 0 height,
     * 0 weight and unit 0. For example, rows [A, B] and ids [B, C] give B (kept) and C (zeros).
     */
    private fun editChildList(db: RealmWrapper, childIdList: List<Int>) {
        childList.filterNot { childIdList.contains(it.accountChildrenId) }.forEach {
            childList.remove(it)
        }

        childIdList.filterNot { id ->
            childList.any { it.accountChildrenId == id }
        }.apply {
            if (this.isNotEmpty()) {
                val tags = TagData().select(db, childIdList)
                val tmpList = mutableListOf<GrowsnapDetailChild>()
                tags.forEach { tag ->
                    val child = childList.filter { it.accountChildrenId == tag.accountTagId }
                    if (child.isNotEmpty()) {
                        tmpList.add(child[0])
                    } else {
                        val age = getAgeYearMonth(tag.birthday, Date())?.let { ageInfo ->
                            if (ageInfo.age > 0) {
                                resources.getString(
                                    R.string.growsnap_main_child_age, ageInfo.age.toString()
                                )
                            } else {
                                getString(
                                    R.string.growsnap_main_child_age_month, ageInfo.month.toString()
                                )
                            }
                        } ?: ""
                        tmpList.add(
                            GrowsnapDetailChild(
                                tag.name, tag.photo, age, 0.0f, 0.0f, 0, tag.accountTagId
                            )
                        )
                    }
                }
                childList.clear()
                tmpList.forEach {
                    childList.add(it)
                }
            }
        }

        // Only refreshes an adapter that already exists; if setChildList never ran, the list
        // changes but nothing is shown.
        requireView().findViewById<RecyclerView>(R.id.growsnapDetailEditChildList).apply {
            this.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Copies the measurements for one child from the model's maps into its row. first throws
     * NoSuchElementException if no row has this id, so callers must pass an id already in
     * childList.
     */
    internal fun updateChildList(accountChildrenId: Int) {
        childList.first { it.accountChildrenId == accountChildrenId }.height =
            growsnapModel.height?.get(accountChildrenId)
        childList.first { it.accountChildrenId == accountChildrenId }.weight =
            growsnapModel.weight?.get(accountChildrenId)
        childList.first { it.accountChildrenId == accountChildrenId }.weightUnit =
            growsnapModel.weight_unit?.get(accountChildrenId)


        requireView().findViewById<RecyclerView>(R.id.growsnapDetailEditChildList).apply {
            this.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The arrow means the field has a value and the add icon means it is empty; each is tinted
     * with SRC_IN so the colour replaces the drawable's own colour.
     */
    private fun setImageIcon(imageView: ImageView, hasData: Boolean) {
        context?.apply {
            if (hasData) {
                imageView.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources, R.drawable.ic_keyboard_arrow_right_black_24dp, null
                    )
                )
                imageView.setColorFilter(
                    ContextCompat.getColor(this, R.color.colorDarkGrey), PorterDuff.Mode.SRC_IN
                )
            } else {
                imageView.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_android_add, null)
                )
                imageView.setColorFilter(
                    ContextCompat.getColor(this, R.color.colorMenu), PorterDuff.Mode.SRC_IN
                )
            }
        }
    }

    /**
     * Every edit row gets its own listener object built with this dialog, which edits
     * growsnapModel and the view through the dialog's internal members.
     */
    private fun setListeners() {
        requireView().findViewById<ImageButton>(R.id.growsnapDetailEditClose)
            .setOnClickListener(onClickClose())
        requireView().findViewById<TextView>(R.id.growsnapDetailEditSave)
            .setOnClickListener(onClickSave())
        requireView().findViewById<ConstraintLayout>(R.id.growsnapDetailEditTitleLine)
            .setOnClickListener(onClickTitleEdit())
        requireView().findViewById<ConstraintLayout>(R.id.growsnapDetailEditDateLine)
            .setOnClickListener(onClickEventDateEdit())
        requireView().findViewById<ConstraintLayout>(R.id.growsnapDetailEditDurationLine)
            .setOnClickListener(onClickDurationEdit())
        requireView().findViewById<ConstraintLayout>(R.id.growsnapDetailEditWeatherLine)
            .setOnClickListener(onClickWeatherEdit())
        requireView().findViewById<ConstraintLayout>(R.id.growsnapDetailEditPlaceLine)
            .setOnClickListener(onClickPlaceEdit())
        requireView().findViewById<LinearLayout>(R.id.growsnapDetailEditChildren)
            .setOnClickListener(onClickChildListEdit())
        requireView().findViewById<LinearLayout>(R.id.growsnapDetailEditTag)
            .setOnClickListener(onClickTagListEdit())
        requireView().findViewById<CardView>(R.id.growsnapDetailEditMessageArea)
            .setOnClickListener(onClickMessageEdit())
        requireView().findViewById<TextView>(R.id.growsnapDetailEditDelete)
            .setOnClickListener(DeleteGrowsnapClickListener(this))
    }

    private fun onClickClose(): View.OnClickListener {
        return View.OnClickListener {
            dismiss()
        }
    }

    private fun onClickSave(): View.OnClickListener {
        return SaveClickListener(this)
    }

    /**
     * The model is captured in a local variable so that the template and the coroutine share the
     * one instance even if the field is replaced later. The job runs in GlobalScope, so only the
     * cancel in onStop ends it early; activity!! throws if the fragment is not attached.
     */
    internal fun makeGsThumbnail(callback: (Boolean) -> Unit) {
        val growsnapModel = this.growsnapModel
        val template = Template(activity!!).apply {
            this.growsnapModel = growsnapModel
            this.photoResolver = ThumbnailTemplateLoader
            this.stampResolver = ThumbnailCloudLoader(this)
            this.textResolver = ThumbnailTextLoader(this)
        }
        job = GlobalScope.launch {
            prepareGsThumbnail(
                this@GrowsnapDetailEditDialog,
                growsnapModel,
                callback,
                template
            )
        }
    }

    /**
     * 失敗したら
     */
    internal fun fail(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Fetches the entry's parts with the current user's list id and hash. The API's "network
     * error" string reaches the callback as null, and any other result is passed on unchanged.
     */
    internal suspend fun preparingData(accountGrowsnapId: Int, callback: (String?) -> Unit) {
        val accountListId = GrowsnapApplication.getInstance().user.accountListId
        val hash = GrowsnapApplication.getInstance().hash
        val data = Api.getGrowsnapParts(
            accountListId, hash, accountGrowsnapId
        )
        if (data == "network error") {
            Log.log("network error")
            callback(null)
        } else {
            callback(data)
        }
    }

    private fun onClickTitleEdit(): View.OnClickListener {
        return TitleEditClickListener(this)
    }

    private fun onClickEventDateEdit(): View.OnClickListener {
        return EventDateEditClickListener(this)
    }

    private fun onClickDurationEdit(): View.OnClickListener {
        return DurationEditClickListener(this)
    }

    private fun onClickWeatherEdit(): View.OnClickListener {
        return WeatherEditClickListener(this)
    }

    private fun onClickPlaceEdit(): View.OnClickListener {
        return PlaceEditClickListener(this)
    }

    private fun onClickChildListEdit(): View.OnClickListener {
        return ChildListEditClickListener(this)
    }

    private fun onClickTagListEdit(): View.OnClickListener {
        return TagListEditClickListener(this)
    }

    /**
     * Passed to the child list adapter rather than set on a view, so it receives the id of the
     * child row that was tapped.
     */
    private fun onClickChildInfoEdit(): (Int) -> Unit {
        return ChildInfoEditClickCallback(this)
    }

    private fun onClickMessageEdit(): View.OnClickListener {
        return MessageEditClickListener(this)
    }

}
