/*
 * Collects the details of one photo book before it is built: title, start and end dates, place,
 * which children and tags it is for, and the name and age text to print. It starts from a partial
 * model passed in for editing, or from prepare data for a new book, and fills the form through
 * onShow. Child and tag rows keep their selection in BindTagData lists that applyData copies back
 * into growsnapModel. Date watchers keep the start date no later than the end date and refresh the
 * auto-filled age. The complete button passes the model, theme id and image lists on to
 * GrowsnapCreatorActivity.
 */
package jp.co.welvelix.growsnap

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.appsflyer.AppsFlyerLib

import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.GrowsnapCreatePrepareData
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.getAgeYearMonth
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.common.toCalendarList
import jp.co.welvelix.growsnap.component.DateSelectorView
import jp.co.welvelix.growsnap.component.EllipsisEditTextView
import jp.co.welvelix.growsnap.component.OutLIneTextView
import jp.co.welvelix.growsnap.component.RoundRectImageView
import jp.co.welvelix.growsnap.db.dao.TagDao
import jp.co.welvelix.growsnap.db.model.TagData
import jp.co.welvelix.growsnap.edit.Template
import jp.co.welvelix.growsnap.utils.appComponent

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

import org.json.JSONObject
import org.parceler.Parcels

import android.graphics.BitmapFactory

class GrowsnapInputActivity : BaseActivity() {

    companion object {
        /**
         * Points at the live activity: onCreate sets it and onDestroy clears it, so it is null
         * whenever no instance exists.
         */
        var instance: GrowsnapInputActivity? = null
        /**
         * Passed to checkEventDate and stored in swapMode while the dates are being rewritten.
         * While swapMode is not 0, both date watchers skip checkEventDate.
         */
        const val SWAP_MODE_FROM = 1
        const val SWAP_MODE_TO = 2

        const val SHARED_PREF_KEY_SELECTED_CHILD = "SELECTED_CHILD_ID"

        private const val REQUEST_GROWSNAP_CREATOR = 31
    }

    /**
     * Row state for one child or tag. Its fields are copied from the TagData when it is built, so
     * later changes to the row do not reach the TagData. Only the constructor's data takes part in
     * equals and hashCode.
     */
    data class BindTagData(private val data: TagData) {
        /**
         * Whether the row's checkbox is on. The adapters write it, and applyData, setPrintName,
         * setPrintAge and extractChildImagePathList read it.
         */
        var selected: Boolean = false
        var accountTagId: Int = data.accountTagId
        var accountListId: Int = data.accountListId
        var name: String = data.name
        var alphabet: String = data.alphabet
        var birthday: Date? = data.birthday
        var gender: Int = data.gender
        var photo: String? = data.photo
        /**
         * Local path of the loaded thumbnail. FamilyListAdapter fills it once getFile returns, and
         * it stays null for children with no photo.
         */
        var photoStoragePath: String? = null
    }

    /**
     * Shows each child as a photo with a checkbox. It changes the selected flags of the shared
     * list in place, so the activity sees every change without copying anything back.
     */
    class FamilyListAdapter(var context: Context, private var dataList: List<BindTagData>) :
        RecyclerView.Adapter<FamilyListAdapter.ViewHolder>() {

        /**
         * Told the tag id and new state on each checkbox change. initialiizeFamilyListView does
         * not set it, so it stays null there.
         */
        var boxCheckSelectListener: BoxCheckSelectListener? = null
        var tagSelectListener: TagSelectListener? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Each new holder gets its own fade-in animation, which is used when its image is set.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.growsnap_input_child_list_item0, parent, false)
            val anim = AnimationUtils.loadAnimation(parent.context, R.anim.fadein)
            return ViewHolder(context, view, anim)

        }

        override fun getItemCount(): Int {
            return dataList.size
        }


        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = dataList[position]

            // A child with a photo shows its downloaded thumbnail and hides the name label. A
            // child without one gets a placeholder image with the name drawn on top.
            if (data.photo != null && data.photo != "") {
                // The thumbnail arrives through a callback. Decoding happens there, and the bitmap
                // is set through post so the view is updated on its own thread.
                getFile("child_thumb", data.photo!!) { file ->
                    // 取得したサムネイルを表示する
                    data.photoStoragePath = file?.toString()
                    val bitmap = BitmapFactory.decodeFile(data.photoStoragePath)
                    holder.imageView.post {
                        holder.imageView.startAnimation(holder.anim)
                        holder.imageView.setImageBitmap(bitmap)
                    }
                }
                holder.nameView.visibility = View.GONE
            } else {
                // Random().nextInt(5) returns 0 to 4, so the asset picked is one of
                // child_photo_upload1.png to child_photo_upload5.png. For example, 2 gives
                // child_photo_upload3.png.
                val assetsFileName = "child_photo_upload" + (Random().nextInt(5) + 1) + ".png"
                holder.context.resources.assets.open(assetsFileName).use {
                    val bitmap = BitmapFactory.decodeStream(it)
                    holder.imageView.startAnimation(holder.anim)
                    holder.imageView.setImageBitmap(bitmap)
                }
                holder.nameView.visibility = View.VISIBLE
                holder.nameView.text = data.name
            }
            // An unchecked box is made INVISIBLE rather than GONE, so it keeps its place in the
            // layout and the row does not shift when it is toggled.
            holder.checkBox.isChecked = dataList[position].selected
            if (holder.checkBox.isChecked) {
                holder.checkBox.visibility = View.VISIBLE
            } else {
                holder.checkBox.visibility = View.INVISIBLE
            }
            // 画像のタップで選択を切り替える
            holder.imageView.setOnClickListener {
                // Flipping the box runs the change listener set below, so an image tap and a box
                // tap share one path.
                holder.checkBox.isChecked = !holder.checkBox.isChecked
            }
            // Any older listener is removed before the new one is attached, so at most one
            // listener is set on the box.
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
                dataList[position].selected = isChecked
                if (isChecked) {
                    holder.checkBox.visibility = View.VISIBLE
                } else {
                    holder.checkBox.visibility = View.INVISIBLE
                }
                boxCheckSelectListener?.onChanged(dataList[position].accountTagId, dataList[position].selected)
                // Reports whether any child at all is still selected, not only this one. For
                // example, turning off one of two selected children reports true.
                tagSelectListener?.onChange(dataList.any {
                    it.selected
                })
            }
        }

        interface BoxCheckSelectListener {
            fun onChanged(tagId: Int, selected: Boolean)
        }

        inner class ViewHolder(var context: Context, view: View, var anim: Animation? = null) : RecyclerView.ViewHolder(view) {
            val imageView: RoundRectImageView = view.findViewById(R.id.growsnapInputChildListItemImageView)
            val checkBox: CheckBox = view.findViewById(R.id.growsnapInputChildListItemCheckBox)

            val nameView: OutLIneTextView = view.findViewById(R.id.growsnapInputChildListItemName)

            /**
             * A non-recyclable holder keeps its own listeners and bitmap for its row, which is why
             * the listeners above can capture the position.
             */
            init {
                // リサイクルしない
                setIsRecyclable(false)
            }
        }
    }

    /**
     * Shows non-child tags as checkboxes labelled with their names. It writes only the selected
     * flag and has no listeners outward.
     */
    class TagListAdapter(var context: Context, private var dataList: List<BindTagData>) :
            RecyclerView.Adapter<TagListAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.growsnap_input_tag_list_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = dataList[position]
            holder.checkBox.text = data.name
            // The listener is cleared before isChecked is set. A recycled holder would otherwise
            // fire its previous listener and write this row's state into the data it was bound to
            // before.
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.isChecked = data.selected
            holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
                data.selected = isChecked
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val checkBox: CheckBox = view.findViewById(R.id.growsnapInputTagListCheckBox)
        }
    }

    /**
     * Called with whether at least one child is selected after a family checkbox changes.
     */
    interface TagSelectListener {
        fun onChange(hasSelectedTag: Boolean)
    }

    /*
     ********************************************************************
     * 変数
     ********************************************************************
     */
    /** 家族リストの紐付けリスト */
    private val bindFamilyDataList = ArrayList<BindTagData>()

    /** タグリストの紐付けリスト */
    private val bindTagDataList = ArrayList<BindTagData>()

    /** 遷移前からの登録内容 */
    private var growsnapModel: GrowsnapModelPartial = GrowsnapModelPartial()

    /** カレンダーから選択時の画像の置き場 */
    private var selectedImagePathList: ArrayList<String> = ArrayList()

    /** カレンダーから選択時のギャラリー画像IDの置き場 */
    private var selectedImageIdList: ArrayList<String> = ArrayList()
    /** 選択されたテーマID **/
    private var selectedThemeId: Int = -1
    /** 開始日 */
    private var eventDateFrom: Calendar? = null
    /** 終了日 */
    private var eventDateTo: Calendar? = null
    /** 英語テンプレートか */
    private var isEnTemplate = false
    /** 年齢テキストの初期値 */
    private var initialPrintAge: String? = null
    /** 月齢テキストの初期値 */
    private var initialPrintAgeMonth: String? = null
    /** 名前テキストの初期値 */
    private var initialPrintName: String? = null

    /**
     * Cancelled in onPause.
     */
    private var job: Job? = null
    /** 編集か、新規化の判定 */
    private var isNewGrowsnap = true

    private var isOpenMemoryBaseView = false

    /**
     * 0 while no swap is in progress. checkEventDate sets it to SWAP_MODE_FROM or SWAP_MODE_TO and
     * resets it to 0 when it is done.
     */
    private var swapMode = 0

    private var hasSelectedChild = true

    /**
     * Guards against a double tap on the complete button. It is set on the first tap and cleared
     * in onPause.
     */
    private var isCompBtnClicked = false
    /*
     ********************************************************************
     * イベントリスナ
     ********************************************************************
     */

    /** タイトル、名前、年齢にテキストが入力された時 */
    private val textWathcer: TextWatcher = object: TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            // Any edit to the title, name or age fields re-checks whether the create button can be
            // used.
            setIsEnabledCreateButton()
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable?) {}
    }

    private fun track(keySuffix: String) {
        // The event name is the prefix plus the suffix, so track("title") sends
        // tap_gs_create_title with no extra values.
        AppsFlyerLib.getInstance()
            .trackEvent(this, "tap_gs_create_$keySuffix", null)
    }

    /** 開始日、終了日の選択させた時 */
    private val dateFromWatcher: TextWatcher = object: TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // Both calendars are read again from the selectors instead of trusting the fields,
            // because checkEventDate may have swapped them.
            eventDateFrom = findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom).selectedValueCalendar
            eventDateTo = findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo).selectedValueCalendar
            if (swapMode == 0) {
                checkEventDate(SWAP_MODE_FROM)
            }
            // The age is refilled only while both age fields still hold the last auto-filled text.
            // If the user has typed in either field, the text is kept.
            val printAgeText = findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAge).text
            val printAgeMonthText = findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAgeMonth).text
            if (printAgeText == initialPrintAge && printAgeMonthText == initialPrintAgeMonth) {
                // Clearing the recorded values lets setInitialPrintAge store the text that
                // setPrintAge is about to write.
                initialPrintAge = null
                initialPrintAgeMonth = null
                // During a swap started from the end-date side, the age is taken from the end
                // calendar. Otherwise it is taken from the start date.
                if (swapMode == 2) {
                    setPrintAge(eventDateTo?.time)
                } else {
                    setPrintAge(eventDateFrom?.time)
                }
            }
            setIsEnabledCreateButton()
        }
    }

    /**
     * Keeps the end date in order. Unlike the start watcher, it does not touch the age text.
     */
    private val dateToWatcher: TextWatcher = object: TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable?) {

            eventDateTo = findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo).selectedValueCalendar
            eventDateFrom = findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom).selectedValueCalendar

            if (swapMode == 0) {
                checkEventDate(SWAP_MODE_TO)
            }
            setIsEnabledCreateButton()
        }
    }

    /**
     * Keeps the two selectors in a valid order. Its swapMode argument records which side started
     * the change, and the field of the same name is set while the selector texts are rewritten.
     */
    private fun checkEventDate(swapMode: Int) {
        val checkBox = findViewById<View>(R.id.growsnapInputForm).findViewById<CheckBox>(R.id.growsnapInputDateCheck)
        // With the range box off, the book covers one day, so the end date is set to the start
        // date and its text is copied over.
        if (!checkBox.isChecked) {

            // The field is set before the text is written so that any watcher run by the write
            // skips checkEventDate. It is set back to 0 afterwards.
            this.swapMode = SWAP_MODE_FROM
            eventDateTo = eventDateFrom
            val toDateString = findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo).dateFullViewFormatter.format(eventDateTo?.time)
            findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo).dateFullViewText = toDateString
            this.swapMode = 0

        } else if (eventDateFrom!!.after(eventDateTo!!)) {

            this.swapMode = swapMode
            val temp = eventDateTo
            eventDateTo = eventDateFrom
            eventDateFrom = temp

            val dateFrom = findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom).dateFullViewFormatter.format(eventDateFrom?.time)
            val dateTo = findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo).dateFullViewFormatter.format(eventDateTo?.time)

            findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom).dateFullViewText = dateFrom
            findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo).dateFullViewText = dateTo
            this.swapMode = 0
        }
    }
    /**
     * タグを選択したとき
     */
    private val tagSelectListener = object: TagSelectListener {
        // Name and age are auto-filled again only if the user has not changed them since the last
        // fill. Each is compared with its recorded initial text.
        override fun onChange(hasSelectedTag: Boolean) {
            val printNameText = findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintName).text
            val printAgeText = findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAge).text
            val printAgeMonthText = findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAgeMonth).text
            if (printNameText == initialPrintName) {
                initialPrintName = null
                setPrintName()
            }
            if (printAgeText == initialPrintAge && printAgeMonthText == initialPrintAgeMonth) {
                initialPrintAge = null
                initialPrintAgeMonth = null
                // Here the age always follows the start date, unlike the start-date watcher, which
                // can use the end date during a swap.
                setPrintAge(eventDateFrom?.time)
            }
            hasSelectedChild = hasSelectedTag
            setIsEnabledCreateButton()
        }
    }

    /*
     ********************************************************************
     * ライフサイクルメソッド
     ********************************************************************
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // applyData runs first so the model holds what is on screen before it is wrapped with
        // Parcels and saved.
        super.onSaveInstanceState(outState)
        // outStateに各画面の入力項目の現在の値をセットする
        applyData()
        outState.putParcelable("growsnapModelPartial", Parcels.wrap(growsnapModel))
        outState.putBoolean("isEnTemplate", isEnTemplate)
        outState.putBoolean("isOpenMemoryBaseView", isOpenMemoryBaseView)
        outState.putInt("selectedThemeId", selectedThemeId)
        outState.putStringArrayList("selectedImageIdList", selectedImageIdList)
        outState.putStringArrayList("selectedImagePathList", selectedImagePathList)
    }
    /* 画面回転時 */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // savedInstanceStateの該当項目の値を、各画面の入力項目の各々にセットする
        if (savedInstanceState != null) {
            // The model and flags come back first, and the form fields are then filled from the
            // model, so the saved view text wins over what onCreate set.
            growsnapModel = Parcels.unwrap<GrowsnapModelPartial>(savedInstanceState.getParcelable<Parcelable>("growsnapModelPartial"))
            isEnTemplate = savedInstanceState.getBoolean("isEnTemplate", false)
            val title = findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputTitle)
            title.text = growsnapModel.title ?: ""
            val eventDateView = findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom)
            // Each date selector is filled from the model's date string, and its shown text is
            // rebuilt from the parsed calendar.
            if (growsnapModel?.event_date != null) {
                eventDateView.setSelectedValueDateString(growsnapModel.event_date)
                eventDateView.dateFullViewText = formatYYYYMMDD(eventDateView.selectedValueCalendar)
            }
            if (growsnapModel?.end_date != null) {
                val endDateView = findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo)
                endDateView.setSelectedValueDateString(growsnapModel.end_date)
                endDateView.dateFullViewText = formatYYYYMMDD(findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo).selectedValueCalendar)
            }
            isOpenMemoryBaseView = savedInstanceState.getBoolean("isOpenMemoryBaseView", false)
            selectedThemeId = savedInstanceState.getInt("selectedThemeId", -1)
            // A missing list is replaced with an empty one, so later size checks never see null.
            selectedImageIdList = savedInstanceState.getStringArrayList("selectedImageIdList") ?: ArrayList()
            selectedImagePathList = savedInstanceState.getStringArrayList("selectedImagePathList") ?:ArrayList()

        }

    }

    /* 画面の生成 */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        instance = this

        // The keyboard starts hidden, so it does not open over the form when the screen appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setContentView(R.layout.activity_growsnap_input)

        setupToolbar()

        findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputTitle).setOnClickListener {
            track("title")
        }

        val eventDateToArea = findViewById<View>(R.id.growsnapInputForm).findViewById<LinearLayout>(R.id.growsnapInputDateSelectorToArea)
        // The end date starts hidden. The range checkbox below shows or hides it, and onShow turns
        // the box on when the two dates differ.
        eventDateToArea.visibility = View.GONE

        // The checkbox only toggles visibility here. Which date becomes end_date is decided later
        // in applyData from the same checkbox.
        findViewById<View>(R.id.growsnapInputForm).findViewById<CheckBox>(R.id.growsnapInputDateCheck).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<View>(R.id.growsnapInputForm).findViewById<LinearLayout>(R.id.growsnapInputDateSelectorToArea).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.growsnapInputForm).findViewById<LinearLayout>(R.id.growsnapInputDateSelectorToArea).visibility = View.GONE
            }
        }

        findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom).setOnClickListener() {
            track("date_start")
        }
        findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo).setOnClickListener() {
            track("date_end")
        }
        findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPlace).setOnClickListener() {
            track("option_spot")
        }
        findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintName).setOnClickListener() {
            track("name")
        }
        findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAge).setOnClickListener() {
            track("age")
        }
        // savedInstanceStateがnullの時だけ
        if (savedInstanceState == null) {
            // 直前画面の登録入力内容の引継
            val extras = intent.extras

            // Intent extras decide the mode. A model in the extras means editing, and no model
            // means a new book built from the prepare data.
            if (extras != null) {
                val possibleGrowsnap = Parcels.unwrap<GrowsnapModelPartial>(extras.getParcelable<Parcelable>("growsnapModelPartial"))
                isNewGrowsnap = possibleGrowsnap == null
                if (isNewGrowsnap) {
                    // 新規作成
                    val prepareData = Parcels.unwrap<GrowsnapCreatePrepareData>(extras.getParcelable<Parcelable>("growsnapCreatePrepareData"))
                    if (prepareData != null) {
                        val themeTitle = prepareData.themeTitle ?: ""
                        growsnapModel.title = themeTitle
                        val title = findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputTitle)
                        title.setText(themeTitle)
                        // Only the exact value "en" switches to the English template. Any other
                        // value, or null, keeps the Japanese layout.
                        isEnTemplate = prepareData.personLang == "en"
                        growsnapModel.personLang = prepareData.personLang
                        growsnapModel.common_calendar_Id = prepareData.commonCalendarId
                        // Missing ids fall back to defaults: -1 for the calendar id and theme id,
                        // and 1 for the type.
                        growsnapModel.account_calendar_Id = prepareData.calendarId ?: -1
                        selectedThemeId = prepareData.themeId ?: -1
                        growsnapModel.type = prepareData.type ?: 1
                    }
                } else {
                    // 編集時全データ入ってくるはず
                    growsnapModel = possibleGrowsnap
                    val title = findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputTitle)
                    title.setText(possibleGrowsnap.title ?: "")
                    // A language passed in the intent overrides the one stored in the model being
                    // edited.
                    var selectedPersonLang = intent.getStringExtra("selectedPersonLang")
                    if (selectedPersonLang == null) {
                        selectedPersonLang = growsnapModel.personLang
                    }
                    isEnTemplate = selectedPersonLang != null && selectedPersonLang == "en"

                    // The start and end strings are gathered so the earlier one becomes the start
                    // and the later one the end, even if they were stored in the other order.
                    var editDateStringList = ArrayList<String>()
                    if (growsnapModel.event_date != null) {
                        editDateStringList.add(growsnapModel.event_date!!)
                    }
                    if (growsnapModel.end_date != null) {
                        editDateStringList.add(growsnapModel.end_date!!)
                    }
                    val editDateList = toCalendarList(editDateStringList)
                    eventDateFrom = editDateList.minByOrNull {
                        it.time.time
                    }
                    eventDateTo = editDateList.maxByOrNull {
                        it.time.time
                    }
                    val basePath = "${cacheDir.path}/gs_creator_theme"
                    val targetDir = File(basePath).path

                    // The design category id is required here, and the thumbnail is read from the
                    // theme cache under that id.
                    val targetFileName = "gs_thumb_${possibleGrowsnap.design_categories_id!!}.jpg"
                    val targetFilePath = File(targetDir, targetFileName).path

                    val bitmap = BitmapFactory.decodeFile(targetFilePath)
                    findViewById<View>(R.id.growsnapInputForm).findViewById<ImageView>(R.id.growsnapInputImageView).setImageBitmap(bitmap)
                }
            } else {
                // テンプレートから
                val selectedThemeTitle = intent.getStringExtra("selectedThemeTitle")
                growsnapModel.title = selectedThemeTitle
                val title = findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputTitle)
                title.setText(selectedThemeTitle)
                isEnTemplate = intent.getStringExtra("selectedPersonLang") == "en"
            }
        } else {
            // After a restore only the theme id is read here. onRestoreInstanceState restores the
            // rest.
            selectedThemeId = savedInstanceState.getInt("selectedThemeId", -1)
        }
        // This runs on every path and replaces any image set above with the thumbnail for
        // selectedThemeId when that file exists. BitmapFactory.decodeFile returns null when the
        // file is absent, and the image already shown is then kept.
        val basePath = "${cacheDir.path}/gs_creator_theme"
        val targetDir = File(basePath).path
        val targetFileName = "gs_thumb_${selectedThemeId.toString()}.jpg"
        val targetFilePath = File(targetDir, targetFileName).path

        val bitmap = BitmapFactory.decodeFile(targetFilePath)
        if (bitmap != null) {
            findViewById<View>(R.id.growsnapInputForm).findViewById<ImageView>(R.id.growsnapInputImageView).setImageBitmap(bitmap)
        }

    }
    /**
     * Sets the title and clears the back label. Tapping the back area calls backActivity.
     */
    private fun setupToolbar() {
        val title = findViewById<View>(R.id.growsnapInputToolbar).findViewById<TextView>(R.id.toolbarTitleText)
        title.text = resources.getString(R.string.growsnap_input_toolbar_title)

        val back = findViewById<View>(R.id.growsnapInputToolbar).findViewById<TextView>(R.id.toolbarBackText)
        back.text = ""

        findViewById<View>(R.id.growsnapInputToolbar).findViewById<LinearLayout>(R.id.toolbarBackArea).setOnClickListener {
            backActivity()
        }
    }

    /* 画面の破棄 */
    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }

    /* 画面が切り替わって表示された */
    override fun onShow() {
        // 引き継いだデータから
        // 各画面の各項目にデータをセット・表示する

        if (growsnapModel.account_tag_id == null) {
            growsnapModel.account_tag_id = ArrayList()
        }
        if (growsnapModel.height == null) {
            growsnapModel.height = HashMap()
        }
        if (growsnapModel.weight == null) {
            growsnapModel.weight = HashMap()
        }
        if (growsnapModel.weight_unit == null) {
            growsnapModel.weight_unit = HashMap()
        }
        // The family list is built first because setPrintName and setPrintAge below read its
        // selected flags.
        initialiizeFamilyListView()
        // setDesignData can set eventDateFrom and eventDateTo, so it runs before the date texts
        // are written below.
        setDesignData()
        setPrintPlace(growsnapModel.place)
        setTagList()
        if (eventDateFrom != null) {
            // The date texts are written before the watchers are attached below.
            findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom).dateFullViewText = formatYYYYMMDD(eventDateFrom!!)
        }
        if (eventDateTo != null) {
            findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo).dateFullViewText = formatYYYYMMDD(eventDateTo!!)
        }
        findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom).setDateFullViewWatcher(dateFromWatcher)
        findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo).setDateFullViewWatcher(dateToWatcher)

        val checkBox = findViewById<View>(R.id.growsnapInputForm).findViewById<CheckBox>(R.id.growsnapInputDateCheck)
        // The range box is turned on only when the two shown dates differ. A book whose start and
        // end fall on the same day opens as a single date.
        checkBox.isChecked = findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom).dateFullViewText !=
                findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo).dateFullViewText
        // Name and age are filled, and the text watcher attached, only when editing or when a
        // theme id above 0 is known. The month field is watched only for the English template,
        // where it is shown.
        if (!isNewGrowsnap || selectedThemeId > 0) {
            setPrintName()
            setPrintAge(eventDateFrom?.time)
            findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputTitle).addTextChangedListener(textWathcer)
            findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintName).addTextChangedListener(textWathcer)
            findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAge).addTextChangedListener(textWathcer)
            if (isEnTemplate) {
                findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAgeMonth).addTextChangedListener(textWathcer)
            }
        }
        growsnapModel.account_list_id = GrowsnapApplication.instance.user.accountListId

        setIsEnabledCreateButton()
    }

    /**
     * Builds the date text for a selector from a calendar. MONTH is zero-based, so 1 is added: a
     * month index of 0 becomes "01". Year is padded to four digits and day to two.
     */
    private fun formatYYYYMMDD(calendar: Calendar): String {
        try {
            var yearString = String.format(Locale.JAPAN, "%04d", calendar.get(Calendar.YEAR))
            var monthString = String.format(Locale.JAPAN, "%02d", calendar.get(Calendar.MONTH) + 1)
            var dateString = String.format(Locale.JAPAN, "%02d", calendar.get(Calendar.DAY_OF_MONTH))


            return getString(R.string.select_date_view_ymd_string, yearString, monthString, dateString)
        } catch (e: Exception) {
            Log.log("[ERROR setDefaultDate] $e")

            val calendar = Calendar.getInstance()
            var yearString = String.format(Locale.JAPAN, "%04d", calendar.get(Calendar.YEAR))
            var monthString = String.format(Locale.JAPAN, "%02d", calendar.get(Calendar.MONTH) + 1)
            var dateString = String.format(Locale.JAPAN, "%02d", calendar.get(Calendar.DAY_OF_MONTH))

            return getString(R.string.select_date_view_ymd_string, yearString, monthString, dateString)
        }
    }

    /* 画面が非表示になった */
    override fun onPause() {
        super.onPause()
        job?.cancel()
        // Clearing the guard lets the user tap complete again after coming back from the next
        // screen.
        isCompBtnClicked = false
    }

    /*
     ********************************************************************
     * タップ
     ********************************************************************
     */

    /**
     * 次へボタンをタップした時
     */
    fun onClickCompleteButton(view: View) {
        track("add")
        // Later taps are ignored until onPause clears the flag.
        if (isCompBtnClicked) {
            return
        }
        isCompBtnClicked = true
        // Files left in the gs_creator cache are deleted before the next screen starts. Any
        // exception while listing or deleting them is ignored.
        val basePath = "${cacheDir.path}/gs_creator"
        val targetDir = File(basePath)
        if (targetDir.exists()) {
            try {
                val files = targetDir.listFiles()
                for (file in files) {
                    file.delete()
                }
            } catch (e: Exception){}
        }
        // The model is brought up to date from the form before it is turned into arguments, so the
        // next screen gets what is on screen now.
        applyData()
        val clazz = GrowsnapCreatorActivity::class.java
        val childImagePathList = extractChildImagePathList()
        val growsnapModelPartialArguments = setGrowsnapModelPartial(growsnapModel)
        forwardActivity(clazz, true,
                hashMapOf("selectedThemeId" to selectedThemeId),
                hashMapOf("imageIdList" to selectedImageIdList, "imagePathList" to selectedImagePathList, "childImagePathList" to childImagePathList),
                growsnapModelPartialArguments)

    }

    /*
     ********************************************************************
     *ロジック
     ********************************************************************
     */

    /**
     * 各画面の各項目から入力内容を取得して中間格納用モデルのgrowsnapModelに入れる
     */
    private fun applyData() {

        // Reads the form back into growsnapModel. It is called before saving state and before
        // moving on.
        growsnapModel.title = findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputTitle).text
        growsnapModel.event_date = findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom).selectedValueDateString

        // With the range box off, end_date is read from the start selector, so both dates match.
        // With it on, end_date comes from the end selector.
        val viewId = if (findViewById<View>(R.id.growsnapInputForm).findViewById<CheckBox>(R.id.growsnapInputDateCheck).isChecked)
            R.id.growsnapInputDateSelectorTo
        else
            R.id.growsnapInputDateSelectorFrom

        growsnapModel.end_date = findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(viewId).selectedValueDateString

        growsnapModel.place = findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPlace).text
        growsnapModel.print_name = findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintName).text
        growsnapModel.print_age = findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAge).text
        growsnapModel.print_age_month = findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAgeMonth).text
        // The id list is emptied first, so afterwards it holds exactly the selected children and
        // tags, in that order.
        growsnapModel.account_tag_id?.clear()
        bindFamilyDataList.forEachIndexed { index, familyData ->
            if (familyData.selected) {
                growsnapModel.account_tag_id?.add(familyData.accountTagId)
                // A newly selected child gets null height, weight and unit entries unless it
                // already has some. Values entered earlier are kept.
                if (growsnapModel.height != null && !growsnapModel.height!!.containsKey(familyData.accountTagId)) {
                    growsnapModel.height?.put(familyData.accountTagId, null)
                }
                if (growsnapModel.weight != null && !growsnapModel.weight!!.containsKey(familyData.accountTagId)) {
                    growsnapModel.weight?.put(familyData.accountTagId, null)
                }
                if (growsnapModel.weight_unit != null && !growsnapModel.weight_unit!!.containsKey(familyData.accountTagId)) {
                    growsnapModel.weight_unit?.put(familyData.accountTagId, null)
                }
            } else {
                // A deselected child loses its height, weight and unit entries, so the maps only
                // hold selected children.
                growsnapModel.account_tag_id?.remove(familyData.accountTagId)
                growsnapModel.height?.remove(familyData.accountTagId)
                growsnapModel.weight?.remove(familyData.accountTagId)
                growsnapModel.weight_unit?.remove(familyData.accountTagId)
            }

        }
        // Tags are added after the children. A tag id equal to a child's id would appear twice.
        bindTagDataList.forEachIndexed { index, tagData ->
            if (tagData.selected) {
                growsnapModel.account_tag_id?.add(tagData.accountTagId)
            } else {
                growsnapModel.account_tag_id?.remove(tagData.accountTagId)
            }
        }
    }
    /**
     * Returns thumbnail paths only for selected children whose photo has finished loading. A
     * selected child with no photo adds nothing, so the list can be shorter than the selection.
     */
    private fun extractChildImagePathList(): ArrayList<String> {
        val childImagePathList = ArrayList<String>()
        bindFamilyDataList.forEach { bindData ->
            val photoPath = bindData.photoStoragePath
            if (bindData.selected && photoPath != null) {
                childImagePathList.add(photoPath)
            }
        }
        return childImagePathList

    }

    /**
     * 関連家族リスト表示
     */
    private fun initialiizeFamilyListView() {
        // タグDAO取得
        val tagDao: TagDao = appComponent().tagDao()

        // 子供のタグリストを取得
        val childrenList = tagDao.selectChildren(activeUserData!!.accountListId)
        // The model's tag ids win when it has any. Otherwise the saved comma-separated list in
        // preferences is used. For example, "3,7" selects tags 3 and 7.
        val selectedTagIdList = ArrayList<Int>()

        val tagList = growsnapModel?.account_tag_id
        if (tagList != null && tagList.isNotEmpty()) {
            // タグリストが分かっている
            val filteredChildList = childrenList?.filter {
                // Only ids that belong to a child are kept, so tag ids from the model that are not
                // children are not counted here.
                tagList.contains(it.accountTagId)
            }
            val tagIdList = filteredChildList?.map {
                it.accountTagId
            } ?: arrayListOf()
            selectedTagIdList.addAll(tagIdList)
        } else {
            PreferenceManager.getDefaultSharedPreferences(this).getString("selectedTagIdList", "")?.split(",")?.let {
                // Splitting an empty string gives one empty element, which this check treats as no
                // saved selection.
                if (it.isNotEmpty() && it[0] != "") {
                    selectedTagIdList.addAll(it.map {
                        it.toInt()
                    })
                }
            }
        }

        // With no children, the child list and the name and age inputs are all hidden. With
        // children and the English template, the month field is shown.
        if (childrenList.isNullOrEmpty()) {
            findViewById<View>(R.id.growsnapInputForm).findViewById<TextView>(R.id.growsnapInputChildrenLabel).visibility = View.GONE
            findViewById<View>(R.id.growsnapInputForm).findViewById<RecyclerView>(R.id.growsnapInputChildListView).visibility = View.GONE
            findViewById<View>(R.id.growsnapInputForm).findViewById<TextView>(R.id.growsnapInputPrintNameLabel).visibility = View.GONE
            findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintName).visibility = View.GONE
            findViewById<View>(R.id.growsnapInputForm).findViewById<TextView>(R.id.growsnapInputPrintAgeLabel).visibility = View.GONE
            findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAge).visibility = View.GONE
            findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAgeMonth).visibility = View.GONE
        } else if (isEnTemplate) {
            findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAgeMonth).visibility = View.VISIBLE
        }

        // The list is cleared and filled again in place, so each onShow rebuilds the rows from the
        // database.
        bindFamilyDataList.clear()
        childrenList?.forEach { data ->
            val bindData = BindTagData(data)
            // 前回指定したタグを選択状態
            var selected = selectedTagIdList.contains(data.accountTagId)
            bindData.selected = selected
            bindFamilyDataList.add(bindData)
        }

        val adapter = FamilyListAdapter(this, bindFamilyDataList)
        adapter.tagSelectListener = tagSelectListener
        findViewById<View>(R.id.growsnapInputForm).findViewById<RecyclerView>(R.id.growsnapInputChildListView).apply {
            this.adapter = adapter
        }
        // The margin decoration is added only once, so repeated onShow calls do not stack the
        // spacing.
        findViewById<View>(R.id.growsnapInputForm).findViewById<RecyclerView>(R.id.growsnapInputChildListView).let { if (it.itemDecorationCount == 0) it.addItemDecoration(FamilyMarginDecoration()) }
    }

    /**
     * Fills the image lists, theme id and date range from the intent. If something required is
     * missing, it shows a failure toast and goes back. It returns early after going back, so
     * nothing after that runs.
     */
    private fun setDesignData() {
        val extras = intent.extras // 直前画面の登録入力内容の引継
        if (isNewGrowsnap) {
            // For a new book, the prepare data is read only when the theme or image paths are not
            // already known, as they are after a restore.
            if (selectedThemeId == -1 || selectedImagePathList.size == 0) {
                if (extras != null) {
                    val prepareData = Parcels.unwrap<GrowsnapCreatePrepareData>(extras.getParcelable<Parcelable>("growsnapCreatePrepareData"))
                    if (prepareData == null) {
                        Toast.makeText(this, R.string.growsnap_creator_create_failed, Toast.LENGTH_SHORT).show()
                        backActivity()
                        return
                    }
                    selectedImageIdList = prepareData.selectedGalleryIdList ?: ArrayList()
                    selectedImagePathList = prepareData.selectedGalleryPathList ?: ArrayList()

                    if (prepareData.selectedGalleryDateList != null) {
                        val dateList = toCalendarList(prepareData.selectedGalleryDateList)
                        // The range covers the earliest and latest of the selected gallery dates.
                        eventDateFrom = dateList.minByOrNull {
                            it.time.time
                        }
                        eventDateTo = dateList.maxByOrNull {
                            it.time.time
                        }
                    }

                    selectedThemeId = prepareData.themeId ?: -1
                    // A new book needs at least one image id, one image path, a gallery date list
                    // and a theme. Otherwise it goes back.
                    if (selectedImageIdList.size == 0 || selectedImagePathList.size == 0 || prepareData.selectedGalleryDateList == null || selectedThemeId == -1) {
                        Toast.makeText(this, R.string.growsnap_creator_create_failed, Toast.LENGTH_SHORT).show()
                        backActivity()
                        return
                    }
                } else {
                    selectedImageIdList = intent.getStringArrayListExtra("imageIdList")
                    selectedImagePathList = intent.getStringArrayListExtra("imagePathList")
                    selectedThemeId = intent.getIntExtra("selectedThemeId", -1)
                }
            }
            // The account and design category ids are stamped onto the model here, before it is
            // sent on.
            growsnapModel.account_list_id = GrowsnapApplication.instance.user.accountListId
            growsnapModel.design_categories_id = selectedThemeId
        } else {
            val possibleGrowsnap = Parcels.unwrap<GrowsnapModelPartial>(extras?.getParcelable<Parcelable>("growsnapModelPartial"))
            if (possibleGrowsnap == null) {
                Toast.makeText(this, R.string.growsnap_creator_create_failed, Toast.LENGTH_SHORT).show()
                backActivity()
                return
            }
            selectedImageIdList = intent.getStringArrayListExtra("imageIdList") ?: ArrayList()
            // Image paths come from the intent first, then from the photos of the model being
            // edited, then fall back to an empty list.
            selectedImagePathList = intent.getStringArrayListExtra("imagePathList") ?: possibleGrowsnap.photos ?: ArrayList()
            // The intent's theme id wins, then the model's design category id, then -1.
            selectedThemeId = intent.getIntExtra("selectedThemeId", possibleGrowsnap.design_categories_id ?: -1)

            if (possibleGrowsnap.event_date != null) {
                // Unlike the new-book path, the order is taken as stored: the first date is the
                // start and the last is the end.
                val dateList = toCalendarList(arrayListOf(possibleGrowsnap.event_date ?: "", possibleGrowsnap.end_date ?: ""))
                eventDateFrom = dateList.firstOrNull()
                eventDateTo = dateList.lastOrNull()
            }

            // An edited book must have image ids, image paths, a start date and a theme. Otherwise
            // it goes back.
            if (selectedImageIdList.size == 0 || selectedImagePathList.size == 0 || eventDateFrom == null || selectedThemeId == -1) {
                Toast.makeText(this, R.string.growsnap_creator_create_failed, Toast.LENGTH_SHORT).show()
                backActivity()
                return
            }
        }

    }

    /**
     * タグリスト表示
     */
    private fun setTagList() {

        // Loads tags of type 2 for the account. If the query returns null, the method returns
        // early and keeps the tag rows that were there before.
        val tagDao: TagDao = appComponent().tagDao()
        val tagList = tagDao.selectWhereType(activeUserData!!.accountListId, 2) ?: return

        bindTagDataList.clear()

        // A tag starts selected when its id is already in the model's tag list.
        val tagIdList = tagList.filter {
            growsnapModel.account_tag_id?.contains(it.accountTagId) == true
        }

        val selectedTagIdList = tagIdList.map {
            it.accountTagId
        }
        tagList.forEach { data ->
            val bindData = BindTagData(data)
            bindData.selected = selectedTagIdList.contains(data.accountTagId)
            bindTagDataList.add(bindData)
        }

        val adapter = TagListAdapter(this, bindTagDataList)
        val tagRecyclerView = findViewById<View>(R.id.growsnapInputForm).findViewById<RecyclerView>(R.id.growsnapSelectTagArea)
        tagRecyclerView.apply {
            this.adapter = adapter
            setHasFixedSize(true)
            // Two rows that scroll sideways, so the tags fill columns from left to right.
            layoutManager = GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false)
            if (itemDecorationCount == 0) addItemDecoration(FamilyMarginDecoration())
        }

        // An empty result hides the label and the list, but the adapter is still set.
        if (tagList.isEmpty()) {
            findViewById<View>(R.id.growsnapInputForm).findViewById<TextView>(R.id.growsnapSelectTagLabel).visibility = View.GONE
            tagRecyclerView.visibility = View.GONE
        }
    }

    private fun isEnTemplate(): Deferred<Boolean?> = GlobalScope.async {
        val template = Template(this@GrowsnapInputActivity)
        val result = Api.getTemplateParts(selectedThemeId, 1)
        if (result != null) {
            template.load(JSONObject(result))
            return@async template.personLang == "en"
        }
        return@async null
    }

    /**
     * A print name stored in the model is used as it is. Otherwise it is built from the selected
     * children: the alphabet name for the English template and the normal name otherwise.
     */
    private fun setPrintName() {
        var result: String? = growsnapModel.print_name
        val selectedChild: ArrayList<String> = ArrayList()

        bindFamilyDataList.forEach() { bindData ->
            if (bindData.selected) {
                if (isEnTemplate) {
                    selectedChild.add(bindData.alphabet)
                } else {
                    selectedChild.add(bindData.name)
                }
            }
        }
        // アルバムの編集
        if (result != null) {
        } else if (selectedChild.size == 1) {
            result = selectedChild[0]
        } else if (selectedChild.size > 1) {
            val separater = "&"
            result = selectedChild.joinToString(separater)
        } else {
            result = ""
        }
        findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintName).setText(result)
        // The field gets the full text, but only the first 14 characters are recorded as the
        // initial value.
        if (result.length > 14) {
            result = result.substring(0, 14)
        }
        initialPrintName = result
    }

    /**
     * Age values stored in the model are shown as they are. Otherwise the age is worked out only
     * when there is an event date and exactly one child is selected. Every other case blanks both
     * fields.
     */
    private fun setPrintAge(eventDate: Date?) {
        val age = growsnapModel?.print_age ?: null
        val monthAge = growsnapModel?.print_age_month ?: null
        if (age == null && monthAge == null) {
            if (eventDate != null) {
                if (bindFamilyDataList.size > 0) {
                    val selectedChilds = bindFamilyDataList.filter() {
                        it.selected
                    }
                    if (selectedChilds.size == 1) {
                        setPrintAgeText(eventDate, selectedChilds[0])
                    } else {
                        findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAge).setText("")
                        findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAgeMonth).setText("")
                        setInitialPrintAge("", "")
                    }
                } else {
                    findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAge).setText("")
                    findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAgeMonth).setText("")
                    setInitialPrintAge("", "")
                }
            } else {
                findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAge).setText("")
                findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAgeMonth).setText("")
                setInitialPrintAge("", "")
            }
        } else {
            findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAge).setText(age ?: "")
            findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAgeMonth).setText(monthAge ?: "")
            setInitialPrintAge(age ?: "", monthAge ?: "")
        }
    }

    private fun setPrintAgeText(eventDate: Date, tag: BindTagData) {
        // Negative years or months, or a null result, mean the age cannot be shown, and both
        // fields are cleared.
        val ageYearMonthResult = getAgeYearMonth(tag.birthday, eventDate)
        if (ageYearMonthResult != null && ageYearMonthResult.age >= 0 && ageYearMonthResult.month >= 0) {
            if (isEnTemplate) {
                // English uses the singular string for 0 or 1 and the plural one from 2 up. For
                // example, age 1 uses the year_en string and age 2 uses year_en_multi. Months work
                // the same way.
                var ageString = if (ageYearMonthResult.age <= 1) {
                    resources.getString(R.string.growsnap_input_print_age_year_en, ageYearMonthResult.age.toString())
                } else {
                    resources.getString(R.string.growsnap_input_print_age_year_en_multi, ageYearMonthResult.age.toString())
                }
                findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAge).setText(ageString)
                var monthString = if (ageYearMonthResult.month <= 1) {
                    resources.getString(R.string.growsnap_input_print_age_month_en, ageYearMonthResult.month.toString())
                } else {
                    resources.getString(R.string.growsnap_input_print_age_month_en_multi, ageYearMonthResult.month.toString())
                }
                findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAgeMonth).setText(monthString)
                setInitialPrintAge(ageString, monthString)
            } else {
                // The Japanese form puts years and months into one string in the age field, and
                // records an empty initial month value.
                var ageString = resources.getString(R.string.growsnap_input_print_age_ja, ageYearMonthResult.age.toString(), ageYearMonthResult.month.toString())
                findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAge).setText(ageString)
                setInitialPrintAge(ageString, "")
            }
        } else {
            findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAge).setText("")
            findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAgeMonth).setText("")
            setInitialPrintAge("", "")
        }
    }

    /**
     * 場所欄の初期配置
     */
    private fun setPrintPlace(place: String?) {
        if (place != null) {
            findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputPlace).setText(place)
        }
    }
    /**
     * 作るボタンの有効・無効
     */
    private fun setIsEnabledCreateButton() {
        // Creation needs a title and both date texts to be non-empty. Children and tags are not
        // checked.
        val isEnabled = !TextUtils.isEmpty(findViewById<View>(R.id.growsnapInputForm).findViewById<EllipsisEditTextView>(R.id.growsnapInputTitle).text)
                && !TextUtils.isEmpty(findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom).dateFullViewText)
                && !TextUtils.isEmpty(findViewById<View>(R.id.growsnapInputForm).findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo).dateFullViewText)
        findViewById<Button>(R.id.growsnapInputCreateButton).isEnabled = isEnabled
    }

    /**
     * Stores a value only where none is recorded yet, so the first auto-filled text is kept. It
     * changes again only after a watcher or the tag listener sets the field back to null.
     */
    private fun setInitialPrintAge(yearString: String, monthString: String) {
        if (initialPrintAge == null) {
            initialPrintAge = yearString
        }
        if (initialPrintAgeMonth == null) {
            initialPrintAgeMonth = monthString
        }
    }
}
