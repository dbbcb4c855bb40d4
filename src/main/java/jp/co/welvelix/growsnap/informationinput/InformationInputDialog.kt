/*
 * Presents a frameless dialog form for editing a GrowsnapModelPartial: title, a start date with an
 * optional end date, place, print name and age, and which child and tag rows are selected. The
 * model arrives either from saved state or from the fragment arguments. setupUI copies it into the
 * form and builds the child and tag lists from the tag DAO. When the toolbar's complete text is
 * tapped, applyData copies the form back into the same model object and completeCallback receives
 * it. Text watchers enable the complete button only while the title and both date labels are
 * non-empty, and the date watchers keep the end date equal to or later than the start date.
 */
package jp.co.welvelix.growsnap.informationinput

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.appsflyer.AppsFlyerLib

import java.util.Calendar
import java.util.Locale

import jp.co.welvelix.growsnap.FamilyMarginDecoration
import jp.co.welvelix.growsnap.GrowsnapInputActivity.BindTagData
import jp.co.welvelix.growsnap.GrowsnapInputActivity.FamilyListAdapter
import jp.co.welvelix.growsnap.GrowsnapInputActivity.TagListAdapter
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.component.DateSelectorView
import jp.co.welvelix.growsnap.component.EllipsisEditTextView
import jp.co.welvelix.growsnap.utils.appComponent

import org.parceler.Parcels

/**
 * Lifecycle order matters here. onCreateView restores a saved model, and onViewCreated falls back
 * to the arguments and then runs setupUI. Every helper looks widgets up through requireView(), so
 * none of them can run before the view exists.
 */
class InformationInputDialog : DialogFragment() {

    companion object {
        private const val ARGS_MODEL = "gs_model"

        /**
         * Wraps the model with Parceler and stores it under ARGS_MODEL. onViewCreated reads it
         * only when no saved model was restored. Callbacks and the template flag are not set here;
         * they come only from the show overload below.
         */
        fun newInstance(gsModelPartial: GrowsnapModelPartial): InformationInputDialog {
            val fragment = InformationInputDialog()
            val args = Bundle()
            args.putParcelable(ARGS_MODEL, Parcels.wrap(gsModelPartial))
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set only by show. When true, the separate month field for the printed age is shown, filled
     * and watched. It is not written to the saved state, so a recreated dialog starts with false.
     */
    private var isEnTemplate: Boolean = false
    /**
     * The object being edited. applyData writes the form into this same instance, and that
     * instance is what completeCallback receives.
     */
    private var growsnapModel: GrowsnapModelPartial? = null

    /**
     * One row per child tag, built once in initialiizeChildListView. Each row's selected flag is
     * what applyData reads.
     */
    private val bindFamilyDataList: ArrayList<BindTagData> = ArrayList()
    /**
     * One row per tag from setTagList, read by applyData in the same way as the child rows.
     */
    private val bindTagDataList: ArrayList<BindTagData> = ArrayList()
    /**
     * Calendars that the date watchers read from the two selectors. When the end date check box is
     * checked, checkEventDate compares them with !!, so both must be non-null then.
     */
    private var eventDateFrom: Calendar? = null
    private var eventDateTo: Calendar? = null

    /**
     * Both callbacks come only from show and are not saved. After recreation they are null, and
     * the ?.invoke calls do nothing.
     */
    private var completeCallback: ((growsnapModel: GrowsnapModelPartial) -> Unit)? = null
    private var cancelCallback: (() -> Unit)? = null

    /**
     * Set on the first complete tap so that later taps return early. It is cleared only in
     * onPause.
     */
    private var isCompBtnClicked: Boolean = false
    /**
     * Zero lets the date watchers call checkEventDate. checkEventDate sets it non-zero while it
     * rewrites date text, so any watcher run caused by that write skips the check instead of
     * recursing. Only the zero test is read, so storing 1 or 2 makes no other difference.
     */
    private var swapMode : Int = 0

    /**
     * Sends an AppsFlyer event named from the fixed prefix plus the suffix, so "title" gives
     * "tap_gs_create_title". No event values are attached.
     */
    private fun track(keySuffix: String) {
        AppsFlyerLib.getInstance()
                .trackEvent(context, "tap_gs_create_$keySuffix", null)
    }

    /**
     * Only the model is kept. Text typed into the form reaches the model only when applyData runs.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // GrowsnapModelの保持
        outState.putParcelable("growsnapModelPartial", Parcels.wrap(growsnapModel))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removes the standard frame and applies the app's CommonDialog style.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CommonDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_information_input, container, false)

        // 復元
        if (savedInstanceState != null) {

            // The saved model takes priority, because onViewCreated reads the arguments only while
            // growsnapModel is still null.
            growsnapModel = Parcels.unwrap(savedInstanceState.getParcelable("growsnapModelPartial"))
        }

        return view ?: super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()

        // Most of these listeners only record analytics taps. The check box listener is the
        // exception: it shows the end date area when checked and hides it otherwise. The area
        // starts hidden, and setEventDate later sets the check box, which reveals the area when
        // the stored dates differ.
        requireView().findViewById<View>(R.id.informationInputForm).let { form ->
            form.findViewById<EllipsisEditTextView>(R.id.growsnapInputTitle).setOnClickListener {
                track("title")
            }
            form.findViewById<LinearLayout>(R.id.growsnapInputDateSelectorToArea).visibility = View.GONE
            form.findViewById<CheckBox>(R.id.growsnapInputDateCheck).setOnCheckedChangeListener { _, isChecked ->
                requireView().findViewById<View>(R.id.informationInputForm)
                        .findViewById<LinearLayout>(R.id.growsnapInputDateSelectorToArea).visibility =
                        if (isChecked) View.VISIBLE else View.GONE
            }
            form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom).setOnClickListener {
                track("date_start")
            }
            form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo).setOnClickListener {
                track("date_end")
            }
            form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPlace).setOnClickListener {
                track("option_spot")
            }
            form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintName).setOnClickListener {
                track("name")
            }
            form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAge).setOnClickListener {
                track("age")
            }
        }

        // This runs after onCreateView, so a model restored from saved state is not replaced by
        // the original arguments.
        if (growsnapModel == null) {
            growsnapModel = Parcels.unwrap(arguments?.getParcelable(ARGS_MODEL))
        }

        // Must follow the listener setup above, so that the check box state set in setEventDate
        // controls the end date area's visibility.
        setupUI()
    }

    /**
     * The back area acts as cancel: it calls cancelCallback and then dismisses. The right-hand
     * text is the complete button, which setIsEnabledCreateButton enables or disables.
     */
    private fun setupToolbar() {
        val toolbar = requireView().findViewById<View>(R.id.informationInputToolbar)
        toolbar.findViewById<ImageButton>(R.id.toolbarBackImage).setImageResource(R.drawable.ic_android_close)
        toolbar.findViewById<LinearLayout>(R.id.toolbarBackArea).setOnClickListener {
            cancelCallback?.invoke()
            dismiss()
        }

        toolbar.findViewById<TextView>(R.id.toolbarTitleText).text = resources.getString(R.string.growsnap_input_dialog_menu_title)
        toolbar.findViewById<TextView>(R.id.toolbarRightText).text = resources.getString(R.string.growsnap_input_dialog_menu_complete)

        toolbar.findViewById<TextView>(R.id.toolbarRightText).setOnClickListener {
            complete()
        }
    }

    /**
     * Fills the form from the model in a fixed order. A model without a title shows a load error
     * toast and dismisses, and nothing below is set up.
     */
    @Suppress("UNCHECKED_CAST")
    private fun setupUI() {
        val title = growsnapModel?.title
        when {
            title == null -> {
                Toast.makeText(context, getString(R.string.growsnap_input_dialog_load_error), Toast.LENGTH_LONG).show()
                dismiss()
                return
            }
        }

        requireView().findViewById<View>(R.id.informationInputForm).let { form ->
            form.findViewById<EllipsisEditTextView>(R.id.growsnapInputTitle).setText(title!!)

            // The image view is hidden whenever setupUI gets past the title check.
            form.findViewById<ImageView>(R.id.growsnapInputImageView).visibility = View.GONE
        }
        when {
            // An empty list is needed here. The list builders and applyData call contains, add and
            // remove on it through safe calls, which would silently do nothing on null.
            growsnapModel?.account_tag_id == null -> {
                growsnapModel?.account_tag_id = arrayListOf()
            }
        }

        // The child list is built first. It decides whether the print name and age fields are
        // visible, and it also writes the place.
        initialiizeChildListView()

        setEventDate()
        setPrintName()
        setPrintAge()
        setTagList()

        // Watchers are attached after the fields are filled, so the initial setText calls do not
        // trigger them. The explicit call at the end sets the button's starting state instead.
        requireView().findViewById<View>(R.id.informationInputForm).let { form ->
            form.findViewById<EllipsisEditTextView>(R.id.growsnapInputTitle).addTextChangedListener(textWathcer)

            form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintName).addTextChangedListener(textWathcer)
            form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAge).addTextChangedListener(textWathcer)
            if (isEnTemplate) {
                form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAgeMonth).addTextChangedListener(textWathcer)
            }
        }
        setIsEnabledCreateButton()
    }

    /**
     * Stores the template flag and callbacks before the fragment transaction, so they are already
     * in place when onViewCreated runs setupUI.
     */
    fun show(manager: FragmentManager, tag: String, isEnTemplate: Boolean, completeCallback: (growsnapModel: GrowsnapModelPartial) -> Unit, cancelCallback: () -> Unit) {
        this.isEnTemplate = isEnTemplate
        this.completeCallback = completeCallback
        this.cancelCallback = cancelCallback
        super.show(manager, tag)
    }

    /**
     * Builds the label by passing a zero-padded year, month and day into a string resource.
     * Calendar.MONTH is zero-based, so the +1 turns index 0 into "01", and year 987 becomes
     * "0987". A null calendar makes the !! throw; the exception is caught and logged, and today's
     * date is used instead.
     */
    private fun formatYYYYMMDD(calendar: Calendar?): String {
        return try {
            val year = String.format(Locale.JAPAN, "%04d", calendar!!.get(Calendar.YEAR))
            val month = String.format(Locale.JAPAN, "%02d", calendar.get(Calendar.MONTH) + 1)
            val day = String.format(Locale.JAPAN, "%02d", calendar.get(Calendar.DAY_OF_MONTH))
            resources.getString(R.string.select_date_view_ymd_string, year, month, day)
        } catch (e: Exception) {
            Log.log("[ERROR setDefaultDate] $e")
            val c = Calendar.getInstance()
            val year = String.format(Locale.JAPAN, "%04d", c.get(Calendar.YEAR))
            val month = String.format(Locale.JAPAN, "%02d", c.get(Calendar.MONTH) + 1)
            val day = String.format(Locale.JAPAN, "%02d", c.get(Calendar.DAY_OF_MONTH))
            resources.getString(R.string.select_date_view_ymd_string, year, month, day)
        }
    }


    // 他のfregmentやactivityがリジュームになった際に消える。
    override fun onPause() {
        // Any pause counts as a cancel, including another screen coming to the front. The
        // double-tap guard is reset, cancelCallback runs and the dialog is dismissed.
        super.onPause()
        isCompBtnClicked = false
        cancelCallback?.invoke()
        dismiss()
    }

    /**
     * Shared by the title, print name and print age fields, and by the month field for the en
     * template. Each edit re-evaluates whether the complete button is enabled.
     */
    private val textWathcer = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            setIsEnabledCreateButton()
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    private fun complete() {
        // The tap is tracked before the guard, so every tap is counted. Only the first tap applies
        // the form and calls back, and this method does not dismiss the dialog itself.
        track("add")

        if (isCompBtnClicked) {
            return
        }

        isCompBtnClicked = true

        applyData()

        // 入力情報を渡す
        val model = growsnapModel
        // If the model is null, the caller gets cancelCallback instead of completeCallback.
        if (model != null) {
            completeCallback?.invoke(model)
        } else {
            cancelCallback?.invoke()
        }
    }

    /**
     * Copies each form field into the model one by one, then rebuilds the list of selected tag
     * ids.
     */
    private fun applyData() {
        growsnapModel?.apply {
            requireView().findViewById<View>(R.id.informationInputForm).let { form ->
                title = (form.findViewById<EllipsisEditTextView>(R.id.growsnapInputTitle)).text
            }
        }
        growsnapModel?.apply {
            requireView().findViewById<View>(R.id.informationInputForm).let { form ->
                event_date = (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom)).selectedValueDateString
            }
        }
        // With the check box cleared, the end date is taken from the start selector, so a
        // single-day event stores the same string in both fields.
        growsnapModel?.apply {
            requireView().findViewById<View>(R.id.informationInputForm).let { form ->
                end_date = if ((form.findViewById<CheckBox>(R.id.growsnapInputDateCheck)).isChecked) {
                    (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo)).selectedValueDateString
                } else {
                    (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom)).selectedValueDateString
                }
            }
        }
        growsnapModel?.apply {
            requireView().findViewById<View>(R.id.informationInputForm).let { form ->
                place = form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPlace).text
            }
        }
        growsnapModel?.apply {
            requireView().findViewById<View>(R.id.informationInputForm).let { form ->
                print_name = (form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintName)).text
            }
        }
        growsnapModel?.apply {
            requireView().findViewById<View>(R.id.informationInputForm).let { form ->
                print_age = (form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAge)).text
            }
        }
        // Copied whatever the value of isEnTemplate. setPrintAge fills this field only for the en
        // template.
        growsnapModel?.apply {
            requireView().findViewById<View>(R.id.informationInputForm).let { form ->
                print_age_month = (form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAgeMonth)).text
            }
        }
        // The selection is rebuilt from scratch. Child rows are read first and tag rows after
        // them, each from its data, which the row's check box keeps up to date, so rows that are
        // scrolled out of view keep their selection.
        growsnapModel?.account_tag_id = arrayListOf()
        // For each selected child, height, weight and weight_unit each get a null entry under its
        // id if they have none yet; existing values stay. A map that is itself null is left null.
        for (value in bindFamilyDataList) {
            if (value.selected) {
                growsnapModel?.account_tag_id?.add(value.accountTagId)

                growsnapModel?.height?.let {
                    if (!it.containsKey(value.accountTagId)) {
                        it[value.accountTagId] = null
                    }
                }

                growsnapModel?.weight?.let {
                    if (!it.containsKey(value.accountTagId)) {
                        it[value.accountTagId] = null
                    }
                }

                growsnapModel?.weight_unit?.let {
                    if (!it.containsKey(value.accountTagId)) {
                        it[value.accountTagId] = null
                    }
                }

            } else {
                // For an unselected child, its entries are removed from all three maps, so values
                // stored for that child are dropped. Because the list was just emptied, this
                // remove only affects ids added earlier in the same pass.
                growsnapModel?.account_tag_id?.remove(value.accountTagId)
                growsnapModel?.height?.remove(value.accountTagId)
                growsnapModel?.weight?.remove(value.accountTagId)
                growsnapModel?.weight_unit?.remove(value.accountTagId)
            }
        }

        // Tag rows change only the id list; they get no height or weight entries.
        for (value in bindTagDataList) {
            if (value.selected) {
                growsnapModel?.account_tag_id?.add(value.accountTagId)
            } else {
                growsnapModel?.account_tag_id?.remove(value.accountTagId)
            }
        }
    }

    /**
     * Loads the child tags for the current user's account list through the tag DAO and binds them
     * to the child RecyclerView.
     */
    private fun initialiizeChildListView() {

        // 子どもタグの取得
        val dao = appComponent()?.tagDao()
        val familyDataList = dao?.selectChildren(GrowsnapApplication.instance.user.accountListId)
        when {
            // A null DAO, a null result and an empty list all land here. The children list and the
            // print name and age fields are hidden, and bindFamilyDataList stays empty, so
            // applyData's child loop does nothing. The place is still written before returning.
            familyDataList.isNullOrEmpty() -> {
                requireView().findViewById<View>(R.id.informationInputForm).let { form ->
                    form.findViewById<TextView>(R.id.growsnapInputChildrenLabel).visibility = View.GONE
                    form.findViewById<RecyclerView>(R.id.growsnapInputChildListView).visibility = View.GONE
                    form.findViewById<TextView>(R.id.growsnapInputPrintNameLabel).visibility = View.GONE
                    form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintName).visibility = View.GONE
                    form.findViewById<TextView>(R.id.growsnapInputPrintAgeLabel).visibility = View.GONE
                    form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAge).visibility = View.GONE
                    form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAgeMonth).visibility = View.GONE
                }
                setPrintPlace(growsnapModel?.place)

                return
            }
        }

        // The month field is made visible only for the en template; setPrintAge hides it
        // otherwise.
        if(isEnTemplate) {
            requireView().findViewById<View>(R.id.informationInputForm).let { form ->
                form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAgeMonth).visibility = View.VISIBLE
            }
        }

        // The !! holds because the null-or-empty case returned above. A child starts selected when
        // its id is already in the model's account_tag_id.
        val selectedIdList = familyDataList!!.filter { value -> growsnapModel?.account_tag_id?.contains(value.accountTagId) ?: false }.map { value -> value.accountTagId }
        for (familyData in familyDataList) {
            bindFamilyDataList.add(BindTagData(familyData).apply { selected = selectedIdList.contains(familyData.accountTagId) })
        }
        // Requires the fragment to be attached, because context!! throws otherwise.
        val familyListAdapter = FamilyListAdapter(context!!, bindFamilyDataList)
        requireView().findViewById<View>(R.id.informationInputForm).let { form ->
            form.findViewById<RecyclerView>(R.id.growsnapInputChildListView).adapter = familyListAdapter
            form.findViewById<RecyclerView>(R.id.growsnapInputChildListView).addItemDecoration(FamilyMarginDecoration())
        }

        // 記録場所の反映
        setPrintPlace(growsnapModel?.place)
    }

    /**
     * Runs after the start date text changes. Both calendars are re-read first, because
     * checkEventDate works on the fields rather than on the views.
     */
    private val dateFromWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            requireView().findViewById<View>(R.id.informationInputForm).let { form ->
                eventDateFrom = (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom)).selectedValueCalendar
                eventDateTo = (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo)).selectedValueCalendar
            }
            // eventDateFrom の変更に対しては eventDateTo を変更する。
            if (swapMode == 0) {
                // Passing 1 marks the start date as the side that changed; checkEventDate stores
                // it in swapMode during a swap.
                checkEventDate(1)
            }
            // Each date change also re-evaluates the complete button.
            setIsEnabledCreateButton()
        }
    }

    /**
     * Mirror of dateFromWatcher for the end date selector, passing 2 instead of 1.
     */
    private val dateToWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            requireView().findViewById<View>(R.id.informationInputForm).let { form ->
                eventDateTo = (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo)).selectedValueCalendar
                eventDateFrom = (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom)).selectedValueCalendar
            }
            if (swapMode == 0) {
                checkEventDate(2)
            }

            setIsEnabledCreateButton()
        }
    }


    /**
     * Writes any stored start and end dates into their selectors and sets each label through
     * formatYYYYMMDD. A missing date leaves that selector unchanged.
     */
    private fun setEventDate() {
        when {
            growsnapModel?.event_date != null -> {
                requireView().findViewById<View>(R.id.informationInputForm).let { form ->
                    (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom)).setSelectedValueDateString(growsnapModel?.event_date)
                    (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom)).dateFullViewText = formatYYYYMMDD(
                        (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom)).selectedValueCalendar
                    )
                }
            }
        }
        when {
            growsnapModel?.end_date != null -> {
                requireView().findViewById<View>(R.id.informationInputForm).let { form ->
                    (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo)).setSelectedValueDateString(growsnapModel?.end_date)
                    (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo)).dateFullViewText = formatYYYYMMDD(
                        (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo)).selectedValueCalendar
                    )
                }
            }
        }

        // The watchers are registered after the initial values are written. The check box is set
        // when the two labels differ, so equal dates show as a single-day entry with the end area
        // hidden.
        requireView().findViewById<View>(R.id.informationInputForm).let { form ->
            (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom)).setDateFullViewWatcher(dateFromWatcher)
            (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo)).setDateFullViewWatcher(dateToWatcher)
            (form.findViewById<CheckBox>(R.id.growsnapInputDateCheck)).isChecked = (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom)).dateFullViewText != (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo)).dateFullViewText
        }
    }

    /**
     * Keeps the end date consistent with the start date. Inside this method, x serves only as the
     * non-zero marker stored in swapMode.
     */
    private fun checkEventDate(x: Int) {
        requireView().findViewById<View>(R.id.informationInputForm).let { form ->
            if (!(form.findViewById<CheckBox>(R.id.growsnapInputDateCheck)).isChecked) {
                // With the check box cleared, the end date mirrors the start. eventDateTo is
                // pointed at the same Calendar object as eventDateFrom, and the To label is
                // rewritten from it. swapMode is non-zero during the write, so the watchers skip
                // their own check.
                swapMode = 1
                eventDateTo = eventDateFrom
                (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo)).dateFullViewText = (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo)).dateFullViewFormatter.format(eventDateTo?.time)
                swapMode = 0
                return
            }
            // checkは入ってる

            // 反転する？
            if (eventDateFrom!!.after(eventDateTo!!)) {

                // Reached only when the start is later than the end. For example, if the start is
                // three days after the end, the two calendars are exchanged, the earlier date
                // becomes the start, and both labels are rewritten with their selectors'
                // formatters. Equal dates are not swapped, because after() returns false for them.
                swapMode = x

                // 反転する
                val tmp = eventDateTo
                eventDateTo = eventDateFrom
                eventDateFrom = tmp

                // View書き換え
                val sf =
                    (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom)).dateFullViewFormatter.format(
                        eventDateFrom?.time
                    )

                val sr =
                    (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo)).dateFullViewFormatter.format(
                        eventDateTo?.time
                    )
                (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom)).dateFullViewText = sf
                (form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo)).dateFullViewText = sr
                swapMode = 0
            }
        }
    }

    /**
     * Falls back to an empty string when the model has no print name.
     */
    private fun setPrintName() {
        requireView().findViewById<View>(R.id.informationInputForm).let { form ->
            form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintName).let { editText ->
                editText.setText((growsnapModel?.print_name ?: ""))
            }
        }
    }

    /**
     * For other templates the month field is hidden and left unfilled, and setupUI does not attach
     * a watcher to it.
     */
    private fun setPrintAge() {
        requireView().findViewById<View>(R.id.informationInputForm).let { form ->
            (form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAge)).let { editText ->
                editText.setText((growsnapModel?.print_age ?: ""))
            }
            // en かどうかで分岐
            if (isEnTemplate) {
                (form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAgeMonth)).let { editText ->
                    editText.setText((growsnapModel?.print_age_month ?: ""))
                }
            } else {
                form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPrintAgeMonth).visibility = View.GONE
            }
        }
    }

    /**
     * A null place leaves the place field's current text as it is.
     */
    private fun setPrintPlace(place: String?) {
        when {
            place != null -> {
                requireView().findViewById<View>(R.id.informationInputForm).let { form ->
                    form.findViewById<EllipsisEditTextView>(R.id.growsnapInputPlace).setText(place)
                }
            }
        }
    }


    /**
     * Returns without building anything when the context, the DAO or the tag list is null;
     * bindTagDataList then stays empty.
     */
    private fun setTagList(){
        val context = context ?: return

        val dao = appComponent()?.tagDao() ?: return
        val tagList = dao.selectWhereType(GrowsnapApplication.instance.user.accountListId,2) ?: return

        // A tag starts selected when its id is already in account_tag_id, the same rule as for
        // children.
        val tagIdList = tagList.filter { value -> growsnapModel?.account_tag_id?.contains(value.accountTagId) ?: false }.map { value -> value.accountTagId }
        for (tagData in tagList) {
            bindTagDataList.add(BindTagData(tagData).apply { selected = tagIdList.contains(tagData.accountTagId) })
        }
        val tagListAdapter = TagListAdapter(context, bindTagDataList)
        requireView().findViewById<View>(R.id.informationInputForm).let { form ->
            form.findViewById<RecyclerView>(R.id.growsnapSelectTagArea).run {
                adapter = tagListAdapter
                setHasFixedSize(true)
                // A horizontal grid with span 2 lays items out in two rows that scroll sideways.
                layoutManager = GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false)
                addItemDecoration(FamilyMarginDecoration())
            }

            // For an empty list the adapter is still attached, but the label and the list are
            // hidden.
            if (tagList.isEmpty()) {
                form.findViewById<TextView>(R.id.growsnapSelectTagLabel).visibility = View.GONE
                form.findViewById<RecyclerView>(R.id.growsnapSelectTagArea).visibility = View.GONE
            }
        }
    }

    // 追加ボタンの有効無効の設定
    private fun setIsEnabledCreateButton() =
            requireView().findViewById<View>(R.id.informationInputForm).let { form ->
                (!TextUtils.isEmpty((form.findViewById<EllipsisEditTextView>(R.id.growsnapInputTitle)).text)
                && !TextUtils.isEmpty((form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorFrom)).dateFullViewText)
                && !TextUtils.isEmpty((form.findViewById<DateSelectorView>(R.id.growsnapInputDateSelectorTo)).dateFullViewText))
            }.let { enabled ->
                requireView().findViewById<View>(R.id.informationInputToolbar).let { toolbar ->
                    toolbar.findViewById<TextView>(R.id.toolbarRightText).isEnabled = enabled
                    // The button is enabled only when the title and both date labels are
                    // non-empty. Its text turns colorMenu when enabled and colorDarkGrey when
                    // disabled.
                    toolbar.findViewById<TextView>(R.id.toolbarRightText).setTextColor(
                            context?.let {
                                // Falls back to Color.GRAY when the fragment has no context.
                                ContextCompat.getColor(it, if (enabled) R.color.colorMenu else R.color.colorDarkGrey)
                            } ?: Color.GRAY
                    )
                }
            }
}
