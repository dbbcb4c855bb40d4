/*
 * Shows the progress of a print-order upload driven by a presenter through the contract's View
 * methods, and lets the user go on to the next step once the upload finishes. The presenter sets
 * the file count, pushes progress counts and time ticks, and enables the next button. The hosting
 * Activity is the listener for that button. The file count and the start time are saved across
 * recreation so progress and elapsed time survive a configuration change.
 */
package jp.co.welvelix.growsnap.photoprint

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.util.Calendar
import java.util.Date
import jp.co.welvelix.growsnap.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * プリント申込アップロード画面
 * @see PhotoPrintUploadContract
 */
class PhotoPrintUploadFragment : Fragment(), PhotoPrintUploadContract.View {
    /** このフラグメントの親となるActivityのリスナー */
    private var fragmentListener: PhotoPrintUploadFragmentListener? = null

    /** Presenter */
    private lateinit var presenter: PhotoPrintUploadContract.Presenter
    /** プログレスバー */
    private lateinit var uploadProgressBar: ProgressBar
    /** アップロード状況表示用テキスト */
    private lateinit var uploadProgressTxt: TextView
    /** 残り時間表示用テキスト */
    private lateinit var uploadProgressTimeText: TextView
    /** 次へボタン */
    private lateinit var uploadNextButton: Button

    /**
     * Elapsed milliseconds since baseDate, as of the latest refreshTime call.
     */
    private var oldTime = 0L

    /** 比較開始時間 */
    private var baseDate: Calendar? = null
    /**
     * Start time restored from saved state. 0 means nothing was saved, so timing starts from the
     * moment the view is created.
     */
    private var baseDateTime = 0L

    /** アップロードファイル数 */
    private var maxCount = 0

    companion object {
        fun newInstance() = PhotoPrintUploadFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            maxCount = savedInstanceState.getInt("ProgressMax")
            baseDateTime = savedInstanceState.getLong("baseDateTime")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_photoprint_upload, container, false)
        uploadProgressBar = view.findViewById(R.id.uploadProgressBar)
        uploadProgressTxt = view.findViewById(R.id.uploadProgressTxt)
        uploadProgressTimeText = view.findViewById(R.id.uploadProgressTimeText)

        uploadNextButton = view.findViewById(R.id.uploadNextButton)
        // Disabling the button until the Activity invokes the callback blocks repeated taps while
        // onNext is still running.
        uploadNextButton.setOnClickListener { v ->
            v.isEnabled = false
            fragmentListener?.onNext { v.isEnabled = true }
        }

        // Applies a count that onCreate restored, or one setMaxCount stored before the view
        // existed.
        uploadProgressBar.max = maxCount

        baseDate = Calendar.getInstance().apply {
            if (baseDateTime != 0L) timeInMillis = baseDateTime
        }

        uploadProgressTxt.text = getString(R.string.upload_sending)
        uploadProgressTimeText.text = ""
        return view
    }

    override fun onResume() {
        super.onResume()
        // setPresenter must have been called before this point, or the lateinit presenter throws.
        presenter.start()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("ProgressMax", uploadProgressBar.max)
        // baseDate is assigned in onCreateView or setMaxCount, so the view must have been created
        // before state is saved.
        outState.putLong("baseDateTime", baseDate!!.time.time)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PhotoPrintUploadFragmentListener) {
            fragmentListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        fragmentListener = null
    }

    override fun isAttach(): Boolean {
        // True only while the host Activity implements the listener and is attached.
        return fragmentListener != null
    }

    override fun setPresenter(presenter: PhotoPrintUploadContract.Presenter) {
        this.presenter = presenter
    }

    /** Presenterから最大件数を取得する */
    override fun getMaxCount(): Int {
        // Reads the progress bar, so it needs the view to have been created.
        return uploadProgressBar.max
    }

    /** Presenterから最大件数をセットする */
    override fun setMaxCount(maxCount: Int) {
        // A new count restarts elapsed-time measurement from now.
        baseDate = Calendar.getInstance()
        this.maxCount = maxCount
        // Viewの生成が終わっていないときがあるためチェックする
        if (::uploadProgressBar.isInitialized)
            uploadProgressBar.max = this.maxCount
    }

    /** Presenterからカウントの変化によるView更新を行う */
    override fun refreshCount(currentCount: Int) {
        uploadProgressBar.progress = currentCount
    }

    /** Presenterから時間の変化によるView更新を行う */
    override fun refreshTime() {
        val timeObj = Calendar.getInstance().apply {
            // Subtracts the start time from now, giving elapsed milliseconds; for example, a start
            // at 10:00:00 and a call at 10:00:05 give 5000.
            time = Date(time.time-baseDate!!.time.time)
        }
        oldTime = timeObj.time.time
    }

    override fun setVisibilityResendButton(b: Boolean) {}

    override fun setEnableNextButton(b: Boolean) {
        // Posts the change to the main thread, so the presenter can call this from any thread.
        GlobalScope.launch(Dispatchers.Main) {
            uploadNextButton.isEnabled = b
            if (b) uploadProgressTxt.text = getString(R.string.upload_completed)
        }
    }

    /**
     * このフラグメントを表示するActivityのリスナーインターフェース
     */
    interface PhotoPrintUploadFragmentListener {
        /** 次へボタン押下時に呼ばれる @note デバウンス処理のためActivity側の処理が終わったら必ずcallbackを呼ぶこと */
        fun onNext(callback: (() -> Unit)? = null)
    }

}
