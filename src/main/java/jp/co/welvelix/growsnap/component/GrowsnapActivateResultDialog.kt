/*
 * Shows the outcome of a ticket activation held in an AliceActivateModel, switching one layout
 * between a success panel and a failure panel. onCreate sizes the window, inflates the layout,
 * wires the close icon and opens a RealmWrapper. onStart picks the panel from
 * result.registerAliceTicketFlg and, for a successful activation not opened from mypage, writes
 * the new expiry into the in-memory user and into Realm. onStop closes that database, so all Realm
 * reads and writes here happen between onCreate and onStop. The show overload stores two
 * callbacks: callback runs when a dialog with a registered ticket is left, and activateCallback
 * receives a screen name used for navigation.
 */
package jp.co.welvelix.growsnap.component

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.AliceActivateModel
import jp.co.welvelix.growsnap.common.DataManager
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.RealmWrapper
import jp.co.welvelix.growsnap.db.model.GrowsnapListData
import jp.co.welvelix.growsnap.db.model.UserData

class GrowsnapActivateResultDialog(
    context: Context,
    private val aliceActivateModel: AliceActivateModel,
    private val fromMypage: Boolean = false
) :
    Dialog(context) {

    /**
     * Null unless the two-argument show was used; every success-panel button calls it after
     * dismiss, while the close icon and back press call it only when the ticket was registered.
     */
    var callback: (() -> Unit) ?= null
    /**
     * Receives "OrderFragment" or "ThemeFragment" from the success buttons; it is always called
     * after callback, never before.
     */
    var activateCallback: ((String) -> Unit) ?= null

    /**
     * Parses result.expireDate, which must match this exact pattern; any other shape throws
     * ParseException, which the expiry line swallows.
     */
    private val sdFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN)
    /**
     * Opened in onCreate and closed in onStop; the two !! uses below rely on onStart running in
     * between.
     */
    private var db: RealmWrapper? = null

    //--------------------------------------------------------------------------------------------//


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestFeature has to come before setContentView below, which is why the window is set
        // up first.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        // A transparent background lets the layout's own shapes define the dialog's visible edges.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The window takes the visible frame's width and the frame's bottom minus the status bar
        // height; e.g. a frame bottom of 2340 px with a 63 px status bar gives a 2277 px tall
        // dialog.
        val layoutParams  = window!!.attributes
        val rect = Rect()
        window?.decorView?.getWindowVisibleDisplayFrame(rect)
        val resourceId = context.resources.getIdentifier("status_bar_height","dimen","android")
        val statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
        layoutParams.width = rect.right - rect.left
        layoutParams.height = rect.bottom - statusBarHeight

        // Reassigning attributes is what applies the new width and height to the window.
        window!!.attributes = layoutParams
        window?.attributes?.windowAnimations = R.style.ActivateDialogTransition

        setContentView(R.layout.dialog_growsnap_activate_result)

        // The close icon dismisses in both states, but only a registered ticket triggers callback.
        findViewById<ImageView>(R.id.growsnapActivateResultClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
                if (aliceActivateModel.result != null &&
                    aliceActivateModel.result!!.registerAliceTicketFlg) {
                    callback?.invoke()
                }
            }
        })

        db = DataManager.getDataBase(this.context)
    }


    override fun onStart() {
        // A null result counts as failure, since the flag falls back to false.
        super.onStart()
        //Inflateした後に実行される
        setContentVisibility(aliceActivateModel.result?.registerAliceTicketFlg ?: false,
            aliceActivateModel.message)

        // Only a fresh activation writes the expiry; when opened from mypage nothing is saved and
        // the success title uses the finished text instead.
        if (!fromMypage &&
            aliceActivateModel.result != null &&
            aliceActivateModel.result!!.registerAliceTicketFlg) {
            setActivateResultData()
        }

    }


    /**
     * Stores both callbacks before super.show(), so they are already set when onStart builds the
     * buttons.
     */
    fun show(
        callback: (() -> Unit),
        activateCallback: ((String) -> Unit)
    ) {
        this.callback = callback
        this.activateCallback = activateCallback
        super.show()
    }


    override fun onStop() {
        // The database is closed before super.onStop, after onStart's writes and count query have
        // finished.
        db?.close()

        super.onStop()
    }


    /**
     * Shows exactly one panel and hides the other. On failure, a message equal to "ym_satuei
     * before app start day" selects the shooting-date texts; null or any other message selects the
     * generic failure texts.
     */
    private fun setContentVisibility(checkFlag: Boolean, message: String ?= null) {

        if (checkFlag) {
            //アクティベートが有効な状態
            setSuccessDialogVisibility(true)
            setFailureDialogVisibility(false)
        }else {
            //アクティベートが無効な状態
            setSuccessDialogVisibility(false)
            setFailureDialogVisibility(true)

            if (message != null && message == "ym_satuei before app start day") {
                //撮影日がアプリ開始日より前のためアクティベーションされなかった場合
                findViewById<TextView>(R.id.growsnapActivateFailureTitle).setText(context.getString(R.string.growsnap_activate_satuei_invalid_title))
                findViewById<TextView>(R.id.growsnapActivateFailureMessage).setText(context.getString(R.string.growsnap_activate_satuei_invalid_message))
            } else {
                findViewById<TextView>(R.id.growsnapActivateFailureTitle).setText(context.getString(R.string.growsnap_activate_failure_title))
                findViewById<TextView>(R.id.growsnapActivateFailureMessage).setText(context.getString(R.string.growsnap_activate_failure_message))
            }
        }
    }


    /**
     * Builds or hides the success panel; when shown, it also sets every button listener, so these
     * listeners exist only after a success.
     */
    private fun setSuccessDialogVisibility(visibleFlag: Boolean) {
        if (visibleFlag) {
            //Titleライン
            findViewById<TextView>(R.id.growsnapActivateResultTitle).apply {
                if (fromMypage) {
                    setText(context.getString(R.string.growsnap_activate_finished_title))
                }else {
                    setText(context.getString(R.string.growsnap_activate_success_title))
                }

                visibility = TextView.VISIBLE
            }


            //MessageDetailライン
            findViewById<LinkedTextView>(R.id.growsnapActivateResultMessage).apply {
                // Maps the link text to the key "ticket_detail"; the listener below reacts to that
                // value, not to the visible text.
                var url_link_data: MutableMap<String, String> = mutableMapOf()
                url_link_data.put(context.getString(R.string.growsnap_activate_success_link), "ticket_detail")
                setLinkedText(context.getString(R.string.growsnap_activate_success_message), url_link_data)

                onLinkedClickListener = object : LinkedTextView.OnLinkedTextClickListener {
                    override fun onClick(key: String, link: String) {
                        // Only "ticket_detail" opens the browser; any other link value is ignored.
                        when (link) {
                            "ticket_detail" -> {
                                var intent = Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.growsnap_activate_detail_url)))
                                context.startActivity(intent)
                            }
                        }
                    }

                }

                visibility = TextView.VISIBLE
            }

            //有効期限ライン
            findViewById<TextView>(R.id.growsnapActivateExpireDate).apply {
                // Clearing first means an expired or unparsable date leaves the line visible but
                // empty.
                setText("")

                // A null expireDate means no limit, shown as the label plus the infinite text.
                if (aliceActivateModel.result?.expireDate == null) {
                    //有効期限無限の場合
                    setText(context.getString(R.string.growsnap_activate_expire_date_label) +
                            context.getString(R.string.growsnap_activate_expire_date_infinite))
                } else {
                    try {
                        val expire_date: Date = sdFormat.parse(aliceActivateModel.result?.expireDate ?: null)
                        val today_date: Date = Date()

                        // Only a date that is today or later is printed; a past expiry keeps the
                        // blank text set above.
                        if (today_date <= expire_date) {
                            //有効期限内の場合
                            val expire_str_date = DateFormat.format("yyyy年MM月dd日", expire_date)
                            setText(context.getString(R.string.growsnap_activate_expire_date_label) + expire_str_date)
                        }
                    } catch (e: ParseException) {

                    }
                }

                visibility = TextView.VISIBLE
            }

            //WatchLP
            findViewById<Button>(R.id.growsnapActivateLpButton).apply {
                visibility = Button.VISIBLE
            }

            //グロスナップを注文する
            findViewById<Button>(R.id.growsnapActivateCreateButton).apply {
                visibility = Button.VISIBLE
            }

            //この映像から作成する
            findViewById<Button>(R.id.growsnapActivateMypageButton).apply {
                visibility = Button.VISIBLE
            }

            //申し込み中注文がある場合は
            //注文履歴を見るボタンを出す
            val countGsData = GrowsnapListData().countGsData(db!!, GrowsnapApplication.getInstance().user!!.accountListId)
            findViewById<Button>(R.id.growsnapActivateOrderButton).apply {
                if (countGsData > 0) {
                    visibility = Button.VISIBLE
                }else {
                    visibility = Button.GONE
                }
            }

            //ブラウザ起動ボタン(WatchLP)
            findViewById<Button>(R.id.growsnapActivateLpButton).setOnClickListener(object: View.OnClickListener {
                override fun onClick(p0: View?) {
                    var intent = Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.growsnap_activate_howto_url)))
                    context.startActivity(intent)
                }

            })

            //注文履歴画面へ遷移ボタン
            findViewById<Button>(R.id.growsnapActivateOrderButton).setOnClickListener(object: View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Dismisses first, then runs callback, then hands "OrderFragment" to
                    // activateCallback for navigation.
                    dismiss()
                    callback?.invoke()
                    activateCallback?.invoke("OrderFragment")
                }

            })

            //プロトオーダー画面へ遷移ボタン
            findViewById<Button>(R.id.growsnapActivateCreateButton).setOnClickListener(object: View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Same order as the history button, but the target is "ThemeFragment".
                    dismiss()
                    callback?.invoke()
                    activateCallback?.invoke("ThemeFragment")
                }

            })

            //マイページへ遷移ボタン
            findViewById<Button>(R.id.growsnapActivateMypageButton).setOnClickListener(object: View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Only callback runs here; no screen name is passed, so the caller stays where
                    // it is.
                    dismiss()
                    callback?.invoke()
                }

            })

        }else {
            //Titleライン
            findViewById<TextView>(R.id.growsnapActivateResultTitle).apply {
                // Hiding leaves the views in the layout; no listeners are attached in this branch.
                visibility = TextView.GONE
            }

            //MessageDetailライン
            findViewById<LinkedTextView>(R.id.growsnapActivateResultMessage).apply {
                visibility = View.GONE
            }

            //有効期限ライン
            findViewById<TextView>(R.id.growsnapActivateExpireDate).apply {
                visibility = TextView.GONE
            }

            //WatchLP
            findViewById<Button>(R.id.growsnapActivateLpButton).apply {
                visibility = Button.GONE
            }

            //注文履歴を見る
            findViewById<Button>(R.id.growsnapActivateOrderButton).apply {
                visibility = Button.GONE
            }

            //グロスナップを注文する
            findViewById<Button>(R.id.growsnapActivateCreateButton).apply {
                visibility = Button.GONE
            }

            //この映像から作成する
            findViewById<Button>(R.id.growsnapActivateMypageButton).apply {
                visibility = Button.GONE
            }

        }
    }


    /**
     * Builds or hides the failure panel; its button only dismisses and never calls either
     * callback.
     */
    private fun setFailureDialogVisibility(visibleFlag: Boolean) {
        if (visibleFlag) {
            //Titleライン
            findViewById<TextView>(R.id.growsnapActivateFailureTitle).apply {
                visibility = TextView.VISIBLE
            }

            //MessageDetailライン
            findViewById<TextView>(R.id.growsnapActivateFailureMessage).apply {
                visibility = TextView.VISIBLE
            }

            //CloseButton
            findViewById<Button>(R.id.growsnapActivateFailureButton).apply {
                visibility = Button.VISIBLE
            }


            // Failure texts are set by setContentVisibility after this panel is made visible.
            findViewById<Button>(R.id.growsnapActivateFailureButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }

            })
        }else {
            //Titleライン
            findViewById<TextView>(R.id.growsnapActivateFailureTitle).apply {
                visibility = TextView.GONE
            }

            //MessageDetailライン
            findViewById<TextView>(R.id.growsnapActivateFailureMessage).apply {
                visibility = TextView.GONE
            }

            //CloseButton
            findViewById<Button>(R.id.growsnapActivateFailureButton).apply {
                visibility = Button.GONE
            }

        }
    }


    /**
     * Writes to the in-memory user first, then passes those same fields to Realm, keyed by userId,
     * so both stores hold identical values. The activate flag is set to false here.
     */
    private fun setActivateResultData() {
        //活性化&有効期限情報更新
        //User2
        GrowsnapApplication.getInstance().user!!.ticket_expire_date = aliceActivateModel.result?.expireDate
        GrowsnapApplication.getInstance().user!!.ticket_activate_flg = false


        //Realm更新
        UserData.updateActivateResult(
            db!!,
            GrowsnapApplication.getInstance().user!!.userId,
            GrowsnapApplication.getInstance().user!!.ticket_expire_date,
            GrowsnapApplication.getInstance().user!!.ticket_activate_flg)

    }


    /**
     * Mirrors the close icon: callback only for a registered ticket, then the base class closes
     * the dialog.
     */
    override fun onBackPressed() {
        //Back Button等の端末タップ押下時

        if (aliceActivateModel.result != null &&
            aliceActivateModel.result!!.registerAliceTicketFlg) {
            callback?.invoke()
        }

        super.onBackPressed()
    }

}
