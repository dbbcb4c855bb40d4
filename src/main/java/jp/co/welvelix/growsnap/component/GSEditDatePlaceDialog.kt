/*
 * A full-window dialog for editing an event's start date, optional end date and place, held in
 * growsnapModel. onCreate sizes the window and wires the toolbar. onStart fills the views from the
 * model, sets the complete button's state and installs the listeners. Picking a date opens
 * GsDetailEditEventDateDialog, whose result replaces growsnapModel and refreshes the views. The
 * complete button writes the end date and place into the model and passes it to the callback given
 * to show.
 */
package jp.co.welvelix.growsnap.component

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.common.checkEventDate

class GSEditDatePlaceDialog(context: Context, var growsnapModel: GrowsnapModelPartial) : Dialog(context) {
    var callback: ((GrowsnapModelPartial) -> Unit)? = null
    var dismissCallback: (() -> Unit)? = null
    /**
     * Gates the complete button and is recomputed by setIsEnabled. It is true only when both date
     * fields show non-empty text.
     */
    private var isEnabled: Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestFeature must run before setContentView further down, or Android throws.
        this.window?.requestFeature(Window.FEATURE_NO_TITLE)
        this.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //ステータスバーの高さを取得
        val winParam = this.window!!.getAttributes()
        // The visible display frame sets the window width, and its height less the status bar
        // gives the window height. For example, a frame bottom of 1920 px with a 72 px bar yields
        // a 1848 px tall window.
        val rect = Rect()
        this.window?.getDecorView()?.getWindowVisibleDisplayFrame(rect)
        val r: Resources = context.getResources()
        val barId:Int = r.getIdentifier("status_bar_height", "dimen", "android")
        val barHeight = this.getContext().getResources().getDimensionPixelSize(barId)
        //横幅を指定
        winParam.width = rect.right - rect.left

        //高さを指定　displayFrameの下端からステータスバーの高さを引く
        winParam.height = rect.bottom - barHeight

        this.window!!.setAttributes(winParam)
        this.window?.attributes?.windowAnimations = R.style.GsMemoryDialogTheme

        setContentView(R.layout.dialog_growsnap_date_place)
        this.initView()
    }

    /**
     * onStart runs on every show, so values, enabled state and listeners are reapplied each time
     * the dialog appears.
     */
    override fun onStart() {
        super.onStart()
        setViewValue(true)
        setIsEnabled()
        setListeners()
    }

    /**
     * The back key notifies dismissCallback before the dialog closes, and callback is not invoked.
     */
    override fun onBackPressed() {
        val dismissCallback = this.dismissCallback
        dismissCallback?.invoke()
        super.onBackPressed()
    }

    private fun initView() {
        this.findViewById<View>(R.id.growsnapDatePlaceDialogToolbar)
                .findViewById<ImageButton>(R.id.toolbarBackImage)
                .setImageDrawable(
                        getContext().getDrawable(
                                R.drawable.ic_android_close
                        )
                )
        // The close button reports through dismissCallback and then dismisses without delivering
        // the model to callback.
        this.findViewById<View>(R.id.growsnapDatePlaceDialogToolbar)
                .findViewById<ImageButton>(R.id.toolbarBackImage)
                .setOnClickListener {
                    val dismissCallback = this.dismissCallback
                    dismissCallback?.invoke()
                    dismiss()
                }
        this.findViewById<View>(R.id.growsnapDatePlaceDialogToolbar)
                .findViewById<TextView>(R.id.toolbarRightText)
                .text = getContext().resources.getString(R.string.growsnap_edit_date_place_complete)
        this.findViewById<View>(R.id.growsnapDatePlaceDialogToolbar)
                .findViewById<TextView>(R.id.toolbarRightText)
                .setOnClickListener {
                    // Taps are ignored while isEnabled is false, so the model is delivered only
                    // when both dates show text.
                    if (isEnabled) {
                        onClickComplete()
                    }
                }
    }
    /**
     * Re-evaluates the complete button on every change to the place text.
     */
    private val placeWatcer = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            setIsEnabled()
        }
    }

    /**
     * isInit true copies the model's place into the field. false keeps what the user typed while
     * the dates are refreshed after a pick.
     */
    fun setViewValue(isInit: Boolean) {
        val eventDate = growsnapModel.event_date
        val eventTextView: TwoByteOnlyEditText = findViewById(R.id.growsnapDatePlaceDialogEventDate)
        setDate(eventTextView, eventDate, R.string.growsnap_detail_edit_date_format)

        val endDate = growsnapModel.end_date
        val endTestView: TwoByteOnlyEditText = findViewById(R.id.growsnapDatePlaceDialogEndDate)
        setDate(endTestView, endDate, R.string.growsnap_detail_edit_date_format)

        // 同じ日付どうかの判断
        val checkBox = findViewById<CheckBox>(R.id.growsnapDatePlaceDialogDateCheck)
        // The box is checked when the dates differ. For example, event 2020-05-01 with end
        // 2020-05-03 checks it and keeps the end-date line visible. Once setListeners has run,
        // this assignment also fires the change listener.
        checkBox.isChecked = eventDate != endDate
        val endDateLineLayout = findViewById<LinearLayout>(R.id.growsnapDatePlaceDialogEndDateLine)
        if (!checkBox.isChecked) {
            endDateLineLayout.visibility = View.GONE
        }
        if (isInit) {
            if (growsnapModel.place != null) {
                val place = growsnapModel.place
                findViewById<EllipsisEditTextView>(R.id.growsnapDatePlaceDialogPlace).text = place!!
            }
        }
        findViewById<EllipsisEditTextView>(R.id.growsnapDatePlaceDialogPlace).addTextChangedListener(placeWatcer)
        setIsEnabled()
    }

    /**
     * Parses a "yyyy-MM-dd" string and passes a zero-padded year and an unpadded month and day to
     * the format resource. For example, "2020-05-03" gives "2020", "5", "3". A null string leaves
     * the field unchanged.
     */
    private fun setDate(textView: TextView, dateStr: String?, formatStringId: Int) {
        if (dateStr != null) {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
            val date = Calendar.getInstance()
            // parse throws ParseException when the text does not start with the yyyy-MM-dd
            // pattern.
            date.time = format.parse(dateStr)
            val year = String.format(Locale.JAPAN, "%04d", date.get(Calendar.YEAR))
            // Calendar.MONTH is zero-based, hence the +1.
            val month = (date.get(Calendar.MONTH)+1).toString()
            val day = date.get(Calendar.DATE).toString()
            textView.text = context.resources.getString(formatStringId, year, month, day)
        }
    }

    private fun setListeners() {
        val checkBox = findViewById<CheckBox>(R.id.growsnapDatePlaceDialogDateCheck)
        findViewById<TwoByteOnlyEditText>(R.id.growsnapDatePlaceDialogEventDate).setOnClickListener {
            // The picker receives true here and false for the end date below.
            var dialog = GsDetailEditEventDateDialog(context, growsnapModel, true)
            dialog.show({ it ->
                val gsModel = checkEventDate(it, !checkBox.isChecked)
                this.growsnapModel = gsModel ?: it
                setViewValue(false)
                dialog.dismiss()
            })
        }

        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                val endDateLineLayout = findViewById<LinearLayout>(R.id.growsnapDatePlaceDialogEndDateLine)
                endDateLineLayout.visibility = LinearLayout.VISIBLE
            }
            else {
                val endDateLineLayout = findViewById<LinearLayout>(R.id.growsnapDatePlaceDialogEndDateLine)
                endDateLineLayout.visibility = LinearLayout.GONE
            }
        }
        findViewById<TwoByteOnlyEditText>(R.id.growsnapDatePlaceDialogEndDate).setOnClickListener {
            var dialog = GsDetailEditEventDateDialog(context, growsnapModel, false)
            dialog.show({ it ->
                val gsModel = checkEventDate(it)
                this.growsnapModel = gsModel ?: it
                setViewValue(false)
                dialog.dismiss()
            })
        }
    }

    /**
     * Stores both callbacks before showing. A null dismissCallback replaces any earlier one.
     */
    fun show(callback: (GrowsnapModelPartial) -> Unit, dismissCallback: (() -> Unit)? = null) {
        this.callback = callback
        this.dismissCallback = dismissCallback;
        super.show()
    }

    /**
     * With the box unchecked, end_date collapses to event_date, so event 2020-05-01 gives end
     * 2020-05-01. The place is always overwritten with the field text, which is an empty string
     * when the field is blank. The dialog does not dismiss itself here.
     */
    private fun onClickComplete() {
        val checkBox = findViewById<CheckBox>(R.id.growsnapDatePlaceDialogDateCheck)
        growsnapModel.end_date = if (checkBox.isChecked) {
            growsnapModel.end_date
        } else {
            growsnapModel.event_date
        }
        growsnapModel.place = findViewById<EllipsisEditTextView>(R.id.growsnapDatePlaceDialogPlace).text.toString()
        if (callback != null){
            callback!!(growsnapModel)
        }
    }

    /**
     * Besides the flag, sets the complete text's colour: colorMenu when active, colorDarkGrey
     * otherwise.
     */
    private fun setIsEnabled() {
        isEnabled = false
        val eventDateEditText = findViewById<TwoByteOnlyEditText>(R.id.growsnapDatePlaceDialogEventDate)
        if (!TextUtils.isEmpty(eventDateEditText.text.toString())) {
            val endDateEditText = findViewById<TwoByteOnlyEditText>(R.id.growsnapDatePlaceDialogEndDate)
            if (!TextUtils.isEmpty(endDateEditText.text.toString())) {
                isEnabled = true
            }
        }
        if (isEnabled) {
            val completeTextView = this.findViewById<View>(R.id.growsnapDatePlaceDialogToolbar)
                    .findViewById<TextView>(R.id.toolbarRightText)
            completeTextView.setTextColor(ContextCompat.getColor(context, R.color.colorMenu))
        } else {
            val completeTextView = this.findViewById<View>(R.id.growsnapDatePlaceDialogToolbar)
                .findViewById<TextView>(R.id.toolbarRightText)
            completeTextView.setTextColor(ContextCompat.getColor(context, R.color.colorDarkGrey))
        }
    }
}
