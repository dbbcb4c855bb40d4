/*
 * Shows the active user's own profile row and a list of family members, reloaded each time the
 * screen is shown. onCreate only sets up the toolbar, and onShow calls getFamilyData.
 * getFamilyData fetches the user and family data through Api.getFamilyList while a progress
 * indicator is shown. It then fills the user row and the family list from whichever parts of the
 * result are non-null. The user row's edit button opens UserEditActivity, while family rows and
 * the add button open FamilyEditActivity with an "isAdd" flag.
 */
package jp.co.welvelix.growsnap

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appsflyer.AppsFlyerLib
import java.text.SimpleDateFormat
import java.util.Locale
import jp.co.welvelix.growsnap.adapter.FamilyRecyclerAdapter
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.db.model.FamilyData
import jp.co.welvelix.growsnap.db.model.UserData
import jp.co.welvelix.growsnap.utils.appComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FamilySettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_setting)

        // ツールバーの設定
        findViewById<View>(R.id.familySettingToolbar).let {
            it.findViewById<TextView>(R.id.toolbarTitleText).text = resources.getString(R.string.family_setting_title)
            it.findViewById<TextView>(R.id.toolbarBackText).text = resources.getString(R.string.family_setting_back)
            it.findViewById<LinearLayout>(R.id.toolbarBackArea).setOnClickListener { backActivity() }
        }
    }

    override fun onShow() {
        getFamilyData()
    }

    private fun getFamilyData() {
        // Both ids come from activeUserData; if it is null or either id is null, nothing is
        // fetched and the views keep their previous content.
        val (userId, accountListId) = activeUserData.let {
                    Pair(it?.userId, it?.accountListId)
                }
        if (userId !== null && accountListId !== null) {
            showGlobalProgress(true)
            // Runs on Dispatchers.Main so the view updates after the API call happen on the UI
            // thread; progress is hidden before the result is checked, so an empty result still
            // clears it.
            GlobalScope.launch(Dispatchers.Main) {
                val component = appComponent()
                val result = Api.getFamilyList(component.userDao(), component.familyDao(), userId, accountListId)
                showGlobalProgress(false)
                // Each part is applied only when non-null, so a missing userData leaves the user
                // row as it was while the family list can still update.
                result.userData?.let { setUserView(it) }
                result.familyDataList?.let { setFamilyView(it) }
            }
        }
    }

    private fun setUserView(userData: UserData) {
        val userName = userData.name
        // A birthday of 2020-03-05 becomes "2020/03/05" plus the tail string; a null birthday
        // shows the "none" string instead.
        val birthday = resources.getString(R.string.family_setting_birthday_none).let { none ->
            userData.birthday?.let { b -> SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(b) +
                    resources.getString(R.string.family_setting_birthday_tail) } ?: none
        }
        val relationship = userData.relation.let {
            // The relation id must match one Relationship entry, since first throws
            // NoSuchElementException when none matches.
            FamilyData.Relationship.values().first { f -> f.id == it }
        }
        findViewById<View>(R.id.familySettingUser).let {
            it.findViewById<TextView>(R.id.familySettingFamilyName).text = userName
            it.findViewById<TextView>(R.id.familySettingFamilyBirthday).text = birthday
            it.findViewById<TextView>(R.id.familySettingFamilyRelationship).text = relationship.toString()
            it.findViewById<Button>(R.id.familySettingFamilyEdit)
                .setOnClickListener { forwardActivity(UserEditActivity::class.java) }
        }
    }

    private fun setFamilyView(familyDataList: List<FamilyData>) {
        // An empty list hides the family area and clears the list adapter.
        if (familyDataList.isNotEmpty()) {
            findViewById<ConstraintLayout>(R.id.familySettingFamilyArea).let {
                it.visibility = View.VISIBLE
            }
            // The row callback supplies the isAdd flag and familyListId, which are passed to
            // FamilyEditActivity in the data map.
            FamilyRecyclerAdapter(this, familyDataList) { isAdd, familyListId ->
                val data = HashMap<String, Any>().apply {
                    put("isAdd", isAdd)
                    put("familyListId", familyListId)
                }
                forwardActivity(FamilyEditActivity::class.java, false, data)
            }.let {
                findViewById<RecyclerView>(R.id.familySettingFamilyList).let { r ->
                    r.layoutManager = LinearLayoutManager(this)
                    // Because onShow can run many times, this check keeps repeated calls from
                    // stacking extra divider decorations.
                    if (r.itemDecorationCount == 0) r.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
                    r.adapter = it
                }
            }
        } else {
            findViewById<ConstraintLayout>(R.id.familySettingFamilyArea).visibility = View.GONE
            findViewById<RecyclerView>(R.id.familySettingFamilyList).adapter = null
        }
    }

    /**
     * The public View parameter fits a layout onClick handler; it logs an AppsFlyer event, then
     * opens FamilyEditActivity in add mode with no familyListId.
     */
    fun onClickFamilyAdd(view: View) {
        AppsFlyerLib.getInstance().trackEvent(this, "tap_mypage_family_add", null)
        forwardActivity(FamilyEditActivity::class.java, false, hashMapOf("isAdd" to true))
    }
}
