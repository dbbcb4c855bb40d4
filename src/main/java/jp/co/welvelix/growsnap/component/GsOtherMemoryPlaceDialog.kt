/*
 * Shows a full-screen dialog for editing the place text of a GrowsnapModelPartial. Callers pass
 * the callbacks to show(), and onCreate then sizes the window, loads the layout and wires the
 * header buttons. onStart copies the model's place into the edit field. Complete writes the field
 * back into the same model and passes it to the callback, but leaves the dialog open. The back key
 * and the left header button both run dismissCallback and then close.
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
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial

/**
 * 場所選択ダイアログ
 */
class GsOtherMemoryPlaceDialog(context: Context, var growsnapModel: GrowsnapModelPartial): Dialog(context) {

  /**
   * Gets the same model instance it was given, after Complete has written the edited place into
   * it; closing the dialog after Complete is up to the caller.
   */
  var callback: ((growsnapModel: GrowsnapModelPartial) -> Unit)? = null
  var dismissCallback: (() -> Unit)? = null

  /**
   * 画面初期化
   */
  private fun initView() {
    // ヘッダー設定
    findViewById<LinearLayout>(R.id.growsnapOptionPlaceToolbar).run {
      findViewById<TextView>(R.id.headerTitle).text = this@GsOtherMemoryPlaceDialog.context.resources.getString(R.string.growsnap_setting_edit_place_toolbar)
      findViewById<TextView>(R.id.headerLeftButton).text = this@GsOtherMemoryPlaceDialog.context.resources.getString(R.string.growsnap_setting_edit_toolbar_back)
      findViewById<LinearLayout>(R.id.helperHeaderLeft).run {
        setOnClickListener {
          // dismissCallback runs before dismiss(), the same order as in onBackPressed, so a cancel
          // is reported the same way by either route.
          dismissCallback?.invoke()
          dismiss()
        }
      }
      findViewById<TextView>(R.id.headerRightButton).run {
        text = this@GsOtherMemoryPlaceDialog.context.resources.getString(R.string.growsnap_setting_edit_toolbar_comp)
        setOnClickListener {
          onClickComplete()
          if (callback != null) {
            callback!!.invoke(growsnapModel)
          }
        }
      }
    }

    findViewById<EllipsisEditTextView>(R.id.growsnapOptionPlaceEdit).toTransparent()
  }

  /**
   * ダイアログを閉じたとき
   */
  override fun onBackPressed() {
    dismissCallback?.invoke()
    dismiss()
  }

  /**
   * ViewにEditValueをセットします。
   */
  private fun setViewValue() {
    // When place is null the field is left untouched, so it keeps whatever the layout or an
    // earlier showing put there.
    if(growsnapModel.place != null) {
      findViewById<EllipsisEditTextView>(R.id.growsnapOptionPlaceEdit).setText(growsnapModel.place!!)
    }
  }

  /**
   * 完了ボタンをクリックしたときの処理です。
   */
  private fun onClickComplete() {
    // Overwrites place on every Complete, including with empty text, so clearing the field clears
    // the place.
    growsnapModel.place = findViewById<EllipsisEditTextView>(R.id.growsnapOptionPlaceEdit).text
  }

  /**
   * ダイアログの表示
   */
  fun show(callback: (growsnapModel: GrowsnapModelPartial) -> Unit, dismissCallback: (() -> Unit)? = null) {
    this.callback = callback
    this.dismissCallback = dismissCallback
    // The callbacks are stored before super.show(), so they are set by the time onCreate, onStart
    // and any click handler can run.
    super.show()
  }

  override fun onStart() {
    super.onStart()
    setViewValue()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Android requires requestFeature to run before content is added, so it must stay ahead of
    // setContentView.
    window?.requestFeature(Window.FEATURE_NO_TITLE)
    window?.setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    val params = window!!.attributes

    // レイアウトサイズをスクリーンサイズに合わせる
    val rect = Rect()
    window?.decorView?.getWindowVisibleDisplayFrame(rect)
    val statusBarHeightId  = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    val statusBarHeight = context.resources.getDimensionPixelSize(statusBarHeightId)
    val screenW = rect.right - rect.left
    // The height is the bottom of the visible frame minus the status bar height; for example, a
    // bottom of 2400 px and a status bar of 72 px give 2328 px.
    val screenH = rect.bottom - statusBarHeight
    params.width = screenW
    params.height = screenH
    window!!.attributes = params
    // アニメーションを設定
    window?.attributes?.windowAnimations = R.style.GsMemoryDialogTheme

    setContentView(R.layout.activity_growsnap_option_place)
    initView()
  }
}
