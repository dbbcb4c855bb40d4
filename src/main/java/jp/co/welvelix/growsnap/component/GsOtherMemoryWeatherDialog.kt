/*
 * Shows a full-screen dialog for choosing the weather of a GrowsnapModelPartial from a
 * NumberPicker. Each onStart rebuilds the choices: a "-" entry at index 0 meaning none, then every
 * WeatherData row read from the database. The picker is then positioned on the entry whose name
 * matches the model's weather. Complete stores the chosen name, or an empty string for index 0,
 * into the same model and passes it to the callback without closing the dialog. The back key and
 * the left header button run dismissCallback and close the dialog, as in the place dialog.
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
import android.widget.NumberPicker
import android.widget.TextView

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.common.DataManager
import jp.co.welvelix.growsnap.db.model.WeatherData

/**
 * 天気選択ダイアログ
 */
class GsOtherMemoryWeatherDialog(context: Context, var growsnapModel: GrowsnapModelPartial) : Dialog(context) {

  var callback: ((growsnapModel: GrowsnapModelPartial) -> Unit)? = null
  var dismissCallback: (() -> Unit)? = null
  /**
   * Picker values index straight into this list, so its order must match the displayed labels,
   * with the placeholder at 0.
   */
  private var weatherList = mutableListOf<WeatherData>()

  /**
   * 画面初期化
   */
  private fun initView() {
    // ヘッダー設定
    findViewById<LinearLayout>(R.id.growsnapOptionWeatherToolbar).run {
      findViewById<TextView>(R.id.headerTitle).text = this@GsOtherMemoryWeatherDialog.context.resources.getString(R.string.growsnap_setting_edit_weather_toolbar)
      findViewById<TextView>(R.id.headerLeftButton).text = this@GsOtherMemoryWeatherDialog.context.resources.getString(R.string.growsnap_setting_edit_toolbar_back)
      findViewById<LinearLayout>(R.id.helperHeaderLeft).run {
        setOnClickListener {
          dismissCallback?.invoke()
          dismiss()
        }
      }
      findViewById<TextView>(R.id.headerRightButton).run {
        text = this@GsOtherMemoryWeatherDialog.context.resources.getString(R.string.growsnap_setting_edit_toolbar_comp)
        setOnClickListener {
          onClickComplete()
          if (callback != null) {
            callback!!.invoke(growsnapModel)
          }
        }
      }
    }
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
    setupWeatherPicker()
  }

  /**
   * 完了ボタンをクリックしたときの処理です。
   */
  private fun onClickComplete() {
    // An empty string records that no weather is chosen, and setupWeatherPicker treats it the same
    // way when reopening.
    growsnapModel.weather = getSelectingWeatherName() ?: ""
  }

  /**
   * 天気ピッカーで選択している天気の名称を取得します。
   */
  private fun getSelectingWeatherName(): String? {
    var weather: String? = ""
    val index = findViewById<NumberPicker>(R.id.growsnapOptionWeatherPicker).value
    // Value 0 is the "-" placeholder, so it yields an empty string instead of the "-" name. For
    // example, value 2 returns the name of the second database row.
    if(index > 0){
      weatherList[index].let {
        weather = it.name
      }
    }
    return weather
  }

  /**
   * 天気選択ピッカーのセットアップ
   */
  private fun setupWeatherPicker() {
    val dataBase = DataManager.getDataBase(context)
    try {
      // 未選択用の項目を追加
      WeatherData().run {
        name = "-"
        // The list is cleared before the placeholder is added, because onStart runs each time the
        // dialog is shown and would otherwise append duplicate rows.
        weatherList.clear()
        weatherList.add(this)
      }
      // 登録されている天気を取得
      weatherList.addAll(WeatherData().selectAll(dataBase))
      findViewById<NumberPicker>(R.id.growsnapOptionWeatherPicker).minValue = 0
      // The old labels are cleared before the range changes, so the picker never holds labels from
      // an earlier, possibly different-sized list while maxValue is being reset.
      findViewById<NumberPicker>(R.id.growsnapOptionWeatherPicker).displayedValues = null
      findViewById<NumberPicker>(R.id.growsnapOptionWeatherPicker).maxValue = weatherList.size - 1
      // 編集中の天気情報がある場合
      val weather = growsnapModel.weather
      // With an empty weather, or a name that no entry matches, the picker value is left where it
      // was.
      if (weather != "") {
        // モデルの天気からindexを割り出す
        weatherList.firstOrNull {
          it.name == weather
        }?.let {
          // indexOf finds the first equal element, which is the same one firstOrNull just
          // returned, so the index and the list stay consistent.
          val index = weatherList.indexOf(it)
          findViewById<NumberPicker>(R.id.growsnapOptionWeatherPicker).value = index
        }
      }
      // 天気リストから名前の部分のみを抽出
      val stringWeatherList = mutableListOf<String>()
      // Entries with a null name add no label.
      weatherList.forEach {
        it.name?.let {
          stringWeatherList.add(it)
        }
      }
      // pickerに選択肢を設定
      findViewById<NumberPicker>(R.id.growsnapOptionWeatherPicker).displayedValues = stringWeatherList.toTypedArray()
    } finally {
      // The database opened for the list is closed even if reading or setting up the picker
      // throws.
      dataBase.close()
    }
  }

  /**
   * ダイアログの表示
   */
  fun show(callback: (growsnapModel: GrowsnapModelPartial) -> Unit, dismissCallback: (() -> Unit)? = null) {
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
    window?.requestFeature(Window.FEATURE_NO_TITLE)
    window?.setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    val params = window!!.attributes

    // レイアウトサイズをスクリーンサイズに合わせる
    val rect = Rect()
    window?.decorView?.getWindowVisibleDisplayFrame(rect)
    val statusBarHeight_id  = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    val statusBarHeight = context.resources.getDimensionPixelSize(statusBarHeight_id)
    val screenW = rect.right - rect.left
    // Same sizing as the place dialog: the full visible width, and the height from the frame
    // bottom minus the status bar.
    val screenH = rect.bottom - statusBarHeight
    params.width = screenW
    params.height = screenH
    window!!.attributes = params
    // アニメーションを設定
    window?.attributes?.windowAnimations = R.style.GsMemoryDialogTheme

    setContentView(R.layout.activity_growsnap_option_weather)
    initView()
  }
}
