/*
 * Shows the account's children in a list with one extra footer row, and sends taps on to the child
 * edit screen or onward in the app. onCreate sets the toolbar title. onShow then fetches the
 * children on a Main-dispatcher coroutine, reads the isInitMode extra and builds the adapter. It
 * also switches the toolbar between first-run mode (no back button, a start button) and normal
 * mode (back button only). The adapter gets the mode and a callback, and taps on a row's edit
 * button come back through that callback to forwardActivity.
 */
package jp.co.welvelix.growsnap

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.appsflyer.AppsFlyerLib

import java.text.SimpleDateFormat
import java.util.Random

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.component.RoundRectImageView
import jp.co.welvelix.growsnap.db.model.ChildData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ChildSettingActivity : BaseActivity() {
    /**
     * Set in onShow from the intent extra "isInitMode", which defaults to false when the extra is
     * absent; setupRecyclerView, addChild and the adapter's analytics all branch on it.
     */
    private var isInitMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_child_setting)

        //タイトル
        val toolbar: View = findViewById(R.id.childSettingToolbar)
        toolbar.findViewById<TextView>(R.id.toolbarTitleText).text = resources.getString(R.string.child_setting_title)
    }

    /**
     * Progress stays visible while Api.getChildList suspends; everything after it runs on the main
     * thread once the list arrives.
     */
    override fun onShow() {
        showGlobalProgress(true)

        GlobalScope.launch(Dispatchers.Main) {
            //RecyclerView
            val list: MutableList<ChildData> =
                    Api.getChildList(db!!, activeUserData!!.accountListId)

            showGlobalProgress(false)
            // Must be assigned before setupRecyclerView, because the adapter receives its own copy
            // of the Boolean when it is constructed.
            isInitMode = intent.getBooleanExtra("isInitMode", false)

            setupRecyclerView(ArrayList((list)))
            if (isInitMode) {
                findViewById<View>(R.id.childSettingToolbar).findViewById<ImageButton>(R.id.toolbarBackImage).setVisibility(View.GONE)//戻るボタン
                findViewById<Button>(R.id.childSettingStartGrowsnapButton).visibility = View.VISIBLE //はじめる
                // In first-run mode the back text is blanked and no back listener is attached, so
                // the toolbar offers no way back.
                findViewById<View>(R.id.childSettingToolbar).findViewById<TextView>(R.id.toolbarBackText).text = ""
                // Starting is only allowed once at least one child exists; with an empty list the
                // button is disabled and the list shows just the footer row.
                findViewById<Button>(R.id.childSettingStartGrowsnapButton).isEnabled = list.isNotEmpty()
            } else {
                findViewById<View>(R.id.childSettingToolbar).findViewById<ImageButton>(R.id.toolbarBackImage).setVisibility(View.VISIBLE)//戻るボタン
                findViewById<Button>(R.id.childSettingStartGrowsnapButton).visibility = View.GONE //はじめる
                findViewById<View>(R.id.childSettingToolbar).findViewById<TextView>(R.id.toolbarBackText).text = resources.getString(R.string.child_setting_back)
                // The back-area listener is only installed in normal mode.
                findViewById<View>(R.id.childSettingToolbar).findViewById<LinearLayout>(R.id.toolbarBackArea).setOnClickListener {
                    backActivity()
                }
            }
        }
    }

    //RecyclerView
    private fun setupRecyclerView(dataList: ArrayList<ChildData>) {
        // Inside apply, this is the RecyclerView, so the activity has to be named explicitly as
        // this@ChildSettingActivity.
        findViewById<RecyclerView>(R.id.childSettingRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@ChildSettingActivity)
            setHasFixedSize(true)
            // The callback gets the tapped child's accountChildrenId; in first-run mode
            // isInitMode=true is also passed on to ChildEditActivity.
            adapter = ChildListRecyclerViewAdapter(this@ChildSettingActivity, isInitMode, dataList) {
                if (isInitMode) { //初回
                    forwardActivity(ChildEditActivity::class.java, extra = hashMapOf("accountChildrenId" to it, "isInitMode" to true))
                } else { //通常
                    forwardActivity(ChildEditActivity::class.java, extra = hashMapOf("accountChildrenId" to it))
                }
            }
            //区切り線
            if (itemDecorationCount == 0) addItemDecoration(DividerItemDecoration(context, LinearLayoutManager(this@ChildSettingActivity).orientation))
        }
    }

    //ここで一度Viewの参照を保持してしまう
    class ChildListRecyclerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var childRecyclerRowItem: LinearLayout
        var childRecyclerRowFooter: LinearLayout
        var name: TextView
        var birthday: TextView
        var gender: TextView
        var childRecyclerRowImage: RoundRectImageView
        var editButton: TextView
        init {
            //最後だけfooter
            childRecyclerRowItem = view.findViewById(R.id.childRecyclerRowItem)
            childRecyclerRowFooter = view.findViewById(R.id.childRecyclerRowFooter)

            // item() needs both layouts, so it is called only after they are looked up; every new
            // holder starts out as a normal row.
            item()
            name = view.findViewById(R.id.childRecyclerRowName)
            birthday = view.findViewById(R.id.childRecyclerRowBirthday)
            gender = view.findViewById(R.id.childRecyclerRowGender)
            childRecyclerRowImage = view.findViewById(R.id.childRecyclerRowImage)
            editButton = view.findViewById(R.id.childRecyclerRowEditButton)
        }

        /**
         * Hides the child row and shows the footer layout of the same inflated view.
         */
        fun footer() {
            childRecyclerRowItem.visibility = View.GONE
            childRecyclerRowFooter.visibility = View.VISIBLE
        }

        fun item() {
            childRecyclerRowItem.visibility = View.VISIBLE
            childRecyclerRowFooter.visibility = View.GONE
        }
    }

    /**
     * Holds a fixed list and reports one row more than it has, the last row being the footer.
     */
    class ChildListRecyclerViewAdapter(var context: Context, var isInitMode: Boolean, var list: List<ChildData>, private val forwardEdit: (Int) -> Unit) : RecyclerView.Adapter<ChildListRecyclerViewHolder>() {

        //ViewHolder作成
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildListRecyclerViewHolder {
            return ChildListRecyclerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.child_recycler_row_item, parent, false))
        }

        //ViewHolderにデータをBind、データが増えると何度か呼ばれる
        override fun onBindViewHolder(holder: ChildListRecyclerViewHolder, position: Int) {
            // The footer is the position one past the last child; e.g. with 3 children, positions
            // 0–2 are children and position 3 is the footer.
            if (list.size == position) {
                holder.footer()
                return
            }

            // Recycled holders may last have been shown as the footer, so item() restores the row
            // layout before binding.
            holder.item()

            holder.name.text = list[position].name
            // A null birthday shows the "unset" string; otherwise the date is formatted as
            // yyyy/MM/dd and followed by the birthday suffix string.
            holder.birthday.text = if (list[position].birthday == null) {
                holder.birthday.resources.getString(R.string.child_setting_unset_birthday)
            } else {
                "${SimpleDateFormat("yyyy/MM/dd").format(list[position].birthday!!)}${holder.birthday.resources.getString(R.string.child_setting_birthday)}"
            }
            // Only "M" and "F" are mapped to genders; null or any other code shows the "none"
            // string.
            holder.gender.text = if (list[position].gender == "M") {
                holder.gender.resources.getString(R.string.child_setting_gender_male)
            } else if (list[position].gender == "F") {
                holder.gender.resources.getString(R.string.child_setting_gender_female)
            } else {
                holder.gender.resources.getString(R.string.child_setting_gender_none)
            }

            //画像
            holder.childRecyclerRowImage.setImageBitmap(null)
            // Null and empty photo names both fall through to a placeholder asset.
            if (list[position].photo != null && list[position].photo != "") {
                list[position].photo!!.let { photo ->
                    getFile("child_thumb", photo, null) { file ->
                        if (file != null) {
                            holder.childRecyclerRowImage.setImageBitmap(BitmapFactory.decodeFile(file.path))
                        }
                    }
                }
            } else {
                // nextInt(5) returns 0–4, so the name ends in 1–5; e.g. 0 gives
                // child_photo_upload1.png. A new pick is made on every bind, so a placeholder can
                // change when its row is rebound.
                val tmpStr = "child_photo_upload" + (Random().nextInt(5) + 1) + ".png"
                // use closes the asset stream once it has been decoded.
                context.resources.assets.open(tmpStr).use { inputStream ->
                    val bmp = BitmapFactory.decodeStream(inputStream)
                    holder.childRecyclerRowImage.setImageBitmap(bmp)
                }

            }

            //編集ボタン
            holder.editButton.setOnClickListener {
                //編集画面
                if (isInitMode) { //初回
                    // The event name depends on whether this is the first-run screen or the normal
                    // one.
                    AppsFlyerLib.getInstance().trackEvent(context, "tap_kids_edit",null)
                }else{//通常
                    AppsFlyerLib.getInstance().trackEvent(context, "tap_mypage_kids_edit",null)
                }
                // The position is captured at bind time, and the click logs and forwards that
                // row's accountChildrenId.
                Log.log("click edit = ${list[position].accountChildrenId}")
                forwardEdit(list[position].accountChildrenId)
            }
        }

        //ホルダーの数を返す
        override fun getItemCount(): Int {
            // The +1 is the footer, so an empty list still yields one row.
            return list.size + 1
        }
    }

    //子供を追加
    fun addChild(view: View) {
        // In first-run mode the mode flag is passed on to ChildEditActivity; no accountChildrenId
        // is sent, unlike when an existing child is edited.
        if (isInitMode) {
            AppsFlyerLib.getInstance().trackEvent(this, "tap_kids_add",null)
            forwardActivity(ChildEditActivity::class.java, extra = hashMapOf("isInitMode" to true))
        } else {
            AppsFlyerLib.getInstance().trackEvent(this, "tap_mypage_kids_add",null)
            forwardActivity(ChildEditActivity::class.java)
        }
    }

    //GrowSnapをはじめる
    fun onClickStartGrowsnap(view: View) {
        AppsFlyerLib.getInstance().trackEvent(this, "tap_start",null)

        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        // Goes to MainActivity only when the notificationCoach preference is true; when it is
        // missing or false, InitialNotificationSettingActivity opens instead.
        if (pref.getBoolean("notificationCoach", false)) {
            forwardActivity(MainActivity::class.java, false)
        } else {
            forwardActivity(InitialNotificationSettingActivity::class.java, false)
        }

    }
}
