/*
 * A LinearLayout-based compound view shows a tappable date text, which opens a date picker, and an
 * optional spinner of day counts 1 to 31. The attribute constructor reads gravity, width-fitting,
 * day-range and future-date flags from XML before setView runs. setView inflates the layout,
 * applies those flags and attaches the listeners. A picker choice stores year, 1-based month and
 * day in three nullable fields, writes the formatted text and then calls dateFullViewAfterChanged.
 * The getters build a Date, Calendar or strings from those fields, while
 * setSelectedValueDateString and the dateFullViewText setter parse strings back into them.
 */
package jp.co.welvelix.growsnap.component

import android.app.DatePickerDialog
import android.content.Context
import android.os.Build
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.SimpleAdapter
import android.widget.Spinner
import android.widget.TextView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.Log

/**
 * Viewではなく、自作のコンポーネント(カスタムコンポーネント)を作るためのもの
 * XMLから下のように使用
 *
 * ＜jp.co.welvelix.growsnap.component.DateSelectorView
 *      app:customGravity="left"
 *      app:dateRangeSelect="true"
 *      app:fitGravity="true"
 *      ＞＜/……...
 */
class DateSelectorView : LinearLayout {

    /**
     * ユーザ指定のgravity
     */
    private var customGravity: Int? = null

    /**
     * Dateをユーザが選択した場合のレイアウトの見た目の幅にする可否(View幅が変動)
     */
    private var fitGravity = false

    /**
     * Date以外にDay(日のRange）を指定するか否か
     */
    private var dayRange = false

    /**
     * Dateで未来の日付を選択できるか否か(falseの時、今日より未来の日付を選べないようにする)
     */
    private var futureDate = false

    /**
     * Together with selectedMonth and selectedDate, this holds the chosen date with a 1-based
     * month (January is 1); all three stay null until a picker choice or a successful parse sets
     * them.
     */
    private var selectedYear: Int? = null
    private var selectedMonth: Int? = null
    private var selectedDate: Int? = null
    /**
     * Holds the spinner's day count from 1 to 31, where 0 means nothing has been chosen, so
     * selectedValueRangeDateUIString returns null for 0.
     */
    var selectedRangeDate = 0
    /**
     * Used only by the dateFullViewText setter to parse the shown text, so it must match the text
     * format that the view displays.
     */
    val dateFullViewFormatter = SimpleDateFormat("yyyy年MM月dd日", Locale.JAPAN)

    /**
     * Invoked only after a picker selection, not when the text or date is set through the setters.
     */
    var dateFullViewAfterChanged: (() -> Unit)? = null

    private lateinit var dateSelectorViewDateFullView : TextView
    private lateinit var dateSelectorViewDateDayView : Spinner
    private lateinit var baseView : LinearLayout

    /**
     * Instances created in code skip attribute reading, so dayRange stays false, which hides the
     * spinner and forces fitGravity to true in setView.
     */
    constructor(context: Context) : super(context) {
        setView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, // XML属性のセット
            R.styleable.DateSelectorView,    // 取得するスタイルを指定。R.styleable.<component name>
            0,  // defStyleAttr : View内の属性 (なければ0を設定) <Int>
            0   // defStyleRes  : リソース (なければ0を設定) <Int>
        )

        // The default 0 is non-null, so when dayRange is true and no customGravity attribute is
        // given, baseView.gravity is still set to 0.
        customGravity = typedArray.getInteger(R.styleable.DateSelectorView_customGravity, 0)
        fitGravity = typedArray.getBoolean(R.styleable.DateSelectorView_fitGravity, false)
        dayRange = typedArray.getBoolean(R.styleable.DateSelectorView_dateRangeSelect, false)
        futureDate = typedArray.getBoolean(R.styleable.DateSelectorView_futureDateEnabled, false)

        typedArray.recycle()

        setView()
    }

    /**
     * レイアウト、プロパティを設定します。
     */
    private fun setView() {
        val inf = LayoutInflater.from(context)
        // Inflating with this view as root attaches the layout's children to this LinearLayout, so
        // v is this view.
        val v = inf.inflate(R.layout.date_selector_view, this)

        // 各レイアウトを設定
        baseView = v.findViewById(R.id.dateSelectorViewBase)
        dateSelectorViewDateFullView = v.findViewById(R.id.dateSelectorViewDateFull)
        dateSelectorViewDateDayView = v.findViewById(R.id.dateSelectorViewDateDay)

        // Adapter positions 0 to 30 map to day counts 1 to 31.
        dateSelectorViewDateDayView.adapter = getDateSpinnerAdapter()

        // Runs only for a positive selectedRangeDate; during construction the field still holds
        // its initial 0.
        if (selectedRangeDate > 0) {
            dateSelectorViewDateDayView.setSelection(selectedRangeDate + 1)
        }

        var changed = false
        // Without the day-range spinner, the custom gravity is dropped and the date text is forced
        // to take weight 1.
        if (!dayRange) {
            dateSelectorViewDateDayView.visibility = View.GONE
            customGravity = null
            fitGravity = true
        }

        // ユーザ指定のgravityを指定する
        customGravity?.let {
            baseView.gravity = it
            changed = true
        }

        // 日付ボタン幅を可変にするものを指定する
        if (fitGravity) {
            // The cast requires the text view's parent to be a LinearLayout; weight 1 lets the
            // text take the width that is left in its row.
            val layoutParams = dateSelectorViewDateFullView.layoutParams as LayoutParams
            layoutParams.weight = 1F
            dateSelectorViewDateFullView.layoutParams = layoutParams
            changed = true
        }

        // changedがtrueのときレイアウトを無効化して再描画させる
        if(changed) invalidate()

        setViewClickHandler()
    }

    /**
     * DateSelectorViewのspinner用Adapterを取得します。
     */
    private fun getDateSpinnerAdapter(): SimpleAdapter {

        // Each row map holds the displayed "label" and the Int "date" that onItemSelected reads
        // back.
        val data = ArrayList<HashMap<String, Any>>()

        for (i in 1..31) {
            val hs = HashMap<String, Any>()
            // For example, i = 5 gives "5" followed by the label string resource.
            hs["label"] = i.toString() + resources.getString(R.string.select_date_view_spinner_label)
            hs["date"] = i
            data.add(hs)
        }

        return SimpleAdapter(
            context,
            data,
            R.layout.dateselector_spinner_item, // data の各要素が埋め込まれるView
            arrayOf("label"),
            intArrayOf(R.id.dateselectorSpinnerItemLabel)
        )
    }

    /**
     * 日付表示とSpinnerのイベントハンドラを設定します。
     */
    private fun setViewClickHandler() {
        // The picker reports a 0-based month, so +1 converts it; a picker value of 0 is stored as
        // month 1.
        val dsToList = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            selectedYear = year
            selectedMonth = monthOfYear + 1
            selectedDate = dayOfMonth

            dateSelectorViewDateFullView.text = selectedValueDateUIString

            // 更新後の処理を実行
            dateFullViewAfterChanged?.invoke()
        }

        // The picker starts at the stored selection, and each null field falls back separately to
        // today's value.
        dateSelectorViewDateFullView.setOnClickListener { view ->
            val calendar = Calendar.getInstance()
            val year = selectedYear ?: calendar[Calendar.YEAR]
            val month : Int = selectedMonth ?: (calendar[Calendar.MONTH] + 1)
            val dayOfMonth = selectedDate ?: calendar[Calendar.DAY_OF_MONTH]

            // Android 7.0のみSpinnerDatePickerを使用する
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                SpinnerDatePicker(
                    context,
                    dsToList,
                    year,
                    month - 1, // 0ベースになっているのを補正(ここから値をもらうときは値をそのままいれて問題ない)
                    dayOfMonth,
                    futureDate
                ).show()
            } else {
                // 現在日付の取得(カレンダーを生成して現在日時を取得)
                val lastDate = Calendar.getInstance()

                val datePickerDialog = DatePickerDialog(
                    context,
                    R.style.SpinnerDatePickerStyle,
                    dsToList,
                    year,
                    month - 1, // 0ベースになっているのを補正(ここから値をもらうときは値をそのままいれて問題ない)
                    dayOfMonth
                )

                // futureDateがfalseのとき未来日を選べないようmaxを設定
                if (!futureDate) {
                    // The limit is the moment of the tap, so days after today cannot be picked.
                    datePickerDialog.datePicker.maxDate = lastDate.timeInMillis
                }

                datePickerDialog.show()
            }
        }

        dateSelectorViewDateDayView.onItemSelectedListener = object: AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>, arg1: View?, position: Int, id: Long) {
                // The selected item is one of the HashMaps from getDateSpinnerAdapter, and its
                // "date" value is an Int from 1 to 31.
                val di = dateSelectorViewDateDayView.selectedItem as HashMap<String, Any>
                if (di["date"] != null) selectedRangeDate = di["date"] as Int
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    /**
     * 日付表示の背景を透明にします
     */
    fun toTransparent() {
        // Sets the background drawable's alpha to 0; the text itself stays visible.
        dateSelectorViewDateFullView.background.alpha = 0
    }

    /**
     * dateFullViewのTextWatcherを設定します。
     */
    fun setDateFullViewWatcher(watcher: TextWatcher) {
        // Watchers are added rather than replaced, so repeated calls stack them; they fire for
        // picker updates and for setter-driven text changes.
        dateSelectorViewDateFullView.addTextChangedListener(watcher)
    }

    /**
     * 選択値をDate型で取得する(日付に変換できない場合はnull)
     */
    val selectedValueDate: Date?
        get() {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)

            var date: Date? = null
            try {
                // With any field null, %04d and %02d print "null", so the string becomes
                // "null-null-null", parsing throws, and the getter returns null.
                val selectedDateString : String =
                    String.format(Locale.JAPAN, "%04d-%02d-%02d", selectedYear, selectedMonth, selectedDate)
                date = simpleDateFormat.parse(selectedDateString)
            } catch (e: ParseException) {
            }

            return date
        }

    /**
     * 選択値をCalendar型で取得する
     */
    val selectedValueCalendar: Calendar
        get() {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)

            // Defaults to the current date and time, so an unset or unparseable selection yields
            // now, while a parsed date falls at midnight.
            var date: Date = Date()
            try {
                val selectedDateString : String =
                    String.format(Locale.JAPAN, "%04d-%02d-%02d", selectedYear, selectedMonth, selectedDate)
                date = simpleDateFormat.parse(selectedDateString)
            } catch (e: ParseException) {
                // 今日の日付を返す(選択されていない)
            }

            val dateCalendar = Calendar.getInstance()
            dateCalendar.time = date
            return dateCalendar
        }

    /**
     * 選択値をYYYY-MM-DD形式で取得
     */
    val selectedValueDateString: String?
        get() {
            return if (selectedYear != null && selectedMonth != null && selectedDate != null) {
                // Months and days are zero-padded, so month 3 becomes "03".
                String.format(Locale.JAPAN, "%04d-%02d-%02d", selectedYear, selectedMonth, selectedDate)
            } else null
        }

    /**
     * valueで日付文字列を渡すことで指定Dateを選択値に設定する
     * @param value 日付文字列（YYYY-MM-DD）
     */
    fun setSelectedValueDateString(value: String?) {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)

        val cld = Calendar.getInstance()

        try {
            // A null or malformed value throws; the exception is logged and the previous selection
            // is kept.
            cld.time = simpleDateFormat.parse(value)

            selectedYear = cld[Calendar.YEAR]
            selectedMonth = cld[Calendar.MONTH] + 1
            selectedDate = cld[Calendar.DAY_OF_MONTH]

        } catch (e: Exception) {
            Log.log("ERROR")
        }

        val y : String = String.format(Locale.JAPAN, "%04d", selectedYear)
        val m : String = String.format(Locale.JAPAN, "%02d", selectedMonth)
        val d : String = String.format(Locale.JAPAN, "%02d", selectedDate)
        resources.getString(R.string.select_date_view_ymd_string, y, m, d)

        // The display shows value exactly as passed, in yyyy-MM-dd form, even when parsing failed.
        dateSelectorViewDateFullView.text = value
    }

    /**
     * ユーザ向け文字列で取得、値がnullの場合はnullを返します。
     * もし、値がnull以外の場合はUI上に表示する値を取得します(yyyy年mm月dd日)
     */
    val selectedValueDateUIString: String?
        get() {
            return if (selectedYear != null && selectedMonth != null && selectedDate != null) {
                // Each part is zero-padded before being passed into the string resource, so day 7
                // becomes "07".
                val y : String = String.format(Locale.JAPAN, "%04d", selectedYear)
                val m : String = String.format(Locale.JAPAN, "%02d", selectedMonth)
                val d : String = String.format(Locale.JAPAN, "%02d", selectedDate)
                resources.getString(R.string.select_date_view_ymd_string, y, m, d)
            } else {
                null
            }
        }

    /**
     * 日づの範囲を選べるオプションが存在した場合の日づ範囲を取得
     */
    val selectedValueRangeDate: Int
        get() {
            return selectedRangeDate
        }

    val selectedValueRangeDateUIString: String?
        get() {
            return if (selectedRangeDate != 0) {
                // The count is passed as the resource's format argument.
                resources.getString(R.string.select_date_view_range_date_string, selectedRangeDate)
            } else {
                null
            }
        }

    /**
     * Textboxの表示(DateFullView)が活性であるか否か
     */
    var dateFullViewEnabled: Boolean?
        get() = dateSelectorViewDateFullView.isEnabled
        set(enabled) {
            // A null value is treated as false and disables the text view.
            dateSelectorViewDateFullView.isEnabled = enabled ?: false
        }

    /**
     * Spinnerの表示(DateDayView)が活性であるか否か
     */
    var dateDayViewEnabled: Boolean?
        get() = dateSelectorViewDateDayView.isEnabled
        set(enabled) {
            // A null value is treated as false and disables the spinner.
            dateSelectorViewDateDayView.isEnabled = enabled ?: false
        }

    /**
     * 日付表示の文字列(yyyy年MM月dd日)を取得・設定します。
     */
    var dateFullViewText: String?
        get() = dateSelectorViewDateFullView.text.toString()
        set(dateString) {
            // The text is set before parsing, so any string is shown, but only text that matches
            // dateFullViewFormatter updates the stored year, month and day.
            dateSelectorViewDateFullView.text = dateString

            val cld = Calendar.getInstance()

            try {
                cld.time = dateFullViewFormatter.parse(dateString)

                selectedYear = cld[Calendar.YEAR]
                selectedMonth = cld[Calendar.MONTH] + 1
                selectedDate = cld[Calendar.DAY_OF_MONTH]

            } catch (e: Exception) {
                Log.log("ERROR")
            }
        }
}
