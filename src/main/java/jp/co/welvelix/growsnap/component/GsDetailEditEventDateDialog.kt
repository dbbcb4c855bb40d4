/*
 * A full-screen dialog lets the user pick a date and stores it in either event_date or end_date of
 * a GrowsnapModelPartial, depending on isEventDate. Calling show stores the callbacks and displays
 * the dialog. onCreate sizes the window, inflates the layout and wires the toolbar. onStart loads
 * the stored date into the picker each time the dialog appears. The complete button writes the
 * picker's date back into the same model and hands it to callback without dismissing, while both
 * back paths run dismissCallback and then dismiss.
 */
package jp.co.welvelix.growsnap.component

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial

/**
 * GrowsnapModelの日付編集用ダイアログ
 */

class GsDetailEditEventDateDialog(
    context: Context,
    var growsnapModel: GrowsnapModelPartial,
    private val isEventDate: Boolean = true
) : Dialog(context) {

    /**
     * Receives the same model instance after its date field has been overwritten.
     */
    var callback: ((growsnapModel: GrowsnapModelPartial) -> Unit)? = null

    var dismissCallback : (() -> Unit)? = null

    private fun initView() {
        val toolbar = findViewById<LinearLayout>(R.id.growsnapEditEventDateToolbar)
        val toolbarTitleText = toolbar.findViewById<TextView>(R.id.growsnapEditToolbarTitleText)
        val toolbarBackText = toolbar.findViewById<TextView>(R.id.growsnapEditToolbarBackText)
        val backLayout = toolbar.findViewById<LinearLayout>(R.id.growsnapEditToolbarBackLayout)
        val toolbarRightText = toolbar.findViewById<TextView>(R.id.growsnapEditToolbarRightText)
        toolbarTitleText.text =
            context.resources.getString(R.string.growsnap_detail_edit_title_acb_event_date)
        toolbarBackText.text = context.resources.getString(R.string.growsnap_setting_edit_toolbar_back)

        backLayout.setOnClickListener {
            dismissCallback?.invoke()
            dismiss()
        }

        toolbarRightText.text =
            context.resources.getString(R.string.growsnap_setting_edit_toolbar_comp)
        // onClickComplete runs before callback so the callback sees the updated date string.
        toolbarRightText.setOnClickListener {
            onClickComplete()
            callback?.invoke(growsnapModel)
        }
    }

    /**
     * System back behaves the same as the toolbar back button.
     */
    override fun onBackPressed() {
        dismissCallback?.invoke()
        dismiss()
    }

    private fun setViewValue() {
        initializeDatePicker()
        // If the field is null, the picker keeps its current date and only the maximum date is
        // applied.
        var dateStr: String? = if (isEventDate) growsnapModel.event_date else growsnapModel.end_date
        if (dateStr != null) {
            try {
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE)
                val calendar = Calendar.getInstance()
                // A string that does not parse throws here, and the catch below swallows it,
                // leaving the picker unchanged. A string like "yyyy-04-05" yields MONTH 3, because
                // Calendar months count from 0.
                calendar.time = format.parse(dateStr)

                val datePicker = findViewById<DatePicker>(R.id.growsnapEditDatePicker)!!
                datePicker.updateDate(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
            } catch (e: Exception) {
            }
        }
    }

    private fun onClickComplete() {
        val year = findViewById<DatePicker>(R.id.growsnapEditDatePicker).year
        // DatePicker months are zero-based, so month 0 and day 7 format as "-01-07", with %02d
        // adding the padding.
        val month = findViewById<DatePicker>(R.id.growsnapEditDatePicker).month + 1
        val day = findViewById<DatePicker>(R.id.growsnapEditDatePicker).dayOfMonth
        if (isEventDate) {
            growsnapModel.event_date = String.format(Locale.JAPAN, "%04d-%02d-%02d", year, month, day)
        } else {
            growsnapModel.end_date = String.format(Locale.JAPAN, "%04d-%02d-%02d", year, month, day)
        }
    }

    private fun initializeDatePicker() {
        val calendar = Calendar.getInstance()
        val datePicker = findViewById<DatePicker>(R.id.growsnapEditDatePicker)!!
        // The limit is reset to the current moment on every onStart, so dates after now cannot be
        // chosen.
        datePicker.maxDate = calendar.timeInMillis
    }


    fun show(
        callback: (growsnapModel: GrowsnapModelPartial) -> Unit,
        dismissCallback: (() -> Unit)? = null
    ) {
        // Omitting dismissCallback sets it to null, clearing any earlier one.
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
        // A window feature must be requested before setContentView on the inflate step below, or
        // the framework throws.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        )
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) //ダイアログ透過

        var params = window?.attributes

        val rect = Rect()
        window?.decorView?.getWindowVisibleDisplayFrame(rect)
        val resourceId: Int = context.resources.getIdentifier(
            "status_bar_height", "dimen",
            "android"
        )
        //ステータスバーの高さ
        val statusBarHeight: Int = context.resources.getDimensionPixelSize(resourceId)
        val displayWidth = rect.right - rect.left
        // The height runs from the visible frame's bottom minus the status bar height. For
        // example, a bottom of 1920 and a status bar of 63 give 1857.
        val displayHeight = rect.bottom - statusBarHeight
        params!!.width = displayWidth
        params.height = displayHeight
        window!!.attributes = params
        window?.attributes?.windowAnimations = R.style.GsMemoryDialogTheme
        setContentView(R.layout.growsnap_detail_edit_event_date)
        // This must follow setContentView because initView looks up views in the inflated layout.
        initView()
    }

}
