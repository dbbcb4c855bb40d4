/*
 * Collects a store code, a contact code and a snap date, and submits them through
 * Api.activateAliceTicket. Text watchers on the two code fields and callbacks on the date selector
 * all feed setRegisterButtonEnabled, which decides whether the submit button is enabled. The
 * chosen date is kept in snapDateString. It is saved when the instance state is saved, restored in
 * onActivityCreated and redrawn by setSnapDateText on every resume. On submit a progress indicator
 * is shown, and the response, or an empty fallback model, is passed to a result dialog. The
 * outcome reaches callers through activateCallback and dismissCallback.
 */
package jp.co.welvelix.growsnap.component

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.ActivateAliceTicketRequestModel
import jp.co.welvelix.growsnap.api.model.AliceActivateModel
import jp.co.welvelix.growsnap.api.model.AliceTicketResultData
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GrowsnapActivateDialog : DialogFragment() {

    /**
     * Hyphen-separated date from the selector, read by setSnapDateText as year, month and day. An
     * empty string or null counts as no date when the button state is checked.
     */
    private var snapDateString: String? = null
    /**
     * Created on each tap of the submit button and kept so that the API callback can dismiss the
     * same instance.
     */
    private var progress: GlobalProgress? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ActivateDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Resize mode keeps the input fields visible above the soft keyboard.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return inflater.inflate(R.layout.dialog_growsnap_activate, container, false) ?: super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ヘッダツールバー
        val growsnapActivateToolbar = requireView().findViewById<View>(R.id.growsnapActivateToolbar)
        growsnapActivateToolbar.findViewById<TextView>(R.id.toolbarTitleText).text = resources.getString(R.string.growsnap_activate_title)
        growsnapActivateToolbar.findViewById<ImageButton>(R.id.toolbarBackImage).setOnClickListener { dismiss() }
        // ON登録ボタン
        requireView().findViewById<Button>(R.id.growsnapActivateButton)
            .setOnClickListener(activateBtnOnClickListener())

        // Clearing empties both the stored date and the selector text, so the button check sees no
        // date, and the arrow comes back in place of the clear control.
        requireView().findViewById<LinearLayout>(R.id.inputSnapDateClear).setOnClickListener {
            snapDateString = ""
            requireView().findViewById<DateSelectorView>(R.id.inputSnapDate).dateFullViewText = ""
            requireView().findViewById<LinearLayout>(R.id.inputSnapDateClear).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.inputSnapDateArrow).visibility = View.VISIBLE
        }
        setTextChangedListener()

        // The date is read back from selectedValueDateString, so snapDateString matches the
        // selector before the button state is recomputed.
        requireView().findViewById<DateSelectorView>(R.id.inputSnapDate).dateFullViewAfterChanged = {
            snapDateString = requireView().findViewById<DateSelectorView>(R.id.inputSnapDate).selectedValueDateString
            setRegisterButtonEnabled()
        }

        requireView().findViewById<DateSelectorView>(R.id.inputSnapDate).toTransparent()

        val imageView = view.findViewById<ImageView>(R.id.activateReceipt)
        Glide.with(this).load(resources.getString(R.string.growsnap_activate_receipt_url)).into(imageView)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back under the same key in onActivityCreated.
        outState.putString("snapDate", snapDateString)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Restored here, before onResume, so that setSnapDateText sees the saved date when the
        // view is rebuilt.
        savedInstanceState?.let { snapDateString = it.getString("snapDate") }
    }

    /**
     * Called from onStop on every stop, so callers get it when the dialog is dismissed and also
     * whenever the host leaves the foreground.
     */
    var dismissCallback: (() -> Unit)? = null
    override fun onResume() {
        super.onResume()
        // Redraws the date from snapDateString on each resume instead of relying on the selector's
        // own state.
        setSnapDateText()
    }

    override fun onStop() {
        super.onStop()
        dismissCallback?.invoke()
    }

    private fun setTextChangedListener() {
        // One watcher is shared by both code fields, and only onTextChanged acts, re-checking the
        // button.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(e: Editable?) {}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                setRegisterButtonEnabled()
            }
        }
        requireView().findViewById<EditText>(R.id.inputStoreCode).addTextChangedListener(watcher)
        requireView().findViewById<EditText>(R.id.inputContactCode).addTextChangedListener(watcher)
        requireView().findViewById<DateSelectorView>(R.id.inputSnapDate).setDateFullViewWatcher(object : TextWatcher {
            // When the selector's displayed text changes, the clear control replaces the arrow.
            override fun afterTextChanged(p0: Editable?) {
                requireView().findViewById<LinearLayout>(R.id.inputSnapDateClear).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.inputSnapDateArrow).visibility = View.GONE
                setRegisterButtonEnabled()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
    }

    private fun setSnapDateText() {
        // A value with two hyphens splits into three parts, which fill the year, month and day of
        // the format string.
        val textData = snapDateString?.split("-")
        if (textData != null && textData.size > 1) {
            val year = textData[0]
            val month = textData[1]
            val day = textData[2]
            requireView().findViewById<DateSelectorView>(R.id.inputSnapDate)
                .dateFullViewText = resources.getString(R.string.growsnap_activate_date_format, year, month, day)
            requireView().findViewById<LinearLayout>(R.id.inputSnapDateClear).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.inputSnapDateArrow).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.inputSnapDateClear).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.inputSnapDateArrow).visibility = View.VISIBLE
        }
    }

    private fun setRegisterButtonEnabled() {
        val storeCode = requireView().findViewById<EditText>(R.id.inputStoreCode).text
        val snapDate = snapDateString
        val contactCode = requireView().findViewById<EditText>(R.id.inputContactCode).text

        // The store code must be 1 to 4 characters and the contact code 1 to 5. For example, a
        // 5-character store code keeps the button disabled.
        val storeValid = !TextUtils.isEmpty(storeCode) && storeCode!!.length < 5
        val snapDateValid = !TextUtils.isEmpty(snapDate)
        val contactValid = !TextUtils.isEmpty(contactCode) && contactCode!!.length < 6

        requireView().findViewById<Button>(R.id.growsnapActivateButton).isEnabled =
            storeValid && snapDateValid && contactValid
    }

    private fun activateBtnOnClickListener(): View.OnClickListener = View.OnClickListener {
        // Nothing is sent if the fragment is no longer attached to a context.
        context?.let { context ->
            progress = GlobalProgress(context)
            progress?.show()
            val model = ActivateAliceTicketRequestModel().apply {
                accountListId = GrowsnapApplication.instance.user.accountListId
                hash = GrowsnapApplication.instance.hash
                cdTenpo = requireView().findViewById<EditText>(R.id.inputStoreCode).text.toString()
                noToiawase = requireView().findViewById<EditText>(R.id.inputContactCode).text.toString()
                // Hyphens are stripped, so the date is sent as digits only.
                ymSatuei = snapDateString?.replace("-", "")
            }
            Api.activateAliceTicket(model) {
                // The response may arrive after the dialog has paused; the progress is dismissed
                // either way while the dialog is still attached (its window goes with its activity).
                if (isAdded) progress?.let { if (it.showProgress) it.dismiss() }
                // A null response is replaced by an empty model so the result dialog always gets
                // one. The empty model's registerNotify is not true, so the notification refresh
                // is skipped.
                val model = it ?: AliceActivateModel().apply { result = AliceTicketResultData() }
                if (model.result?.registerNotify == true) {
                    // The safe call skips the refresh when there is no service.
                    GrowsnapApplication.instance.getGrowsnapService()?.setNotificationList()
                }
                // The result dialog is built on the main dispatcher and shown only while this
                // dialog is resumed. Its first callback dismisses this dialog, and its second
                // forwards a string to activateCallback.
                GlobalScope.launch(Dispatchers.Main) {
                    val loginResultDialog = GrowsnapActivateResultDialog(context, model)
                    if (isResumed) loginResultDialog.show({ dismiss() }, { createdModel -> activateCallback?.invoke(createdModel) })
                }
            }
        }

    }

    /**
     * Receives the string that the result dialog passes back after activation.
     */
    var activateCallback: ((String) -> Unit)? = null

    companion object {
        fun newInstance() = GrowsnapActivateDialog()
    }
}
