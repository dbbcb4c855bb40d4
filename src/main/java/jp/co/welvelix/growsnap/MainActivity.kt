/*
 * Runs the app's main screen: a bottom navigation bar with five handled menu items, a toolbar
 * whose icons and click handlers are rebuilt for each tab, a tag and keyword search overlay, and a
 * chain of first-run guide dialogs. onCreate builds every fragment once and hands them to
 * MainSceneManager, which does the fragment transactions; the activity copies the visible
 * fragment's name into showFragmentName through saveShowFlagment and keeps it across recreation.
 * On each onShow the launching intent's extras pick the tab or detail screen, and extras that have
 * been acted on are removed so they are not replayed. Tab changes go through
 * onNavigationItemSelected, where two one-shot flags let code move the bar without re-running
 * navigation.
 */
package jp.co.welvelix.growsnap

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.appsflyer.AppsFlyerLib
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

import io.realm.RealmObject

import java.io.File
import java.util.Calendar
import java.util.Date

import jp.co.welvelix.growsnap.adapter.SearchCandidateAdapter
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.GrowsnapCreatePrepareData
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.api.model.GrowsnapShareAccountModel
import jp.co.welvelix.growsnap.calendar.CalendarActivity
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.deleteTemporaryGsThumb
import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.common.getImageFIleType
import jp.co.welvelix.growsnap.component.CalendarOrderInformationDialog
import jp.co.welvelix.growsnap.component.ChipsView
import jp.co.welvelix.growsnap.component.FreePrintNavigationDialog
import jp.co.welvelix.growsnap.component.FreePrintPhotoNavigationDialog
import jp.co.welvelix.growsnap.component.FriendShareInformationDialog
import jp.co.welvelix.growsnap.component.GrowsnapServiceInformationDialog
import jp.co.welvelix.growsnap.component.PerforatedOverlayView
import jp.co.welvelix.growsnap.db.model.CalendarData
import jp.co.welvelix.growsnap.db.model.GrowsnapListData
import jp.co.welvelix.growsnap.db.model.SharedGrowsnapData
import jp.co.welvelix.growsnap.db.model.TagData
import jp.co.welvelix.growsnap.friendshare.FriendShareActivity
import jp.co.welvelix.growsnap.listener.GrowsnapFragmentListener
import jp.co.welvelix.growsnap.listener.InformationListener
import jp.co.welvelix.growsnap.mypage.MyPageV2Activity
import jp.co.welvelix.growsnap.receiver.BootBroadcastReceiver
import jp.co.welvelix.growsnap.receiver.setAlarm
import jp.co.welvelix.growsnap.receiver.setTicketAlarm
import jp.co.welvelix.growsnap.scene.MainSceneManager
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import jp.co.welvelix.growsnap.utils.appComponent
import jp.co.welvelix.growsnap.utils.parseDate
import jp.co.welvelix.growsnap.utils.showPushNotification
import jp.co.welvelix.growsnap.webshare.WebShareActivity

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.parceler.Parcels

import q.rorbin.badgeview.Badge

/**
 * Is the navigation listener for the bottom bar and the callback target for the information and
 * growsnap fragments, so most fragment events end up in this class and are turned into scene
 * changes or activity launches.
 */
class MainActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener, InformationListener, GrowsnapFragmentListener {
    /**
     * EditーFragmentの管理
     */
    var editAccountGrowsnapId: Int? = null
    /**
     * Simple class name of the fragment that was last recorded as visible. onBackPressed and the
     * Information toolbar compare it with fragment class names, so it must be refreshed through
     * saveShowFlagment after every MainSceneManager.show* call.
     */
    var showFragmentName: String? = null

    /**
     * Starts at -1 and is changed only by onSelectedChild when it receives a non-null id.
     */
    private var selectedChildrenAccountId: Int = -1

    /**
     * Tag ids currently shown as chips in the search bar. The tag click listener never adds the
     * same id twice. The list is cleared after each search result is shown and when the search is
     * cancelled.
     */
    private var searchTagIdList = ArrayList<Int>()
    /**
     * Reloaded from tagDao whenever the search or create button is used. It falls back to an empty
     * list, so the later `!!` reads never see null.
     */
    private var tagDataList: List<TagData>? = null

    var mainSceneManager: MainSceneManager? = null

    /**
     * Cancelled in onDestroy.
     */
    private var job: Job? = null

    lateinit var mainBottomNavigationView: GrowsnapBottomNavigationView

    lateinit var searchCandidate: RecyclerView

    /**
     * Written to the saved state only when non-null. onCreate reads it back to choose the initial
     * GrowsnapFragment.
     */
    var tagPosition: Int? = null

    /**
     * BottomNavigationBadge
     */
    private lateinit var badge: Badge

    /**
     * Set to true by onBackPressed while it moves the bottom bar to match the popped fragment.
     * While it is true, onNavigationItemSelected only records the item and does not start a second
     * navigation.
     */
    private var isBackButtonChange = false

    /**
     * Last menu item seen by the navigation listener. It is updated even when the event is
     * swallowed.
     */
    private var beforeItem: MenuItem? = null //BottomNavigation用

    /**
     * True while one of the guide dialogs is open. The guide chain checks it so that two guide
     * dialogs are never stacked.
     */
    var isShowDialog = false
    /**
     * While true, showInformationModal skips the first-run service dialog and goes straight to the
     * order guide step.
     */
    internal var isCheckPermission = false

    /**
     * One-shot flag. The next onNavigationItemSelected call clears it and returns without running
     * onItemSelected.
     */
    private var disableBottomNavigationEvent = false

    /**
     * Order id taken from the intent for the Order tab. The next menuAlbum selection passes it to
     * showOrder and then clears it, so it is used only once.
     */
    private var reorderListId: String? = null

    /**
     * Set by onOrderCalendar and used once by the next menuAlbum selection, in the same way as
     * reorderListId.
     */
    private var orderCalendarGrowsnapId: Int? = null

    /**
     * Saves the visible fragment name, the edit id and the tag position. A null edit id is stored
     * as the -1 sentinel that onRestoreInstanceState turns back into null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("showFragmentName", showFragmentName)
        if (editAccountGrowsnapId == null) {
            editAccountGrowsnapId = -1
        }
        // The null case was replaced with -1 just above, so this `!!` cannot fail.
        outState.putInt("editAccountGrowsnapId", editAccountGrowsnapId!!)
        tagPosition?.let {
            outState.putInt("tagPosition", it)
        }
    }

    /**
     * tagPosition is not restored here. onCreate reads it straight from the saved bundle, because
     * the fragment has to be built before this callback runs.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        showFragmentName = savedInstanceState?.getString("showFragmentName")
        editAccountGrowsnapId = savedInstanceState?.getInt("editAccountGrowsnapId", -1)
        // A missing key also yields -1 through the default, so "never saved" and "saved as null"
        // both end up as null.
        if (editAccountGrowsnapId != null && editAccountGrowsnapId == -1) {
            editAccountGrowsnapId = null
        }
    }

    /**
     * Releases the bottom bar's input block once a fragment's view exists. onCreate sets
     * blockingTimeout to 2000, which is the fallback if this callback never comes.
     */
    override fun onFragmentViewCreated() {
        Log.log("call onFragmentViewCreated")
        mainBottomNavigationView.unblock()
    }

    /**
     * Moves the bottom bar back to the first item (Growsnap).
     */
    override fun onGstop() {
        mainBottomNavigationView.currentItem = 0
    }

    /**
     * Builds the screen. The window feature is requested before the layout is set, the fragments
     * are created once, the scroll title animation is wired up, the bottom bar and its badge are
     * configured, and the search candidate list is filled from the stored tags.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Android requires requestFeature to run before setContentView. Moving it after the layout
        // call makes the framework throw.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        setContentView(R.layout.activity_main)
        setMainFragmentActionBarIcon(R.id.menuGrowsnap)
        // Fragments are created only when the manager does not exist yet, so each activity
        // instance gets one set.
        if (mainSceneManager == null) {
            // The saved tag position is -1 on a fresh start. Only values above 0 are passed on, so
            // position 0 also builds the default GrowsnapFragment.
            val growsnapFragmentSelectTagPosition = savedInstanceState?.getInt("tagPosition", -1) ?: -1
            mainSceneManager = MainSceneManager(this, supportFragmentManager).also {
                it.growsnapFragment = if (growsnapFragmentSelectTagPosition > 0) {
                    GrowsnapFragment.newInstance(growsnapFragmentSelectTagPosition)
                } else {
                    GrowsnapFragment.newInstance()
                }
                // The search result screen is a second, separate GrowsnapFragment instance, so a
                // search does not disturb the home list's state.
                it.growsnapSearchResultFragment = GrowsnapFragment.newInstance()
                it.orderFragment = OrderFragment.newInstance()
                it.themeFragment = ThemeFragment.newInstance()
                it.informationFragment = InformationFragment.newInstance()
                it.informationDetailFragment = InformationDetailFragment.newInstance()
                it.growsnapDetailFragment = GrowsnapDetailFragment.newInstance()
                it.sharedGrowsnapDetailFragment = SharedGrowsnapDetailFragment.newInstance()
            }
        }

        // Both fades last 1000 ms, and fillAfter keeps the view at the animation's end alpha after
        // it finishes.
        val fade_in = AlphaAnimation(0f, 1f)
        val fade_out = AlphaAnimation(1f, 0f)
        fade_in.duration = 1000
        fade_out.duration = 1000
        fade_in.fillAfter = true
        fade_out.fillAfter = true
        fade_in.startOffset = fade_out.startOffset
        // Updates the toolbar as the home list scrolls, but only while the Growsnap item is
        // selected. A null child name shows the logo image; a non-null name shows it as title
        // text. Each branch returns early when the toolbar already shows that state, so repeated
        // scroll callbacks do not restart the animation. For example, "A" then "A" does nothing,
        // and "A" then null clears the text and fades the logo in.
        mainSceneManager!!.growsnapFragment.scrollOnContentsListener = object : GrowsnapFragment.ScrollOnContentsListener {
            @SuppressLint("SetTextI18n")
            override fun onScrollView(childeName: String?) {
                if (mainBottomNavigationView.selectedItemId == R.id.menuGrowsnap) {
                    if (childeName == null) {
                        mainPageToolbar!!.findViewById<ImageView>(R.id.toolbarCenterImage).visibility = View.VISIBLE
                        mainPageToolbar!!.findViewById<TextView>(R.id.toolbarTitleText).visibility = View.GONE
                        // An empty title means the logo state is already on screen.
                        if (mainPageToolbar!!.findViewById<TextView>(R.id.toolbarTitleText).text == "") {
                            return
                        }
                        mainPageToolbar!!.findViewById<ImageView>(R.id.toolbarCenterImage).startAnimation(fade_out)
                        mainPageToolbar!!.findViewById<ImageView>(R.id.toolbarCenterImage).startAnimation(fade_in)
                        mainPageToolbar!!.findViewById<TextView>(R.id.toolbarTitleText).text = ""
                        mainPageToolbar!!.findViewById<ImageView>(R.id.toolbarCenterImage).setImageDrawable(resources.getDrawable(R.drawable.growsnap_logo, null))
                    } else {
                        mainPageToolbar!!.findViewById<ImageView>(R.id.toolbarCenterImage).visibility = View.GONE
                        mainPageToolbar!!.findViewById<TextView>(R.id.toolbarTitleText).visibility = View.VISIBLE
                        // Same guard for the name state: the animation and text update run only
                        // when the child name changes.
                        if (mainPageToolbar!!.findViewById<TextView>(R.id.toolbarTitleText).text == childeName) {
                            return
                        }
                        mainPageToolbar!!.findViewById<TextView>(R.id.toolbarTitleText).startAnimation(fade_out)
                        mainPageToolbar!!.findViewById<TextView>(R.id.toolbarTitleText).startAnimation(fade_in)
                        mainPageToolbar!!.findViewById<TextView>(R.id.toolbarTitleText).text = childeName
                        mainPageToolbar!!.findViewById<ImageView>(R.id.toolbarCenterImage).setImageDrawable(null)
                    }
                }
            }

        }

        addGrowsnapButton.setOnClickListener { onAddGrowsnapClick() }


        // The field is assigned here, so no bar callback can run before this line.
        mainBottomNavigationView = findViewById(R.id.mainBottomNavigationView)
        mainBottomNavigationView.setOnNavigationItemSelectedListener(this)
        // Turns off the bar's animation and shifting modes.
        mainBottomNavigationView.enableAnimation(false)
        mainBottomNavigationView.enableItemShiftingMode(false)
        mainBottomNavigationView.enableShiftingMode(false)
        // Input on the bar is blocked after a selection until onFragmentViewCreated unblocks it or
        // this timeout ends.
        mainBottomNavigationView.blockingTimeout = 2000


        // The badge is attached to the item view at index 4. That is the Information position,
        // since the code elsewhere uses currentItem 4 for the information fragments.
        badge = addBadgeAt(mainBottomNavigationView.bottomNavigationItemViews[4])
        // Starts hidden. onShow, updateInformation and onClickInformation work out whether it
        // should be shown.
        showInformationBadge(false)

        // Hides the mypage unread-ticket dot. setMainFragmentActionBarIcon shows it again from
        // SharedPrefUtil.
        mainPageToolbar.findViewById<ImageView>(R.id.toolbarBackImageBudge).visibility = View.GONE


        //bottom navigationのcreateボタン用の変更
        val menuView = mainBottomNavigationView.getChildAt(0) as BottomNavigationMenuView
        // Child 2 of the menu view is the centre Create item. Its icon gets a -20 px top margin so
        // it rises above the bar, and its size is multiplied by 1.5, so a 24 px icon becomes 36
        // px.
        val iconViewCreate = menuView.getChildAt(2).findViewById<View>(R.id.icon)
        val layoutParam = iconViewCreate.layoutParams as ViewGroup.MarginLayoutParams
        layoutParam.topMargin = -20
        layoutParam.width = (layoutParam.width * 1.5).toInt()
        layoutParam.height = (layoutParam.height * 1.5).toInt()
        iconViewCreate.layoutParams = layoutParam


        // Builds the search candidates: child tags (childrenFlg 1) first, then, only if type-2
        // tags exist, a header row of type 0 with the localized label, then those tags. For
        // example, [childA, t1(type 2), childB] becomes [childA, childB, header, t1]. The search
        // button repeats the same build.
        tagDataList = appComponent().tagDao().selectAll(GrowsnapApplication.instance.user.accountListId) ?: listOf()

        //お子さまタグを格納
        val filterItemList = tagDataList!!.filter {
            it.childrenFlg == 1
        }.toMutableList()

        val addTagList = tagDataList!!.filter {
            it.type == 2
        }

        //お子さまタグの後にタグを追加する
        if (addTagList.isNotEmpty()) {
            val estimatedText = getString(R.string.gs_search_header_tag)
            val header = TagData(type = 0, name = estimatedText)
            filterItemList.add(header)
            filterItemList.addAll(addTagList)
        }

        searchCandidate = findViewById(R.id.searchCandidate)
        searchCandidate.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        val adapter = SearchCandidateAdapter(this, filterItemList)
        // Tapping a candidate adds it as a chip only if its id is not already listed, and then
        // always searches at once with the current keywords and every chip tag id.
        adapter.setOnTagItemClickListener(object : SearchCandidateAdapter.OnTagItemClickListener {
            override fun onClick(view: View, position: Int) {
                val tagAdapter = searchCandidate.adapter as SearchCandidateAdapter
                val item = tagAdapter.getItem(position)
                val tagName = item.name
                val tagId = item.accountTagId
                //既にタグがチップス表示されていたら追加しない
                if (!searchTagIdList.contains(tagId)) {
                    searchActionBar.chipsListManager.add(tagName, tagId)
                    searchTagIdList.add(tagId)
                }
                searchGsFromActionBar(searchActionBar.getKeyword(), searchTagIdList.toIntArray())
            }
        })
        searchCandidate.adapter = adapter
        // SignUp時にHOME画面に遷移したか
        val needCalendar = intent.getBooleanExtra("sign_up", false)

        if(needCalendar) {
            val calendarData = appComponent().localPushDao().selectCalendarNotification()
            calendarData?.let {
                val nm: NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                showPushNotification(context = this, notificationManager = nm, title = it.title, body = it.summary)
            }
        }
    }

    /**
     * Checks for unread tickets only while the Growsnap list is the visible fragment.
     * UnreadTicketExistsCheck does the work through launchUI.
     */
    internal fun setUnreadTicketExists() {
        if (showFragmentName != GrowsnapFragment::class.java.simpleName) {
            return
        }
        launchUI(this, UnreadTicketExistsCheck(this))
    }

    /**
     * The job is cancelled and the progress overlay hidden before super.onDestroy, so neither
     * outlives the activity.
     */
    override fun onDestroy() {
        job?.cancel()
        showGlobalProgress(false)
        super.onDestroy()
    }

    /**
     * Routes the user from the intent each time the screen is shown. The checks run in a fixed
     * order: locationType, event push, ticket notification, notificationId, then mainPageKey or
     * the saved fragment name. Each early return also skips the badge refresh and alarm setup at
     * the end of this method.
     */
    override fun onShow() {
        super.onShow()
        // Brings back the bottom bar and detail views in case an edit dialog hid them before the
        // screen was left.
        onGrowsnapDetailEditDialogCall(false)

        if (currentFocus != null) {
            val imm = getSystemService(Service.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        deleteTemporaryGsThumb(this)

        // A temp_id extra starts share approval. Approval runs as a coroutine and does not stop
        // the routing below.
        val temp_id = intent.getStringExtra("temp_id")
        if (temp_id != null) {
            approveShare(temp_id)
        }

        // Push location types: "1" opens information, "3" the design tab, "4" the calendar screen,
        // and "5" share settings. Any other value falls through to the checks below. For "1"
        // without a notificationId, Int.MIN_VALUE is passed as the id string.
        if (!TextUtils.isEmpty(intent.getStringExtra("locationType"))) {
            if (intent.getStringExtra("locationType")!! == "1") {
                if (!TextUtils.isEmpty(intent.getStringExtra("notificationId"))) {
                    showInformationTab(false, intent.getStringExtra("notificationId")!!)
                } else {
                    showInformationTab(false, Int.MIN_VALUE.toString())
                }
                return
            } else if (intent.getStringExtra("locationType") == "3") {
                showDesignTab()
                return
            } else if (intent.getStringExtra("locationType") == "4") {
                forwardActivity(CalendarActivity::class.java)
                return
            } else if (intent.getStringExtra("locationType") == "5") {
                goShareSetting()
                return
            }
        }
        // An event push opens the calendar at midnight of today in local time. For example,
        // 15:42:10.123 becomes 00:00:00.000 on the same date. It also records for this account
        // that the calendar was started from a push.
        if (intent.getBooleanExtra("key_event_push", false)) {
            val cal = Calendar.getInstance()
            cal.clear(Calendar.MINUTE)
            cal.clear(Calendar.SECOND)
            cal.clear(Calendar.MILLISECOND)
            cal[Calendar.HOUR_OF_DAY] = 0
            val target_data: MutableMap<String, Any> = HashMap()
            target_data["target_date"] = cal.timeInMillis
            val acc_id = GrowsnapApplication.instance.user.accountListId
            SharedPrefUtil(this).setStartCalendarFromPush(acc_id, true)
            forwardActivity(CalendarActivity::class.java, false, target_data)
            return
        }


        // A ticket notification opens the Order tab. The extra is removed so a later onShow of the
        // same intent does not open the Order tab again.
        if (intent.getBooleanExtra("notificationTicket", false)) {
            mainBottomNavigationView.currentItem = 3
            editAccountGrowsnapId = null
            mainSceneManager!!.showOrder()
            saveShowFlagment()
            setMainFragmentActionBarIcon(R.id.menuAlbum)
            intent.removeExtra("notificationTicket")
            return
        }

        if (!TextUtils.isEmpty(intent.getStringExtra("notificationId"))) {
            // notificationType is passed as isNews, and it defaults to true when the extra is
            // absent.
            val notificationUserList = intent.getBooleanExtra("notificationType", true)
            showInformationTab(notificationUserList, intent.getStringExtra("notificationId")!!)
            return
        } else {
            saveGrowsnapDisplay()
        }

        // Starts from the last recorded fragment. A non-empty mainPageKey overrides it, and an
        // empty string is ignored.
        var fragmentName = showFragmentName
        val getMainPageKey = intent.getStringExtra("mainPageKey")
        val clearHistoryStack = intent.getBooleanExtra("clearHistoryStack", false)
        // Pops every fragment back stack entry (inclusive, from the bottom) and clears the
        // activity history before the new screen is chosen.
        if (clearHistoryStack) {
            mainSceneManager!!.fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            clearHistoryStack()
        }

        val refresh = intent.getBooleanExtra("refresh", false)

        if (getMainPageKey != null) {
            if (getMainPageKey != "") {
                fragmentName = getMainPageKey
            }
        }

        Log.log("showFragmen => $fragmentName ====> ${mainSceneManager!!.showFragmentName}")
        //gs情報
        val accountListId = activeUserData?.accountListId ?: -1

        //(0)グロースナップ作成
        if (accountListId > 0 && (fragmentName == null || fragmentName == "GrowsnapFragment")) {
            showInformationModal(accountListId)
        }

        when {
            //(1)グロースナップ
            fragmentName == null -> {
                editAccountGrowsnapId = null
                mainBottomNavigationView.currentItem = 0
                saveShowFlagment()
            }
            fragmentName == "GrowsnapFragment" -> {
                clearIntentExtra()
                editAccountGrowsnapId = null
                mainBottomNavigationView.currentItem = 0
                onMainFragmentChange("GrowsnapFragment", "start")
            }
            (fragmentName == "ThemeFragment") -> {
                clearIntentExtra()
                editAccountGrowsnapId = null
                // Bar indices used here: 0 Growsnap, 1 Theme, 3 Order, 4 Information. Names not
                // listed in this when do nothing.
                mainBottomNavigationView.currentItem = 1
                onMainFragmentChange("ThemeFragment", "start")
            }
            (fragmentName == "GrowsnapFragment") -> {
            }//何もしない
            (fragmentName == "OrderFragment") -> {
                clearIntentExtra()
                editAccountGrowsnapId = null
                // An optional web page URL is handed to the order fragment before its tab is
                // shown.
                val url = intent.getStringExtra("webRepage") ?: ""
                if (url.isNotEmpty()) {
                    mainSceneManager!!.orderFragment.onRepageURL(url)
                }

                // Kept until the menuAlbum selection in onItemSelected passes it to showOrder.
                reorderListId = intent.getStringExtra("order_id")
                //(3)注文
                mainBottomNavigationView.currentItem = 3
                onMainFragmentChange("OrderFragment", "start")
            }
            (fragmentName == "InformationFragment") -> {
                clearIntentExtra()
                editAccountGrowsnapId = null
                //(4)お知らせ
                mainBottomNavigationView.currentItem = 4
                onMainFragmentChange("InformationFragment", "start")
            }
            fragmentName == "GrowsnapDetailFragment" -> {
                //(0)グロースナップ作成
                clearIntentExtra()
                // Set only when the bar already shows item 0. The next navigation event is then
                // swallowed instead of running onItemSelected, whose showGrowsnap would replace
                // the detail about to open.
                disableBottomNavigationEvent = mainBottomNavigationView.currentItem == 0
                mainBottomNavigationView.currentItem = 0
                //操作ヘルプを表示
                val growsnapListId = intent.getIntExtra("growsnapListId", -1)
                var isPhotoPrint = intent.getBooleanExtra("showModalPhoto", false)
                var isAlbumPrint = intent.getBooleanExtra("showModalAlbum", false)

                //freeNaviを表示済みか
                var iShowFreeNavi = true
                if (growsnapListId != -1) {
                    val bundle = Bundle()
                    bundle.putInt("growsnapListId", growsnapListId)

                    val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
                    if (isPhotoPrint) {
                        iShowFreeNavi = sharedPref.getBoolean("${MainActivity.SHARED_PREF_KEY_FREE_PHOTO_PRINT_NAVI}_$accountListId", false)
                    } else if (isAlbumPrint) {
                        iShowFreeNavi = sharedPref.getBoolean("${MainActivity.SHARED_PREF_KEY_FREE_ALBUM_PRINT_NAVI}_$accountListId", false)
                    }

                    // Passed to the free-print dialogs: it hides the detail coach layer and
                    // switches to the Order tab.
                    val showOrderFragment: () -> Unit = {
                        val coachLayer = findViewById<FrameLayout>(R.id.growsnapDetailCoachLayer)
                        coachLayer.visibility = View.GONE
                        //注文画面へ遷移する
                        mainBottomNavigationView.currentItem = 3
                        editAccountGrowsnapId = null
                        mainSceneManager!!.showOrder()
                        saveShowFlagment()
                        setMainFragmentActionBarIcon(R.id.menuAlbum)
                    }

                    // When refreshing with a target_date from the calendar, the id is looked up
                    // first in the user's own growsnaps and then in the shared ones, and the type
                    // found picks which detail opens. target_date is removed so it is used only
                    // once. Without it, the own detail is refreshed.
                    if (refresh) {
                        val target_date = intent.getLongExtra("target_date", -1)
                        if (target_date != (-1).toLong()) {
                            val data = appComponent().growsnapListDao().select(growsnapListId)
                                    ?: appComponent().sharedGrowsnapDao().select(growsnapListId)
                            data?.let {
                                when (data) {
                                    is GrowsnapListData -> {
                                        mainSceneManager!!.showGrowsnapDetailFromCalendar(growsnapListId)
                                    }
                                    is SharedGrowsnapData -> {
                                        mainSceneManager!!.showSharedGrowsnapDetailFromCalendar(growsnapListId)
                                    }
                                }
                            }
                            intent.removeExtra("target_date")

                        } else {
                            mainSceneManager!!.showGrowsnapDetailRefresh(growsnapListId)

                        }
                        // The "shown" flag is saved before the dialog opens, so each guide appears
                        // at most once per account even if the dialog is dismissed.
                        if (isPhotoPrint && !iShowFreeNavi) {
                            sharedPref.edit().putBoolean("${MainActivity.SHARED_PREF_KEY_FREE_PHOTO_PRINT_NAVI}_$accountListId", true).apply()
                            FreePrintPhotoNavigationDialog(this).show(showOrderFragment)
                        } else if (isAlbumPrint && !iShowFreeNavi) {
                            sharedPref.edit().putBoolean("${MainActivity.SHARED_PREF_KEY_FREE_ALBUM_PRINT_NAVI}_$accountListId", true).apply()
                            FreePrintNavigationDialog(this).show(showOrderFragment)
                        }
                    } else {
                        mainSceneManager!!.showGrowsnapDetail(growsnapListId)
                        if (isPhotoPrint && !iShowFreeNavi) {
                            sharedPref.edit().putBoolean("${MainActivity.SHARED_PREF_KEY_FREE_PHOTO_PRINT_NAVI}_$accountListId", true).apply()
                            FreePrintPhotoNavigationDialog(this).show(showOrderFragment)
                        } else if (isAlbumPrint && !iShowFreeNavi) {
                            sharedPref.edit().putBoolean("${MainActivity.SHARED_PREF_KEY_FREE_ALBUM_PRINT_NAVI}_$accountListId", true).apply()
                            FreePrintNavigationDialog(this).show(showOrderFragment)
                        }
                    }
                    // The fragment name is recorded only when a detail was actually opened.
                    saveShowFlagment()
                }
                onMainFragmentChange("GrowsnapDetailFragment", "start")
            }
        }

        // "refresh" is removed only by clearIntentExtra, so on paths that never call it the list
        // can be reloaded again on a later onShow.
        if (refresh) {
            mainSceneManager!!.growsnapFragment.refreshData()
        }

        // May be -1 when no user is active.
        mainSceneManager!!.informationFragment.accountListId = accountListId

        // The badge shows when either the customer or the news notification table has an unopened
        // row for the account.
        val notOpened = appComponent().customerNotificationDao().existsNotOpened(accountListId)
                || appComponent().newsNotificationDao().existsNotOpened(accountListId)
        showInformationBadge(notOpened)

        // Both alarm setups set the enabled state of the same BootBroadcastReceiver.
        // setTicketExpiredAlarm runs second and disables it only when event notifications are off too.
        setEventAlarm()
        setTicketExpiredAlarm()
    }

    private fun approveShare(shareApproveKey: String) {
        // Approval runs on the main dispatcher inside ApproveShareBlock.
        GlobalScope.launch(Dispatchers.Main, block = ApproveShareBlock(this, shareApproveKey))
    }

    /**
     * Opens MyPageV2Activity with go_share_setting so that screen goes straight to share settings.
     */
    internal fun goShareSetting() {
        val data = mapOf<String, Any>(Pair("go_share_setting", true))
        forwardActivity(MyPageV2Activity::class.java, false, data)
    }

    /***
     * 消費したIntentを削除する
     */
    private fun clearIntentExtra() {
        // Removes the routing extras so the next onShow falls back to showFragmentName.
        intent.removeExtra("mainPageKey")
        intent.removeExtra("refresh")
    }

    /***
     * お知らせ情報を表示する
     * @param isNews お知らせか?
     * @param notificationListIdStr お知らせ ID
     */
    private fun showInformationTab(isNews: Boolean, notificationListIdStr: String) {
        // The name is fully qualified so that it calls the package-level function of the same
        // name. Unqualified, Kotlin would resolve the call to this private member and recurse.
        GlobalScope.launch(Dispatchers.Main) { jp.co.welvelix.growsnap.showInformationTab(this@MainActivity, notificationListIdStr, isNews) }
    }

    /**
     * デザインタブを表示。
     */
    private fun showDesignTab() {
        // Only moves the bar to index 1 and records the name. The tab change itself follows from
        // the bar's selection handling.
        editAccountGrowsnapId = null
        mainBottomNavigationView.currentItem = 1
        showFragmentName = ThemeFragment::class.java.simpleName
    }

    /**
     * Resolves to false at once when there is no active user. Otherwise it asks the news or
     * customer notification table, chosen by isNews, whether the id exists for the account.
     */
    internal fun existsNotification(isNews: Boolean, notificationListId: Int): Deferred<Boolean> {
        return GlobalScope.async(Dispatchers.Main) {
            val accountListId = activeUserData?.accountListId ?: return@async false
            if (isNews) {
                appComponent().newsNotificationDao().existsNotification(accountListId, notificationListId)
            } else {
                appComponent().customerNotificationDao().existsNotification(accountListId, notificationListId)
            }
        }
    }

    fun showInformationBadge(show: Boolean = true) {
        if (show) {
            // Empty badge text draws a plain dot with no count. hide(false) removes it without
            // animation.
            badge.setBadgeText("")
        } else {
            badge.hide(false)
        }
    }

    private fun addBadgeAt(navigationView: View): Badge {
        // The measure view receives a shared Boolean holder that starts false.
        val existsNotOpenedInformation = Ref.BooleanRef()
        existsNotOpenedInformation.element = false
        val badge = BadgeMeasureView(this, existsNotOpenedInformation, this)

        // The badge sits at the item's top-start with a 1 px white stroke and no shadow, bound to
        // the given item view.
        return badge.setBadgeText("")
                .setShowShadow(false)
                .setBadgeGravity(Gravity.TOP or Gravity.START)
                .stroke(Color.WHITE, 1f, true)
                .setBadgeBackgroundColor(Color.parseColor("#FF9500"))
                .bindTarget(navigationView)

    }

    private fun saveShowFlagment() {
        // Must follow every MainSceneManager.show* call so that back handling and toolbar choices
        // compare against the real visible fragment.
        showFragmentName = mainSceneManager!!.showFragmentName
    }

    /**
     * Always returns true so the tapped item is shown as selected. The two flags are checked in
     * order and each is cleared the first time it blocks a call, so one programmatic change
     * swallows exactly one event.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (isBackButtonChange) {
            isBackButtonChange = false
            beforeItem = item

            return true
        }

        if (disableBottomNavigationEvent) {
            disableBottomNavigationEvent = false
            beforeItem = item
            return true
        }

        onItemSelected(item)

        return true
    }

    /**
     * Shows the fragment for the chosen item. The analytics event fires only when the bar reports
     * clicked, meaning a user tap rather than a change made by code. Every branch except Create
     * resets editAccountGrowsnapId.
     */
    private fun onItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuGrowsnap -> {
                //グロースナップ
                if (mainBottomNavigationView.clicked) {
                    AppsFlyerLib.getInstance().trackEvent(this, "tap_menu_gs", null)
                }

                editAccountGrowsnapId = null
                mainSceneManager!!.showGrowsnap()
                //gs情報
                val user = activeUserData
                val accountListId = user?.accountListId ?: -1
                if (accountListId > 0) {
                    // Choosing the home tab restarts the guide chain, so a guide that was skipped
                    // earlier because a dialog was open can show now.
                    showInformationModal(accountListId)
                }
                setUnreadTicketExists()

            }
            R.id.menuAlbum -> {
                //注文
                if (mainBottomNavigationView.clicked) {
                    AppsFlyerLib.getInstance().trackEvent(this, "tap_menu_order", null)
                }


                editAccountGrowsnapId = null
                // The pending order or calendar ids are used once and then cleared.
                mainSceneManager?.showOrder(reorderListId, orderCalendarGrowsnapId)
                reorderListId = null
                orderCalendarGrowsnapId = null
            }
            R.id.menuTheme -> {
                if (mainBottomNavigationView.clicked) {
                    AppsFlyerLib.getInstance().trackEvent(this, "tap_menu_theme", null)
                }

                editAccountGrowsnapId = null
                mainSceneManager!!.showTheme()
            }
            R.id.menuCreate -> {
                if (mainBottomNavigationView.clicked) {
                    AppsFlyerLib.getInstance().trackEvent(this, "tap_menu_create_gs", null)
                }

                //デザインを選んで写真選択
                onAddGrowsnapClick()
                beforeItem = item

                saveShowFlagment()
                return true
            }
            R.id.menuInformation -> {
                if (mainBottomNavigationView.clicked) {
                    AppsFlyerLib.getInstance().trackEvent(this, "tap_menu_notification", null)
                }

                editAccountGrowsnapId = null
                mainSceneManager?.showInformation()
            }
        }

        beforeItem = item

        saveShowFlagment()
        setMainFragmentActionBarIcon(item.itemId)

        return true
    }

    /**
     * Opens the gallery in multi-select mode, followed by theme selection, with an empty creation
     * data object wrapped by Parceler.
     */
    internal fun forwardGalleryActivity() {
        AppsFlyerLib.getInstance().trackEvent(this, "tap_gs_create", null)

        val data: MutableMap<String, Any> = HashMap()
        data["multiple"] = true
        data["nextPageName"] = "ThemeSelectActivity"

        val extra = GrowsnapCreatePrepareData()
        val bundle = Bundle()
        bundle.putParcelable("growsnapCreatePrepareData", Parcels.wrap(extra))
        forwardActivity(GalleryActivity::class.java, true, data, null, bundle)
    }

    /**
     * Rebuilds the toolbar for a menu item. It sets the search bar height to the theme's action
     * bar size in pixels (0 if the attribute does not resolve), sets the mypage button and its
     * unread-ticket dot, and then sets per-tab titles, icons and listeners. The Growsnap branch
     * also installs the chips search listener again on each call.
     */
    @SuppressLint("SetTextI18n")
    private fun setMainFragmentActionBarIcon(itemId: Int) {


        val tv = TypedValue()
        val actionBarHeight: Int = if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        } else {
            0
        }
        searchActionBar.barHeight = actionBarHeight


        //mypageに飛ぶ
        val backImage = mainPageToolbar.findViewById<ImageButton>(R.id.toolbarBackImage)


        backImage.setOnClickListener {
            AppsFlyerLib.getInstance().trackEvent(this, "tap_mypage", null)
            forwardActivity(MyPageV2Activity::class.java)
        }
        backImage.setImageDrawable(resources.getDrawable(R.drawable.ic_icon_mypage, null))

        // 未読チケットのバッジ表示
        val userId = GrowsnapApplication.instance.user.accountListId
        // The dot follows the unread-ticket flag stored for the current user.
        mainPageToolbar.findViewById<ImageView>(R.id.toolbarBackImageBudge).visibility = if (SharedPrefUtil(this).getExistsUnreadTicket(userId)) View.VISIBLE else View.GONE

        when (itemId) {
            R.id.menuGrowsnap -> {
                //グロースナップ
                mainPageToolbar.findViewById<TextView>(R.id.toolbarBackText).text = ""
                mainPageToolbar.findViewById<LinearLayout>(R.id.toolbarBackArea).setOnClickListener(GrowsnapHomeBackAreaListener)

                mainPageToolbar.findViewById<TextView>(R.id.toolbarTitleText).text = ""
                mainPageToolbar.findViewById<ImageView>(R.id.toolbarCenterImage).setImageDrawable(resources.getDrawable(R.drawable.growsnap_logo, null))

                mainPageToolbar.findViewById<ImageView>(R.id.toolbarCenterImage).visibility = View.VISIBLE
                mainPageToolbar.findViewById<TextView>(R.id.toolbarTitleText).visibility = View.GONE
                mainPageToolbar.findViewById<ImageButton>(R.id.toolbarRightImage).setImageDrawable(resources.getDrawable(R.drawable.ic_icon_event_cal, null))
                mainPageToolbar.findViewById<ImageButton>(R.id.toolbarRightImage).setOnClickListener {
                    AppsFlyerLib.getInstance().trackEvent(this, "tap_home_event", null)
                    forwardActivity(CalendarActivity::class.java)
                }

                // 検索ボタン
                mainPageToolbar.findViewById<ImageButton>(R.id.toolbarRightEndImage).setImageDrawable(resources.getDrawable(R.drawable.ic_icon_detail_search, null))
                // The search button rebuilds the candidate list with the same rule as onCreate, so
                // tags added since then appear, and then shows the chips bar and the candidates.
                mainPageToolbar.findViewById<ImageButton>(R.id.toolbarRightEndImage).setOnClickListener {
                    AppsFlyerLib.getInstance().trackEvent(this, "tap_gs_search", null)
                    tagDataList = appComponent().tagDao().selectAll(GrowsnapApplication.instance.user.accountListId) ?: listOf()
                    val filterList = tagDataList!!.filter {
                        it.childrenFlg == 1
                    }.toMutableList()
                    val addTagList = tagDataList!!.filter {
                        it.type == 2
                    }
                    //お子さまタグの後にタグを追加する
                    if (addTagList.isNotEmpty()) {
                        val estimatedText = getString(R.string.gs_search_header_tag)
                        val header = TagData(type = 0, name = estimatedText)
                        filterList.add(header)
                        filterList.addAll(addTagList)
                    }
                    val adapter = searchCandidate.adapter as SearchCandidateAdapter
                    adapter.setItemList(filterList)
                    val chipsView = findViewById<ChipsView>(R.id.searchActionBar)
                    chipsView.visibility = View.VISIBLE

                    searchCandidate.visibility = View.VISIBLE
                }

                //チップス形式のタグ
                searchActionBar.listener = object : ChipsView.ChipsSearchListener {
                    // Search start hides the main content, the bottom bar and the add button,
                    // leaving only the chips bar and the candidate list.
                    override fun onStart() {
                        findViewById<View>(R.id.mainBottomNavigationViewBase).visibility = View.GONE
                        findViewById<View>(R.id.mainBase).visibility = View.GONE
                        findViewById<View>(R.id.mainBottomNavigationAddGrowsnapView).visibility = View.GONE
                        searchCandidate.visibility = View.VISIBLE
                    }

                    // Cancel undoes onStart, drops all chip tag ids and returns to the home list.
                    override fun onCancel() {
                        searchActionBar.visibility = View.GONE
                        searchCandidate.visibility = View.GONE
                        findViewById<View>(R.id.mainBottomNavigationViewBase).visibility = View.VISIBLE
                        findViewById<View>(R.id.mainBase).visibility = View.VISIBLE
                        findViewById<View>(R.id.mainBottomNavigationAddGrowsnapView).visibility = View.VISIBLE

                        searchTagIdList.clear()
                        //厳密には戻る
                        mainSceneManager!!.showGrowsnap()
                    }

                    override fun onDelete(item: ChipsView.ChipsItem) {
                        //タグ削除時
                        val removeTargets = searchTagIdList.filter {
                            it == item.id
                        }
                        for (removeId in removeTargets) {
                            searchTagIdList.remove(removeId)
                        }
                    }

                    override fun onSearch(words: ArrayList<String>) {
                        //検索実行時に呼ばれる処理
                        searchGsFromActionBar(words, searchTagIdList.toIntArray())
                    }

                    override fun onClick() {
                        searchCandidate.visibility = View.VISIBLE
                    }

                }

            }
            // Information tab: clears everything from the previous tab, then shows the title and a
            // home button on the right end.
            R.id.menuInformation -> {

                mainPageToolbar.findViewById<TextView>(R.id.toolbarTitleText).text = ""
                mainPageToolbar.findViewById<ImageView>(R.id.toolbarCenterImage).setImageDrawable(null)
                mainPageToolbar.findViewById<ImageView>(R.id.toolbarCenterImage).visibility = View.GONE
                mainPageToolbar.findViewById<ImageButton>(R.id.toolbarBackImage).setImageDrawable(null)
                mainPageToolbar.findViewById<ImageView>(R.id.toolbarBackImageBudge).visibility = View.GONE

                mainPageToolbar.findViewById<TextView>(R.id.toolbarBackText).text = ""
                mainPageToolbar.findViewById<ImageButton>(R.id.toolbarBackImage).setOnClickListener(OtherBackImageListener)
                //default の時の処理
                mainPageToolbar.findViewById<LinearLayout>(R.id.toolbarBackArea).setOnClickListener(OtherBackAreaListener)


                mainPageToolbar.findViewById<ImageButton>(R.id.toolbarRightEndImage).setImageDrawable(null)
                mainPageToolbar.findViewById<ImageButton>(R.id.toolbarRightEndImage).setOnClickListener(OtherRightEndListener)

                mainPageToolbar.findViewById<ImageButton>(R.id.toolbarRightImage).setImageDrawable(null)
                mainPageToolbar.findViewById<ImageButton>(R.id.toolbarRightImage).setOnClickListener(OtherRightListener)

                //(4)お知らせ
                mainPageToolbar.findViewById<TextView>(R.id.toolbarTitleText).visibility = View.VISIBLE
                mainPageToolbar.findViewById<TextView>(R.id.toolbarTitleText).text = resources.getText(R.string.main_bottom_navigation_title_information)
                mainPageToolbar.findViewById<ImageButton>(R.id.toolbarRightEndImage).setImageResource(R.drawable.ic_icon_menu_home)
                // The home button pops the fragment back stack one entry at a time, for example
                // three pops for three entries, and then shows the home list on item 0.
                mainPageToolbar.findViewById<ImageButton>(R.id.toolbarRightEndImage).setOnClickListener {
                    val back = mainSceneManager?.fragmentManager?.backStackEntryCount ?: 0
                    var i = 0
                    while (i < back) {
                        mainSceneManager?.fragmentManager?.popBackStackImmediate()
                        i += 1
                    }

                    editAccountGrowsnapId = null
                    mainBottomNavigationView.currentItem = 0
                    saveShowFlagment()
                    mainSceneManager?.showGrowsnap()
                }

                // On the detail screen the left area becomes a labelled back arrow that runs
                // onBackPressed.
                if (showFragmentName == InformationDetailFragment::class.java.simpleName) {
                    //(4.1)お知らせ詳細
                    mainPageToolbar.findViewById<ImageButton>(R.id.toolbarBackImage).setImageDrawable(resources.getDrawable(R.drawable.ic_android_back, null))

                    mainPageToolbar.findViewById<TextView>(R.id.toolbarBackText).text = resources.getString(R.string.main_information_detail_header_back)
                    mainPageToolbar.findViewById<LinearLayout>(R.id.toolbarBackArea).setOnClickListener {
                        onBackPressed()
                    }
                }

            }
            else -> {
                //デフォルトの場合
                mainPageToolbar.findViewById<TextView>(R.id.toolbarTitleText).text = ""
                mainPageToolbar.findViewById<ImageView>(R.id.toolbarCenterImage).setImageDrawable(null)
                mainPageToolbar.findViewById<ImageView>(R.id.toolbarCenterImage).visibility = View.GONE
                mainPageToolbar.findViewById<ImageButton>(R.id.toolbarBackImage).setImageDrawable(null)
                mainPageToolbar.findViewById<ImageView>(R.id.toolbarBackImageBudge).visibility = View.GONE

                mainPageToolbar.findViewById<TextView>(R.id.toolbarBackText).text = ""
                mainPageToolbar.findViewById<ImageButton>(R.id.toolbarBackImage).setOnClickListener(OtherBackImageListener)
                //default の時の処理
                mainPageToolbar.findViewById<LinearLayout>(R.id.toolbarBackArea).setOnClickListener(OtherBackAreaListener)


                mainPageToolbar.findViewById<ImageButton>(R.id.toolbarRightEndImage).setImageDrawable(null)
                mainPageToolbar.findViewById<ImageButton>(R.id.toolbarRightEndImage).setOnClickListener(OtherRightEndListener)

                mainPageToolbar.findViewById<ImageButton>(R.id.toolbarRightImage).setImageDrawable(null)
                mainPageToolbar.findViewById<ImageButton>(R.id.toolbarRightImage).setOnClickListener(OtherRightListener)

            }
        }
    }

    /**
     * Collects the growsnap ids stored for each tag id of the account. A growsnap that carries
     * several of the chosen tags appears once per tag: tags [5, 7] on growsnap 10 give [10, 10].
     * It also hides the candidate list.
     */
    private fun searchGsIdByTagId(filterTagId: IntArray): IntArray {
        searchCandidate.visibility = View.GONE
        val tagGsIdList = ArrayList<Int>()
        val accountListId = GrowsnapApplication.instance.accountListId
        filterTagId.forEach { tagId ->
            appComponent().growsnapListDao().selectDataFromTagId(accountListId, tagId)?.forEach { data ->
                tagGsIdList.add(data.accountGrowsnapId)
            }
        }
        return tagGsIdList.toIntArray()
    }

    /**
     * GrowsnapListと検索するAPIを実装
     */
    private fun searchGsFromActionBar(keywordList: ArrayList<String>, filterTagId: IntArray) {
        val imm = getSystemService(Service.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        searchCandidate.visibility = View.GONE
        //グロースナップ検索

        //tagで検索されたgs_idを配列化する
        showGlobalProgress(true)

        val tagSearchGsId = searchGsIdByTagId(filterTagId)

        if (keywordList.isNotEmpty()) {
            val accountListId = GrowsnapApplication.instance.accountListId
            val hash = GrowsnapApplication.instance.getHash()
            Api.searchGrowsnapListId(accountListId, hash, keywordList) { searchGrowsnapIdList ->
                val searchId: IntArray?
                var count = 0
                if (searchGrowsnapIdList != null) {
                    // Sized for both parts, so the shared counter fills the API ids first and then
                    // the tag ids.
                    searchId = IntArray(searchGrowsnapIdList.size + tagSearchGsId.size)
                    searchGrowsnapIdList.forEach {
                        searchId[count] = it
                        count++
                    }
                } else {
                    //通信などでNullで返ってきた場合はタグの検索結果のみ
                    searchId = IntArray(tagSearchGsId.size)
                }

                tagSearchGsId.forEach {
                    searchId[count] = it
                    count++
                }

                val bundle = Bundle()
                bundle.putIntArray("searchGrowsnapIdArray", searchId)
                mainSceneManager!!.showSearchResult(bundle)
                // Chip tags are cleared after each search, so the next search starts with no tags.
                searchTagIdList.clear()

            }
        }
        //キーワードなしの場合はtagSearchGsIdだけで画面遷移
        else {
            val searchId = IntArray(tagSearchGsId.size)
            var count = 0
            tagSearchGsId.forEach {
                searchId[count] = it
                count++
            }

            val bundle = Bundle()
            bundle.putIntArray("searchGrowsnapIdArray", searchId)
            mainSceneManager!!.showSearchResult(bundle)
            searchTagIdList.clear()

        }
    }

    /**
     * Ends a search: shows the main content that the chips onStart hid and removes the progress
     * overlay.
     */
    override fun onSearchGrowsnapListReady() {
        mainBase.visibility = View.VISIBLE
        showGlobalProgress(false)
    }

    /**
     * First link of the guide chain: service guide, then calendar-order guide, then friend-share
     * guide. Each step saves its completion flag and calls the next step, either from the second
     * lambda given to the dialog or at once when the step is skipped.
     */
    private fun showInformationModal(accountListId: Int) {
        val getInitialCoachFinish = SharedPrefUtil(this).getInitialCoachFinish(accountListId)
        if (!getInitialCoachFinish && !isShowDialog && !isCheckPermission) {
            isShowDialog = true
            GrowsnapServiceInformationDialog(this).show(ShowInformationModalAction(this), {
                isShowDialog = false
                val coachMarkLayer = findViewById<FrameLayout>(R.id.mainPageCoachLayer)
                coachMarkLayer.visibility = View.GONE

                //初回起動処理の終了を保存
                SharedPrefUtil(this).setInitialCoachFinish(accountListId, true)

                //ガイドのダイアログ終了後に
                showOrderInformationModal(accountListId)

                onClickCoachSkip()

            })
        } else {
            showOrderInformationModal(accountListId)
        }
    }


    /**
     * The order guide shows only after the first guide is done and before its own flag is set. If
     * a dialog is already open, or the account has no growsnap data (count <= 0), it moves on to
     * the friend-share step without saving its own flag.
     */
    private fun showOrderInformationModal(accountListId: Int) {
        val getInitialCoachFinish = SharedPrefUtil(this).getInitialCoachFinish(accountListId)
        val getOrderCoachFinish = SharedPrefUtil(this).getOrderCoachFinish(accountListId)
        if (getInitialCoachFinish && !getOrderCoachFinish) {
            val countGsData = appComponent().growsnapListDao().countGsData(accountListId)
            if (isShowDialog || countGsData <= 0) {
                showFriendShareInformationModal(accountListId)
                return
            }
            isShowDialog = true
            CalendarOrderInformationDialog(this).show(ShowOrderInformationModalAction(this, accountListId), {
                isShowDialog = false
                val coachMarkLayer = findViewById<FrameLayout>(R.id.calendarOrderCoachLayer)
                coachMarkLayer.visibility = View.GONE

                //注文ガイドの終了を保存
                SharedPrefUtil(this).setOrderCoachFinish(accountListId, true)

                //ガイドのダイアログ終了後に
                showFriendShareInformationModal(accountListId)

                onClickCoachSkip()

            })
        } else {
            showFriendShareInformationModal(accountListId)
        }
    }

    /**
     * The friend-share dialog appears only when the account has no shares (count == 0). The flag
     * is saved in both cases, so this step runs at most once per account.
     */
    private fun showFriendShareInformationModal(accountListId: Int) {
        val getInitialCoachFinish = SharedPrefUtil(this).getInitialCoachFinish(accountListId)
        val getFriendShareInformation = SharedPrefUtil(this).getFriendShareInformation(accountListId)
        if (getInitialCoachFinish && !getFriendShareInformation) {
            if (SharedPrefUtil(this).getFriendShareCount(accountListId) == 0) {
                //moadl表示
                val dialog = FriendShareInformationDialog()
                dialog.settingButtonListener = {
                    goShareSetting()
                }
                dialog.show(supportFragmentManager, "friendShareInformationDialog")
            }
            SharedPrefUtil(this).setFriendShareInformation(accountListId, true)
        }
    }

    /**
     * The button is disabled at once so repeated taps do not start two flows. If the account has
     * child tags (type 1 and childrenFlg 1), AddGrowsnapClickTask takes over. Otherwise the stored
     * theme selection is cleared, the gallery opens, and the button is enabled again.
     */
    private fun onAddGrowsnapClick() {
        addGrowsnapButton.isEnabled = false
        tagDataList = appComponent().tagDao().selectAll(GrowsnapApplication.instance.user.accountListId) ?: listOf()
        val filterList = tagDataList!!.filter {
            it.type == 1 && it.childrenFlg == 1
        }
        //お子様タグがある場合は、お子様が選択されているか、子供の選択を行う画面に遷移する
        if (filterList.isNotEmpty()) {
            launchUI(this, AddGrowsnapClickTask(this, filterList))
        } else {
            //SharedPrefUtilのthemeSelect情報を削除
            SharedPrefUtil(this).removeThemeSelectFrom()
            forwardGalleryActivity()
            addGrowsnapButton.isEnabled = true
        }
    }

    private fun onClickCoachSkip() {
        val accountListId = activeUserData?.accountListId ?: -1
        SharedPrefUtil(this).getGuideCoachFinish(accountListId)
    }

    /**
     * イベント通知のアラームを設定する
     */
    private fun setEventAlarm() {
        val accountListId = GrowsnapApplication.instance.user.accountListId
        val notificationSetting = appComponent().notificationSettingDao().select(accountListId)
        notificationSetting?.let {
            val receiver = ComponentName(this, BootBroadcastReceiver::class.java)
            val util = SharedPrefUtil(this)
            if (it.notificationEventFlg) {
                util.setNeedEventNotification(true)
                util.setEventNotificationAccountListId(accountListId)
                packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                setAlarm(this)
            } else {
                util.setNeedEventNotification(false)
                util.setEventNotificationAccountListId(-1)
                packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
            }
        }
    }

    /**
     * チケット期限通知のアラームを設定する
     */
    private fun setTicketExpiredAlarm() {
        val accountListId = GrowsnapApplication.instance.user.accountListId
        val notificationSetting = appComponent().notificationSettingDao().select(accountListId)
        notificationSetting?.let {
            val receiver = ComponentName(this, BootBroadcastReceiver::class.java)
            val util = SharedPrefUtil(this)
            if (it.notificationCustomerFlg) {
                util.setNeedTicketExpiredNotification(true)
                util.setTicketExpiredNotificationAccount(accountListId)
                packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                setTicketAlarm(this)
            } else {
                util.setNeedTicketExpiredNotification(false)
                util.setTicketExpiredNotificationAccount(-1)
                if (!it.notificationEventFlg) {
                    packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
                }
            }
        }
    }

    /**
     * Refreshes the badge first, then opens the news or customer detail found for this account. If
     * no row is found no detail opens, but the toolbar still switches to the back arrow.
     */
    override fun onClickInformation(isNews: Boolean, notificationListId: Int) {
        val accountListId = activeUserData?.accountListId ?: -1
        val notOpened = appComponent().customerNotificationDao().existsNotOpened(accountListId)
                || appComponent().newsNotificationDao().existsNotOpened(accountListId)
        showInformationBadge(notOpened)

        if (isNews) {
            // お知らせ
            appComponent().newsNotificationDao().selectByNotificationNewsListId(notificationListId, accountListId)?.let {
                mainSceneManager!!.showInformationDetail(isNews, null, it)
            }
        } else {
            // お願い
            appComponent().customerNotificationDao().selectByNotificationCustomerListId(notificationListId, accountListId)?.let {
                mainSceneManager!!.showInformationDetail(isNews, it, null)
            }
        }
        mainPageToolbar!!.findViewById<ImageButton>(R.id.toolbarBackImage).setImageDrawable(resources.getDrawable(R.drawable.ic_android_back, null))

        mainPageToolbar!!.findViewById<TextView>(R.id.toolbarBackText).text = resources.getString(R.string.main_information_detail_header_back)
        mainPageToolbar!!.findViewById<LinearLayout>(R.id.toolbarBackArea).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onApiProcess(showProgress: Boolean) {
        showGlobalProgress(showProgress)
    }

    override fun updateInformation() {
        val accountListId = activeUserData?.accountListId ?: -1
        val notOpened = appComponent().customerNotificationDao().existsNotOpened(accountListId)
                || appComponent().newsNotificationDao().existsNotOpened(accountListId)
        showInformationBadge(notOpened)
    }

    /**
     * Moves the bar to Order and shows the order fragment without pending ids.
     */
    override fun onClickInformationOrder() {
        mainBottomNavigationView.currentItem = 3
        mainSceneManager?.showOrder()
    }

    /**
     * Opens the user's own growsnap detail with refresh on the home item.
     */
    override fun onnClickInformationGrowsnapDetail(accountGrowsnapId: Int) {
        //グロースナップ詳細画面へ遷移する
        mainBottomNavigationView.currentItem = 0
        mainSceneManager?.showGrowsnapDetailRefresh(accountGrowsnapId)
        saveShowFlagment()
    }

    /**
     * Opens a friend's shared growsnap detail on the home item.
     */
    override fun onClickReaction(sharedAccountGrowsnapId: Int) {
        //フレンドシェアgsDetail画面へ遷移する
        mainBottomNavigationView.currentItem = 0
        mainSceneManager?.showSharedGrowsnapDetail(sharedAccountGrowsnapId)
        saveShowFlagment()
    }

    /**
     * 前画面へ戻る
     */
    override fun onBackPressed() {

        val coachMarkLayer1 = findViewById<FrameLayout>(R.id.growsnapDetailCoachLayer)
        coachMarkLayer1.visibility = View.GONE

        if (showFragmentName == mainSceneManager!!.growsnapDetailFragment.javaClass.simpleName
                || showFragmentName == mainSceneManager!!.sharedGrowsnapDetailFragment.javaClass.simpleName) {
            if (!GrowsnapApplication.instance.activityBackStack.isEmpty()) {
                // Applies only when the activity history is not empty and the previous activity is
                // the calendar. The home list is recorded as current before going back.
                if (beforeActivityName == CalendarActivity::class.java.name) {
                    mainSceneManager!!.showFragmentName = "GrowsnapFragment"
                    saveShowFlagment()
                    backActivity()
                    return
                }
            }
        }

        //Themeにおけるオーバーライド処理などのバックスタック処理を行う関数
        if (showFragmentName == mainSceneManager!!.themeFragment.javaClass.simpleName) {
            // A true return from the fragment means it handled back itself, for example inside its
            // own pages.
            if (mainSceneManager!!.themeFragment.onBackPressed()) {
                return
            }
        }

        if (showFragmentName == mainSceneManager!!.orderFragment.javaClass.simpleName) {
            if (mainSceneManager!!.orderFragment.onBackPressed()) {
                return
            }
        }

        if (showFragmentName == mainSceneManager!!.growsnapSearchResultFragment.javaClass.simpleName) {
            val chipsView = findViewById<ChipsView>(R.id.searchActionBar)
            //search表示
            if (chipsView.visibility == View.VISIBLE) {
                findViewById<ChipsView>(R.id.searchActionBar).visibility = View.GONE
                searchCandidate.visibility = View.GONE
                findViewById<View>(R.id.mainBottomNavigationViewBase).visibility = View.VISIBLE
                findViewById<View>(R.id.mainBottomNavigationAddGrowsnapView).visibility = View.VISIBLE
                findViewById<View>(R.id.mainBase).visibility = View.VISIBLE
                //厳密には戻る
                mainSceneManager!!.showGrowsnap()
                return
            }
        }
        if (mainSceneManager!!.fragmentManager.backStackEntryCount > 0) {
            // A pop that throws is logged, and the rest of the back handling still runs.
            try {
                mainSceneManager!!.fragmentManager.popBackStackImmediate()
            } catch (e: Exception) {
                Log.log(e)
            }

            // The new top entry's name becomes the current fragment name for later checks.
            if (mainSceneManager!!.fragmentManager.backStackEntryCount > 0) {
                var backStackEntry = mainSceneManager!!.fragmentManager.getBackStackEntryAt(mainSceneManager!!.fragmentManager.backStackEntryCount - 1)
                mainSceneManager!!.showFragmentName = backStackEntry.name
                showFragmentName = mainSceneManager!!.showFragmentName
            }
            // Keeps the currentItem writes below from running a second navigation. It is reset to
            // false before returning.
            isBackButtonChange = true
            if (mainSceneManager!!.fragmentManager.backStackEntryCount > 0) {

                var backFragmentPosition: Int = mainSceneManager!!.fragmentManager.backStackEntryCount - 1
                if (backFragmentPosition < 0) {
                    backFragmentPosition = 0
                }
                var backStackEntry = mainSceneManager!!.fragmentManager.getBackStackEntryAt(backFragmentPosition)

                Log.log("back fragment = " + backStackEntry.name)
                // Maps the top entry's name to a bar index. Home and Information also rebuild the
                // toolbar, and home restarts the guide chain from the order step.
                if (backStackEntry.name == "GrowsnapFragment") {
                    //(1)グロースナップ
                    mainBottomNavigationView.currentItem = 0
                    mainSceneManager?.showGrowsnap()
                    setMainFragmentActionBarIcon(R.id.menuGrowsnap)

                    //確認モーダル
                    val accountListId = activeUserData?.accountListId ?: -1
                    if (accountListId > 0) {
                        showOrderInformationModal(accountListId)
                    }
                } else if (backStackEntry.name == "ThemeFragment") {
                    //(2)デザイン
                    mainBottomNavigationView.currentItem = 1
                } else if (backStackEntry.name == "GrowsnapFragment") {
                    //(1.1)グロースナップ一覧結果
                    //何もしない
                } else if (backStackEntry.name == "OrderFragment") {
                    //(3)注文
                    mainBottomNavigationView.currentItem = 3
                } else if (backStackEntry.name == "InformationFragment") {
                    //(4)お知らせ
                    mainBottomNavigationView.currentItem = 4
                    setMainFragmentActionBarIcon(R.id.menuInformation)
                } else if (backStackEntry.name == "InformationDetailFragment") {
                    //(4)お知らせ
                    mainBottomNavigationView.currentItem = 4
                    setMainFragmentActionBarIcon(R.id.menuInformation)
                } else if (backStackEntry.name == "GrowsnapDetailFragment") {
                    mainBottomNavigationView.currentItem = 0
                }
            } else if (mainSceneManager!!.fragmentManager.backStackEntryCount == 0) {
                mainBottomNavigationView.currentItem = 0
                mainSceneManager?.showGrowsnap()
                mainSceneManager!!.showFragmentName = "GrowsnapFragment"
                showFragmentName = mainSceneManager!!.showFragmentName
                setMainFragmentActionBarIcon(R.id.menuGrowsnap)

                //確認モーダル
                val accountListId = activeUserData?.accountListId ?: -1
                if (accountListId > 0) {
                    showOrderInformationModal(accountListId)
                }
            }
            isBackButtonChange = false
            return
        }

        super.onBackPressed()
    }

    /**
     * A null id acts as back. Otherwise the growsnap is looked up in the user's own data and then
     * in shared data, its thumbnail is copied for SNS use, and the matching detail opens. If
     * neither lookup finds the id, the method returns before any navigation.
     */
    override fun onReplaceFragment(accountGrowsnapId: Int?) {
        if (accountGrowsnapId == null) {
            onBackPressed()
            return
        }
        editAccountGrowsnapId = accountGrowsnapId
        var gsData: RealmObject? = GrowsnapListData().selectAt(db!!, editAccountGrowsnapId!!)
        if (gsData == null) {
            gsData = appComponent().sharedGrowsnapDao().select(editAccountGrowsnapId!!)
        }
        // Decides both the thumbnail source and which detail fragment opens. Shared thumbnails are
        // fetched from the connected account's storage directory.
        val b = gsData is GrowsnapListData
        if (b) {
            //自分のgsの場合
            gsData as GrowsnapListData
            if (gsData.gsThumbnailFile != null) {
                val resourceName = gsData.gsThumbnailFile!!
                getFile("gs_thumb", resourceName, null) { file ->
                    getS3GsThumb(file)
                }
            }
        } else {
            if (gsData !is SharedGrowsnapData) {
                return
            }
            //共有gsの場合
            if (gsData.gsThumbnailFile != null) {
                val resourceName = gsData.gsThumbnailFile!!
                getFile("gs_thumb", resourceName, gsData.connectAccountS3Dir) { file ->
                    getS3GsThumb(file)
                }
            }
        }

        val bundle = Bundle()
        bundle.putInt("growsnapListId", accountGrowsnapId)
        bundle.putInt("childrenAccountId", selectedChildrenAccountId)

        if (b) {
            mainSceneManager!!.showGrowsnapDetail(accountGrowsnapId)
        } else {
            mainSceneManager?.showSharedGrowsnapDetail(accountGrowsnapId)
        }

        saveShowFlagment()
    }

    /**
     * thumbnailから、SDカードの/pictures/growsnap/snsへ保存
     * 一旦SNS用のpathに入れておく
     */
    private fun getS3GsThumb(file: File?) {
        if (file == null) {
            return
        }

        val picturesPath = File(Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_PICTURES + "/growsnap/sns")
        if (!picturesPath.exists()) {
            picturesPath.mkdirs()
        }
        //端末のギャラリーに表示されないようにする
        val noMediaFile = File(picturesPath.path, ".nomedia")
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile()
            } catch (e: Exception) {
            }
        }

        val type = getImageFIleType(file)
        val extension = type?.let { "." + type } ?: ""
        val temporaryFile = File(picturesPath, "image$extension")

        try {
            file.copyTo(temporaryFile, true)
        } catch (e: Exception) {
            Log.log(e.message)
        }
    }


    /**
     * GrowsnapModelPartialデータからGsEditor(編集できるActivity)へ遷移する
     * 編集用のArgumentをbundleに設定する
     */
    override fun onForwardEditClick(data: GrowsnapModelPartial) {
        if (data == null) return
        // Removes the files directly inside cache/gs_editor before the editor opens.
        val path = cacheDir.path + "/gs_editor"
        val cacheDirectory = File(path)
        if (cacheDirectory.exists()) {
            try {
                cacheDirectory.listFiles().forEach { file ->
                    file.delete()
                }
            } catch (e: Exception) {
            }
        }
        val bundle = setGrowsnapModelPartial(data)
        forwardActivity(GrowsnapEditorActivity::class.java, true, null, null, bundle)
        return
    }

    /***
     * GrowsnapモデルPartialデータから、Webバージョンの共有画面へ遷移する
     * 遷移前にApiで共有URLを取得し、あればbundleに設定する
     */
    override fun onWebShareClick(data: GrowsnapModelPartial) {
        if (data == null) return
        GlobalScope.launch(Dispatchers.Main) {
            showGlobalProgress(true)
            val accountGrowsnapId = data.account_growsnap_id!!
            val result = Api.getWebShareDetail(accountGrowsnapId)
            showGlobalProgress(false)
            val bundle = setGrowsnapModelPartial(data)
            if (result != null && result.isNotEmpty()) {
                bundle.putString("share_url", result.first().webUrl)
            }
            forwardActivity(WebShareActivity::class.java, true, null, null, bundle)
        }
    }

    /**
     * テーマが選択された後に、受け取った後の挙動
     */
    override fun onSelectedTheme(data: GrowsnapCreatePrepareData, targetDate: String) {
        val bundle = Bundle()
        bundle.putParcelable("growsnapCreatePrepareData", Parcels.wrap(data))
        val result: MutableMap<String, Any> = HashMap()
        result["nextPageName"] = "GrowsnapInputActivity"
        // カレンダー経由の場合、日付を渡す
        if (targetDate != "") {
            val date = targetDate.parseDate()
            date?.let {
                result["target_date"] = it.time
            }
        }
        forwardActivity(GalleryActivity::class.java, true, result, null, bundle)
    }


    /**
     * お子さま編集画面へ遷移する
     */
    override fun onChildClick(childrenAccountId: Int?) {
        // A null child id is ignored.
        if (childrenAccountId == null) return
        val data: MutableMap<String, Any> = HashMap()
        data["accountChildrenId"] = childrenAccountId
        forwardActivity(ChildEditActivity::class.java, false, data)
    }

    /**
     * お子さまが選択された場合の処理
     */
    override fun onSelectedChild(childrenAccountId: Int?) {
        if (childrenAccountId == null) {
            return
        }
        // Null ids are ignored, so an earlier selection is kept.
        selectedChildrenAccountId = childrenAccountId
    }

    /**
     * グロースナップが選択された時の処理
     */
    override fun onSelectedGrowsnap(accountGrowsnapId: Int, childrenAccountId: Int?) {
        val bundle = Bundle()
        bundle.putInt("growsnapListId", accountGrowsnapId)
        // childrenAccountId must be non-null here.
        bundle.putInt("childrenAccountId", childrenAccountId!!)
        val gdData = appComponent().growsnapListDao().select(accountGrowsnapId)
        val sgdData = appComponent().sharedGrowsnapDao().select(accountGrowsnapId)

        // Own data takes priority over shared data when both hold the id. If neither holds it,
        // nothing opens.
        when {
            gdData != null -> {
                mainSceneManager?.showGrowsnapDetail(accountGrowsnapId)
                saveShowFlagment()
            }
            sgdData != null -> {
                mainSceneManager?.showSharedGrowsnapDetail(accountGrowsnapId)
            }
        }
    }

    /**
     * Sets toolbar and bottom bar visibility per fragment. A type of "start" hides them: the
     * toolbar for details, the toolbar and both bars for Theme and Order, and only the bars for
     * Information. Any other type shows them again. The home list always shows all three.
     */
    @SuppressLint("ResourceType")
    override fun onMainFragmentChange(fragmentName: String, type: String) {
        //mainFragmentのBottomここから
        if ("GrowsnapFragment" == fragmentName) {
            //(1)グロースナップ
            mainPageToolbarArea.visibility = View.VISIBLE
            mainBottomNavigationViewBase.visibility = View.VISIBLE
            mainBottomNavigationAddGrowsnapView.visibility = View.VISIBLE
        }
        if (GrowsnapDetailFragment::class.java.simpleName == fragmentName) {

            if (type == "start") {
                mainPageToolbarArea.visibility = View.GONE
            } else {
                mainPageToolbarArea.visibility = View.VISIBLE
            }
            mainBottomNavigationViewBase.visibility = View.VISIBLE
            mainBottomNavigationAddGrowsnapView.visibility = View.VISIBLE

        }
        if (SharedGrowsnapDetailFragment::class.java.simpleName == fragmentName) {

            if (type == "start") {
                mainPageToolbarArea.visibility = View.GONE
            } else {
                mainPageToolbarArea.visibility = View.VISIBLE
            }
            mainBottomNavigationViewBase.visibility = View.VISIBLE
            mainBottomNavigationAddGrowsnapView.visibility = View.VISIBLE

        }
        if (listOf("ThemeFragment", "OrderFragment").contains(fragmentName)) {
            //(2)デザイン
            //(3)注文
            if (type == "start") {
                mainPageToolbarArea.visibility = View.GONE
                mainBottomNavigationViewBase.visibility = View.GONE
                mainBottomNavigationAddGrowsnapView.visibility = View.GONE
            } else {
                mainPageToolbarArea.visibility = View.VISIBLE
                mainBottomNavigationViewBase.visibility = View.VISIBLE
                mainBottomNavigationAddGrowsnapView.visibility = View.VISIBLE
            }
        }
        if (listOf("InformationFragment", "InformationDetailFragment").contains(fragmentName)) {

            //(4.1)お知らせ詳細
            if (type == "start") {
                mainBottomNavigationViewBase.visibility = View.GONE
                mainBottomNavigationAddGrowsnapView.visibility = View.GONE
            } else {
                mainBottomNavigationViewBase.visibility = View.VISIBLE
                mainBottomNavigationAddGrowsnapView.visibility = View.VISIBLE
            }
        }
        //mainFragmentのBottomここまで
    }



    /**
     * Closes the search overlay and restores the header and bars. When the activity history is not
     * empty, it first runs the normal back handling; otherwise it only moves the bar to home.
     */
    override fun onBackButtonPressed() {
        if (!GrowsnapApplication.instance.activityBackStack.isEmpty()) {
            onBackPressed()
            findViewById<ChipsView>(R.id.searchActionBar).visibility = View.GONE
            searchCandidate.visibility = View.GONE
            val mainHeader = findViewById<View>(R.id.mainPageToolbar)
            mainHeader.visibility = View.VISIBLE
            findViewById<View>(R.id.mainBottomNavigationViewBase).visibility = View.VISIBLE
            findViewById<View>(R.id.mainBottomNavigationAddGrowsnapView).visibility = View.VISIBLE
            return
        } else {
            mainBottomNavigationView.currentItem = 0
            findViewById<ChipsView>(R.id.searchActionBar).visibility = View.GONE
            searchCandidate.visibility = View.GONE
            val mainHeader = findViewById<View>(R.id.mainPageToolbar)
            mainHeader.visibility = View.VISIBLE
            findViewById<View>(R.id.mainBottomNavigationViewBase).visibility = View.VISIBLE
            findViewById<View>(R.id.mainBottomNavigationAddGrowsnapView).visibility = View.VISIBLE
        }
        return
    }


    /**
     * Hides the bottom bar and detail views while the edit dialog is open and shows them again
     * when it closes. The `?.` calls cover layouts where those views do not exist.
     */
    override fun onGrowsnapDetailEditDialogCall(isOpen: Boolean) {
        findViewById<View>(R.id.mainBottomNavigationViewBase).visibility = if (isOpen) View.GONE else View.VISIBLE
        findViewById<View>(R.id.mainBottomNavigationAddGrowsnapView).visibility = if (isOpen) View.GONE else View.VISIBLE
        findViewById<ConstraintLayout>(R.id.growsnapDetailForeground)?.visibility = if (isOpen) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(2131296992)?.visibility = if (isOpen) View.GONE else View.VISIBLE
    }


    /**
     * Shows the detail coach layer and consumes every touch on it. On finger lift inside the
     * mask's hole circle, the layer closes and home is selected. With no circle, any lift closes
     * it. The first-run flag is saved when the layer is shown, not when it is dismissed.
     */
    override fun onShowFirstGrowsnapDetail(updateListener: () -> Unit) {
        val coachMarkLayer = findViewById<FrameLayout>(R.id.growsnapDetailCoachLayer)
        coachMarkLayer.visibility = View.VISIBLE


        coachMarkLayer.setOnTouchListener { _, ev ->
            val action = ev.action
            if (action == MotionEvent.ACTION_UP) {
                val circle = findViewById<PerforatedOverlayView>(R.id.growsnapDetailCoachMask).hallCircle
                circle?.let {
                    val isIn = circle.isInnerPoint(ev.x, ev.y)

                    if (isIn) {
                        coachMarkLayer.visibility = View.GONE

                        mainBottomNavigationView.currentItem = 0
                        saveShowFlagment()
                    }
                } ?: let {
                    coachMarkLayer.visibility = View.GONE
                }
            }
            true
        }

        val accountListId = GrowsnapApplication.instance.accountListId
        SharedPrefUtil(this).setInitialCoachFinish(accountListId, true)
    }

    override fun onWebViewError() {
        launchUI(this, WebViewErrorTask(this))
    }

    /**
     * Starts creation from a calendar event. A missing start date shows a toast and stops. A
     * non-zero design category preselects the theme and goes to input; 0 goes to theme selection.
     * The event's tag id string is saved under SHARED_PREF_KEY_SELECTED_TAG_LIST for the next
     * screens.
     */
    override fun onCalendarClick(type: Int, event: CalendarData) {
        GlobalScope.launch(Dispatchers.Main) {
            showGlobalProgress(true)
            if (event.startDate == null) {
                showGlobalProgress(false)
                Toast.makeText(this@MainActivity, R.string.calendar_event_load_failed, Toast.LENGTH_SHORT).show()
                return@launch
            }
            val extra = GrowsnapCreatePrepareData()
            extra.calendarId = event.accountCalendarId
            extra.commonCalendarId = event.calendarListId
            val data: MutableMap<String, Any>
            if (event.designCategoriesId != 0) {
                extra.themeId = event.designCategoriesId
                extra.themeTitle = event.name
                extra.personLang = event.niPersonLang
                data = hashMapOf(Pair("multiple", true), Pair("target_date", event.startDate?.time
                        ?: Date().time), Pair("nextPageName", "GrowsnapInputActivity"))
            } else {
                extra.themeTitle = event.name
                data = hashMapOf(Pair("multiple", true), Pair("target_date", event.startDate?.time
                        ?: Date().time), Pair("nextPageName", "ThemeSelectActivity"))
            }
            PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit().putString(MainActivity.SHARED_PREF_KEY_SELECTED_TAG_LIST, event.accountTagId).apply()
            val bundle = Bundle()
            bundle.putParcelable("growsnapCreatePrepareData", Parcels.wrap(extra))
            forwardActivity(GalleryActivity::class.java, true, data, null, bundle)
            showGlobalProgress(false)
        }
    }

    /**
     * Opens the gallery for photo print upload, limited to count images and carrying the web page
     * to return to.
     */
    override fun onPhotoPrintClick(repage: String, count: Int) {
        val data: MutableMap<String, Any> = HashMap()
        data["multiple"] = true
        data["nextPageName"] = "PhotoPrintUploadActivity"
        data["webRepage"] = repage
        data["maxCount"] = count
        val extra = GrowsnapCreatePrepareData()
        val bundle = Bundle()
        bundle.putParcelable("growsnapCreatePrepareData", Parcels.wrap(extra))
        forwardActivity(GalleryActivity::class.java, true, data, null, bundle)
    }

    /**
     * Clears history and the fragment stack, then puts MainActivity on the activity stack so that
     * leaving the mypage history screen comes back here.
     */
    override fun onOrderHistory() {
        val data = mapOf<String, Any>(Pair("go_history", true))
        clearHistoryStack()
        mainSceneManager?.fragmentManager?.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        addActivityStack(MainActivity::class.java)
        forwardActivity(MyPageV2Activity::class.java, false, data)
    }

    override fun onClickCreateGs() {
        onAddGrowsnapClick()
    }
    /**
     * Records the growsnap for the next Order selection and moves the bar to Order.
     */
    override fun onOrderCalendar(growsnapId: Int) {
        editAccountGrowsnapId = null
        orderCalendarGrowsnapId = growsnapId
        mainBottomNavigationView.currentItem = 3
        showFragmentName = OrderFragment::class.java.simpleName
    }
    /**
     * "design" marks the theme fragment as new-design and opens Theme. Any other value opens
     * Order, and "order_nenga" also sets the order fragment's flag.
     */
    override fun onClickCampaignBanner(type: String) {
        if (type == "design") {
            mainSceneManager?.themeFragment?.isNewDesign = true
            editAccountGrowsnapId = null
            mainBottomNavigationView.currentItem = 1
            showFragmentName = ThemeFragment::class.java.simpleName
        } else {
            if (type == "order_nenga") {
                mainSceneManager?.orderFragment?.isOrderNanga = true
            }
            editAccountGrowsnapId = null
            mainBottomNavigationView.currentItem = 3
            showFragmentName = OrderFragment::class.java.simpleName
        }
    }

    override fun onClickPrevCalendar() {
        val data = mapOf<String, Any>(Pair("go_calendar_history", true))
        clearHistoryStack()
        forwardActivity(MyPageV2Activity::class.java, true, data)
    }

    /**
     * Closes all activities and starts a fresh MainActivity on the home list.
     */
    override fun onShowInitMainFragment() {
        finishAllActivity()
        forwardActivity(MainActivity::class.java, false, mapOf<String, Any>(Pair("mainPageKey", "GrowsnapFragment")))
    }

    override fun onTransitionShareSetting() {
        goShareSetting()
    }

    override fun onShareFriend(accountGrowsnapId: Int, friendList: List<GrowsnapShareAccountModel>) {
        val data: MutableMap<String, Any> = HashMap()
        data["accountGrowsnapId"] = accountGrowsnapId
        val args = Bundle()
        // Each friend is wrapped with Parceler on its own so the list can travel as parcelables.
        args.putParcelableArrayList("friendList", ArrayList(friendList.map { Parcels.wrap(it) }))

        forwardActivity(FriendShareActivity::class.java, false, data, null, args)
    }

    companion object {
        /**
         * The photo and album keys are used with "_" plus the account id, so each account has its
         * own shown flag.
         */
        const val SHARED_PREF_KEY_FREE_PHOTO_PRINT_NAVI = "freePhotoPrintNaviShowFinish" //freePhotoPrintNavi
        const val SHARED_PREF_KEY_FREE_ALBUM_PRINT_NAVI = "freeAlbumPrintNaviShowFinish" //freeAlbumPrintNavi

        const val SHARED_PREF_KEY_SELECTED_TAG_LIST = "selectedTagIdList"
    }

}
