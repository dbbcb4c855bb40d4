/*
 * A dialog for adding, editing or deleting a calendar event, with a name, a start and end date,
 * and a selectable list of children. newInstance puts the ids and target date in the arguments.
 * onCreateView restores them, and onViewCreated wires the toolbar, child list, name field,
 * date-range checkbox and buttons, then loads any existing event. The dialog is in add mode when
 * accountCalendarId is -1 and calendarListId is 0; otherwise it loads a personal event, a shared
 * calendar entry, or both. The two date watchers keep the start and end in order, using swapMode
 * so their own text writes do not trigger the check again. The register, update and delete calls
 * suspend until a helper resumes them with a Boolean.
 */
package jp.co.welvelix.growsnap.calendar

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import jp.co.welvelix.growsnap.FamilyMarginDecoration
import jp.co.welvelix.growsnap.GrowsnapInputActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.component.DateSelectorView
import jp.co.welvelix.growsnap.component.EllipsisEditTextView
import jp.co.welvelix.growsnap.component.GlobalProgress
import jp.co.welvelix.growsnap.db.model.CalendarData
import jp.co.welvelix.growsnap.db.model.CommonCalendarData
import jp.co.welvelix.growsnap.db.model.TagData
import jp.co.welvelix.growsnap.utils.appComponent

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Shown through show() so that both callbacks are set before the fragment is added.
 */
class CalendarEventDialog : DialogFragment() {

    companion object {

        private const val TARGET_ID = "target_id"
        private const val TARGET_DATE = "target_date"
        private const val CALENDAR_LIST_ID = "calendar_list_id"

        /**
         * The defaults (-1, -1, 0) produce add mode with today's date. The values go into the
         * arguments bundle, which onCreateView reads back under the same keys.
         */
        fun newInstance(targetId: Int = -1, targetDateTime: Long = -1, calendarListId: Int = 0): CalendarEventDialog {
            val fragment = CalendarEventDialog()
            val bundle = Bundle().apply {
                putInt(TARGET_ID, targetId)
                putLong(TARGET_DATE, targetDateTime)
                putInt(CALENDAR_LIST_ID, calendarListId)
            }
            fragment.arguments = bundle
            return fragment
        }
    }




    /**
     * -1 means no personal event row. Together with calendarListId == 0, it selects add mode
     * throughout the class.
     */
    internal var accountCalendarId: Int = -1
    internal var calendarListId: Int = 0
    internal var targetDateTime: Long = -1
    /**
     * Created in onCreateView and used by onStop, so it must exist before the fragment can stop.
     */
    private lateinit var progress: GlobalProgress

    /**
     * The same list instance is given to the RecyclerView adapter. initializeChildList fills it
     * and setChildList sets each entry's selected flag.
     */
    internal val bindChildDataList = arrayListOf<GrowsnapInputActivity.BindTagData>()
    /**
     * Set only by show(). These fields are not written in onSaveInstanceState, so after recreation
     * they are null and every ?.invoke does nothing.
     */
    internal var completeCallback: ((Long) -> Unit)? = null
    internal var cancelCallback: (() -> Unit)? = null
    /**
     * 0 means the date watchers may run checkEventDate. While checkEventDate writes selector text,
     * it holds a non-zero value so the watchers fired by those writes skip the check.
     */
    private var swapMode: Int = 0
    /**
     * These are snapshots of the selectors, refreshed at the start of each date watcher. They stay
     * null until a watcher first fires, because setEventDate attaches the watchers only after
     * writing its initial texts.
     */
    private var eventDateFrom: Calendar? = null
    private var eventDateTo: Calendar? = null

    private val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)

    /**
     * Re-evaluates the save button after each edit to the event name.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            setIsEnabledCreateButton()
        }
    }


    /**
     * Reads both selectors fresh, because the other selector may have changed since the last
     * snapshot. It passes 1 so that a swap records the start side as its origin.
     */
    private val dateFromWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            eventDateFrom = requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom).selectedValueCalendar
            eventDateTo = requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorTo).selectedValueCalendar

            // A non-zero swapMode means this callback came from checkEventDate's own text write,
            // so only the button state is refreshed.
            if (swapMode == 0) checkEventDate(1)
            setIsEnabledCreateButton()
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * Mirror of dateFromWatcher for the end selector. It passes 2 to checkEventDate.
     */
    private val dateToWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            eventDateTo = requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorTo).selectedValueCalendar
            eventDateFrom = requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom).selectedValueCalendar

            if (swapMode == 0) checkEventDate(2)
            setIsEnabledCreateButton()
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    // ======================================================================
    // 期日チェック、入れ替え
    //
    // 引数 from 1:開始日変更時 2:終了日変更時
    // ======================================================================
    private fun checkEventDate(from: Int) {
        // Single-day mode (checkbox unchecked, end area hidden): the end always follows the start,
        // so changing either side makes the end equal to the start.
        if (!requireView().findViewById<CheckBox>(R.id.calendarEventDateCheck).isChecked) {
            // Non-zero so that the end-text write below, which fires dateToWatcher, does not call
            // checkEventDate again.
            swapMode = 1
            eventDateTo = eventDateFrom

            requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorTo).dateFullViewText = (
                requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorTo).dateFullViewFormatter.format(eventDateTo?.time)
            )

            swapMode = 0

        } else if (eventDateFrom!!.after(eventDateTo!!)) {
            // Storing 1 or 2 keeps swapMode non-zero during both writes below, which suppresses
            // recursion from each watcher.
            swapMode = from
            val tempDate = eventDateTo
            eventDateTo = eventDateFrom
            eventDateFrom = tempDate
            // Writing the start text re-reads both selectors into these fields, so the new end is kept here.
            val newDateTo = eventDateTo

            requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom).dateFullViewText = (
                requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom).dateFullViewFormatter.format(eventDateFrom?.time)
            )
            requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorTo).dateFullViewText = (
                requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorTo).dateFullViewFormatter.format(newDateTo?.time)
            )

            // Reset so the next user edit is checked again.
            swapMode = 0
        }
    }



    /**
     * The style must be set before the dialog is created, so it is done here rather than in
     * onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.CommonDialog)
    }


    /**
     * A saved state takes priority over the arguments, so values changed since creation survive
     * recreation. Bundle.getInt returns 0 for a missing key, so the -1 fallbacks apply only when
     * arguments is null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_calendar_event, container, false)
        if (savedInstanceState != null) {
            accountCalendarId = savedInstanceState.getInt(TARGET_ID, -1)
            targetDateTime = savedInstanceState.getLong(TARGET_DATE, -1)
            calendarListId = savedInstanceState.getInt(CALENDAR_LIST_ID, 0)

        } else {
            accountCalendarId = arguments?.getInt(TARGET_ID) ?: -1
            targetDateTime = arguments?.getLong(TARGET_DATE) ?: -1
            calendarListId = arguments?.getInt(CALENDAR_LIST_ID) ?: 0

        }
        progress = GlobalProgress(view.context)
        return view
    }

    /**
     * Writes the same keys that onCreateView checks first on recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            putInt(TARGET_ID, accountCalendarId)
            putLong(TARGET_DATE, targetDateTime)
            putInt(CALENDAR_LIST_ID, calendarListId)
        }
    }

    /**
     * Order matters here. The child list is built before loadEventItem so setChildList has entries
     * to mark. The checkbox listener is set before loading so the isChecked assignment in
     * setEventDate can reveal the end area. The button state is computed last, from the loaded
     * texts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ソフトキーボードを常に非表示
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Toolbar タイトル
        if (accountCalendarId == -1 && calendarListId == 0) {
            // Title and button wording depend on the same add-mode test that getEventItem uses.
            requireView().findViewById<View>(R.id.calendarEventToolBar).findViewById<TextView>(R.id.toolbarTitleText)
                .text = getString(R.string.calendar_event_toolbar_title_add)
        } else {
            requireView().findViewById<View>(R.id.calendarEventToolBar).findViewById<TextView>(R.id.toolbarTitleText)
                .text = getString(R.string.calendar_event_toolbar_title)
        }
        // Toolbar 戻るボタン
        requireView().findViewById<View>(R.id.calendarEventToolBar).findViewById<ImageButton>(R.id.toolbarBackImage).setOnClickListener{
            // The caller's cancel callback runs before the dialog is removed.
            cancelCallback?.invoke()
            dismiss()
        }
        // 子供リスト
        initializeChildList()

        requireView().findViewById<EllipsisEditTextView>(R.id.calendarEventName).addTextChangedListener(textWatcher)

        // チェックボックスアクション
        requireView().findViewById<LinearLayout>(R.id.calendarEventDateSelectorToArea).visibility = View.GONE
        // This only toggles visibility. checkEventDate reads the checked state to choose between
        // single-day and range handling.
        requireView().findViewById<CheckBox>(R.id.calendarEventDateCheck).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                requireView().findViewById<LinearLayout>(R.id.calendarEventDateSelectorToArea).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.calendarEventDateSelectorToArea).visibility = View.GONE
            }
        }
        // ボタン表示切り替え
        if (accountCalendarId == -1 && calendarListId == 0) {
            requireView().findViewById<Button>(R.id.calendarEventSaveButton).text = getString(R.string.calendar_event_register_btn)
            // Add mode has nothing to delete, so the delete button is hidden.
            requireView().findViewById<TextView>(R.id.calendarEventDeleteButton).visibility = View.GONE
        } else {
            requireView().findViewById<Button>(R.id.calendarEventSaveButton).text = getString(R.string.calendar_event_save_btn)
            requireView().findViewById<TextView>(R.id.calendarEventDeleteButton).visibility = View.VISIBLE
        }
        // ユーザーデータ削除確認処理
        requireView().findViewById<TextView>(R.id.calendarEventDeleteButton).setOnClickListener(
            DeleteConfirmClickListener(requireView().findViewById<TextView>(R.id.calendarEventDeleteButton), OnDeleteClickListener(this, view), this, view)
        )

        // 保存ボタン
        requireView().findViewById<Button>(R.id.calendarEventSaveButton).setOnClickListener(
            OnViewCreatedClickListener(requireView().findViewById<Button>(R.id.calendarEventSaveButton), this)
        )
        // 内容読み込み
        loadEventItem()
        setIsEnabledCreateButton()
    }

    /**
     * Any pause, including the app going to the background, cancels and closes the dialog instead
     * of keeping it open.
     */
    override fun onPause() {
        super.onPause()
        cancelCallback?.invoke()
        dismiss()
    }

    override fun onStop() {
        super.onStop()
        // Closes the progress indicator so it does not outlive the dialog.
        progress.dismiss()
    }

    /**
     * In add mode item is null. Each setter then keeps its add-mode defaults: an empty name, the
     * target or current date, and no change to the child selections.
     */
    private fun loadEventItem() {
        // 内容読み込み
        val item = getEventItem()
        setEventName(item)
        setEventDate(item)
        setChildList(item)
    }

    /**
     * The callbacks are stored before super.show() adds the fragment, so the listeners wired in
     * onViewCreated can reach them.
     */
    fun show(manager: FragmentManager, tag: String, completeCallback: (Long) -> Unit, cancelCallback: () -> Unit) {
        this.completeCallback = completeCallback
        this.cancelCallback = cancelCallback
        super.show(manager, tag)
    }

    // ======================================================================
    // カレンダーからデータ取得
    // ======================================================================
    private fun getEventItem(): CalendarEventListAdapter.CalendarRowData ?{
        // Add mode has no row to read, so it returns null without a toast.
        if (accountCalendarId == -1 && calendarListId == 0) return null
        if (appComponent() == null) {
            //読み込み失敗
            Toast.makeText(context, R.string.calendar_event_load_failed, Toast.LENGTH_SHORT).show()
            return null
        }
        // Both stores are queried, and finding either row is enough to build the result.
        val calendarData: CalendarData? = appComponent()?.calendarDao()?.select(accountCalendarId)
        val commonCalendarData: CommonCalendarData? = appComponent()?.commonCalendarDao()?.select(calendarListId)

        if (calendarData == null && commonCalendarData == null) {
            //読み込み失敗
            Toast.makeText(context, R.string.calendar_event_load_failed, Toast.LENGTH_SHORT).show()
            return null
        }

        // The result merges the two rows, with the personal row taking precedence. Name and dates
        // fall back to the shared row, then to the current date or an empty name.
        return CalendarEventListAdapter.CalendarRowData().apply {
            // Sentinels match the add-mode test: -1 when only a shared row exists, 0 when only a
            // personal row exists.
            accountCalendarId = calendarData?.accountCalendarId ?: -1
            calendarListId = commonCalendarData?.calendarListId ?: 0
            accountGrowsnapId = calendarData?.accountGrowsnapId ?: 0
            startDate = calendarData?.startDate ?: commonCalendarData?.startDate ?: Date()
            finishDate = calendarData?.finishDate ?: commonCalendarData?.finishDate ?: Date()
            name = calendarData?.name ?: commonCalendarData?.name ?: ""
            designCategoriesId = calendarData?.designCategoriesId ?: 0
            personLang = calendarData?.niPersonLang ?: ""
            // The tag ids are a comma-separated string. Non-numeric parts and ids with no stored
            // tag are skipped, so "3,x,7" yields the tags for 3 and 7 if both exist.
            accountTagId = arrayListOf<TagData>().apply {
                calendarData?.accountTagId?.split(",")?.forEach {
                    it.toIntOrNull()?.let { tagId ->
                        appComponent()?.tagDao()?.select(tagId)?.let { data ->
                            add(data)
                        }
                    }
                }
            }
        }
    }

    // ======================================================================
    // カレンダーイベント名を設定
    // ======================================================================
    private fun setEventName(eventItem: CalendarEventListAdapter.CalendarRowData? = null) {
        // In add mode the name field keeps its empty text, so the save button starts disabled.
        if (eventItem == null) return

        requireView().findViewById<EllipsisEditTextView>(R.id.calendarEventName).setText(eventItem.name)
    }

    // ======================================================================
    // カレンダーイベント期日を設定
    // ======================================================================
    private fun setEventDate(eventItem: CalendarEventListAdapter.CalendarRowData? = null) {
        // A new event gets the same day for start and end: the passed target time, or now when it
        // is -1.
        if (eventItem == null) {
            val date = if (targetDateTime == -1L) {
                Date()
            } else {
                Date(targetDateTime)
            }
            // Each selector is first set from a yyyy-MM-dd string, then its display text is
            // formatted from the Calendar it parsed.
            requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom).setSelectedValueDateString(sdf.format(date))
            requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom).dateFullViewText = (
                formatYYYYMMDD(requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom).selectedValueCalendar)
            )
            requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorTo).setSelectedValueDateString(sdf.format(date))
            requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorTo).dateFullViewText = (
                formatYYYYMMDD(requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorTo).selectedValueCalendar)
            )

        } else {
            // A null start or finish date leaves that selector at whatever value it already holds.
            eventItem.startDate?.also {
                requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom).setSelectedValueDateString(sdf.format(it))
                requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom).dateFullViewText = (
                    formatYYYYMMDD(requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom).selectedValueCalendar)
                )
            }
            eventItem.finishDate?.also {
                requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorTo).setSelectedValueDateString(sdf.format(it))
                requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorTo).dateFullViewText = (
                    formatYYYYMMDD(requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorTo).selectedValueCalendar)
                )
            }
        }
        // The watchers are attached only after the initial texts are written, so loading never
        // runs checkEventDate or swaps dates.
        requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom).setDateFullViewWatcher(dateFromWatcher)
        requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorTo).setDateFullViewWatcher(dateToWatcher)

        // Checked only when the two display texts differ, so a new event or a one-day event starts
        // in single-day mode with the end area hidden.
        requireView().findViewById<CheckBox>(R.id.calendarEventDateCheck)
            .isChecked = requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom).dateFullViewText !=
                requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorTo).dateFullViewText
    }

    // ======================================================================
    // 子供リスト構築
    // ======================================================================
    private fun initializeChildList() {
        // 子供リスト設定
        val accountTagList = appComponent()?.tagDao()?.selectWhereType(
            accountListId = GrowsnapApplication.instance.user.accountListId,
            type = 1
        )
        // The list is a field that outlives the view, so it is cleared to avoid duplicates when
        // the view is recreated.
        bindChildDataList.clear()
        // Only type-1 tags for the current user's account list with childrenFlg == 1 are listed.
        accountTagList?.filter { it.childrenFlg == 1 }?.forEach {
            bindChildDataList.add(GrowsnapInputActivity.BindTagData(it))
        }

        requireView().findViewById<TextView>(R.id.calendarEventChildrenLabel).visibility = if (bindChildDataList.isNotEmpty()) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.calendarEventChildListView).apply {
            // context!! requires the fragment to be attached. Each call also adds another
            // FamilyMarginDecoration to the RecyclerView.
            adapter = GrowsnapInputActivity.FamilyListAdapter(this@CalendarEventDialog.context!!, bindChildDataList)
            addItemDecoration(FamilyMarginDecoration())
        }
    }

    // ======================================================================
    // 子供リスト設定
    // ======================================================================
    private fun setChildList(eventItem: CalendarEventListAdapter.CalendarRowData? = null) {
        // An entry is selected only when its accountTagId appears among the event's tags. When
        // there is no event, the flags are left unchanged.
        if (eventItem != null && eventItem.accountTagId != null) {
            bindChildDataList.forEach { tagData ->
                tagData.selected = eventItem.accountTagId?.map { it.accountTagId }?.contains(tagData.accountTagId) ?: false
            }
        }
        // The selection flags are changed in place, so the adapter must be told to redraw.
        requireView().findViewById<RecyclerView>(R.id.calendarEventChildListView).adapter?.notifyDataSetChanged()
    }

    // ======================================================================
    // 登録ボタン処理
    // ======================================================================
    suspend fun registerEventItem() = suspendCoroutine<Boolean> { cont ->
        GlobalScope.launch { RegisterEventItemWorker(cont, this@CalendarEventDialog).run() }
    }

    // ======================================================================
    // データ更新
    // ======================================================================
    suspend fun updateEventItem() = suspendCoroutine<Boolean> { cont ->

        val calendarData: CalendarData? = appComponent()?.calendarDao()?.select(accountCalendarId)
        // Only a personal row can be updated here. A shared-only entry, or a missing row, resumes
        // immediately with false.
        if (accountCalendarId == -1 || calendarData == null) {
            cont.resume(false)
        } else {
            GlobalScope.launch { cont.resume(CalendarEventItemUpdater(calendarData, this@CalendarEventDialog).update()) }
        }
    }

    // ======================================================================
    // データ削除
    // ======================================================================
    suspend fun deleteEventItem() = suspendCoroutine<Boolean> { cont ->

        val calendarData: CalendarData? = appComponent()?.calendarDao()?.select(accountCalendarId)
        val commonCalendarData: CommonCalendarData? = appComponent()?.commonCalendarDao()?.select(calendarListId)

        // A personal row takes precedence over a shared one. If neither exists, the result is
        // false.
        if (calendarData != null) GlobalScope.launch { DeleteEventItemHandler(this@CalendarEventDialog, cont).run() }
        else if (commonCalendarData != null) GlobalScope.launch { DeleteCommonCalendarHandler(this@CalendarEventDialog, cont).run() }
        else cont.resume(false)
    }

    // ======================================================================
    // 作成ボタン enabled 切り替え
    // ======================================================================
    private fun setIsEnabledCreateButton() {

        // Enabled only when the name and both date display texts are non-empty. It is re-checked
        // from the name watcher, both date watchers and the end of onViewCreated.
        requireView().findViewById<Button>(R.id.calendarEventSaveButton).isEnabled =
            !TextUtils.isEmpty(requireView().findViewById<EllipsisEditTextView>(R.id.calendarEventName).text) &&
            !TextUtils.isEmpty(requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorFrom).dateFullViewText) &&
            !TextUtils.isEmpty(requireView().findViewById<DateSelectorView>(R.id.calendarEventDateSelectorTo).dateFullViewText)
    }

    // ======================================================================
    // 年月日を表記フォーマット指定して返す
    // ======================================================================
    private fun formatYYYYMMDD(calendar: Calendar): String {
        // Year is zero-padded to 4 digits, month and day to 2. Calendar.MONTH is zero-based, so a
        // month field of 0 is printed as "01".
        return try {
            resources.getString(
                R.string.select_date_view_ymd_string,
                String.format(Locale.JAPAN, "%04d", calendar.get(Calendar.YEAR)),
                String.format(Locale.JAPAN, "%02d", calendar.get(Calendar.MONTH) + 1),
                String.format(Locale.JAPAN, "%02d", calendar.get(Calendar.DATE))
            )
        } catch (e: Exception) {
            // On any formatting or resource error, the current date is formatted instead, after
            // the error is logged.
            Log.log("[ERROR setDefaultDate] $e")
            val currentCal = Calendar.getInstance()
            resources.getString(
                R.string.select_date_view_ymd_string,
                String.format(Locale.JAPAN, "%04d", currentCal.get(Calendar.YEAR)),
                String.format(Locale.JAPAN, "%02d", currentCal.get(Calendar.MONTH) + 1),
                String.format(Locale.JAPAN, "%02d", currentCal.get(Calendar.DATE))
            )
        }
    }
    internal fun showProgress() { progress.show() }
    internal fun dismissProgress() {
        // Acts only while the fragment is resumed and the indicator is showing. onStop covers the
        // case where the dialog stops first.
        if (isResumed) if (progress.showProgress) progress.dismiss()
    }
}
