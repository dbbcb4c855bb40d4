/*
 * Base activity that the app's screens extend to share sign-in restoration, progress display,
 * error dialogs, preference-backed user data and navigation through an application-wide back
 * stack. onCreate opens the database and progress view and, after a process restart, rebuilds the
 * user from saved state; onResume then rebuilds the bitmap cache, resolves the account and only
 * afterwards calls the onShow hook. Navigation goes through forwardActivity, which pushes entries
 * onto GrowsnapApplication's activityBackStack that backActivity pops and replays. Screens that
 * need storage permission park their forward request until permissionsResult replays it.
 */
package jp.co.welvelix.growsnap

import android.Manifest
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.collection.LruCache
import androidx.core.app.ActivityCompat
import androidx.preference.PreferenceManager

import java.net.UnknownHostException

import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.common.AuthorityManager
import jp.co.welvelix.growsnap.common.CognitoManager
import jp.co.welvelix.growsnap.common.DataManager
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.HashUtils
import jp.co.welvelix.growsnap.common.Log
import jp.co.welvelix.growsnap.common.RealmWrapper
import jp.co.welvelix.growsnap.common.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
import jp.co.welvelix.growsnap.common.checkPermissionReadWriteExternalStorage
import jp.co.welvelix.growsnap.common.getStringFromResource
import jp.co.welvelix.growsnap.common.mMemoryCache
import jp.co.welvelix.growsnap.common.showDialog
import jp.co.welvelix.growsnap.component.GlobalProgress
import jp.co.welvelix.growsnap.data.ActiveUserData
import jp.co.welvelix.growsnap.data.ActivityStackData

import org.parceler.Parcels

open class BaseActivity : AppCompatActivity(), Api.ApiInterface {

    /**
     * Opened in onCreate and closed in onDestroy, so it is only usable between those two
     * callbacks.
     */
    protected var db: RealmWrapper? = null

    /**
     * Holds every argument of a forwardActivity call so the same call can be repeated once storage
     * permission is granted.
     */
    data class ForwardActivityPermissionStack(
        var to: Class<*>,
        var stack: Boolean = true,
        var extra: Map<String, Any?>? = null,
        var extraList: HashMap<String, ArrayList<String>>? = null,
        var bundle: Bundle? = null,
        var flags: List<Int>? = null
    )

    /**
     * Set by forwardActivity for the permission-gated screens and cleared only after a granted
     * result has replayed it.
     */
    private var forwardActivityPermissionStackData:ForwardActivityPermissionStack? = null
    /**
     * Keeps a second network-error dialog from stacking on the first; the dialog's button resets
     * it.
     */
    private var isShowNetworkFailedDialog = false
    private var progress: GlobalProgress? = null

    var activeUserData: ActiveUserData? = null

    /**
     * True from onResume to onStop; showGlobalProgress does nothing while it is false.
     */
    var isActive = false
    var isBootedApp = false
    var isShow600Dialog = false
    var showProgressState = false //GlobalProgress表示/非表示状態

    /**
     * Locks every subclass to portrait before any other setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        db = DataManager.getDataBase(this)

        progress = GlobalProgress(this)
        progress?.ownerActivity = this

        // restore user data from saved instance state
        if (savedInstanceState != null && GrowsnapApplication.getInstance().user.accountListId == -1) {
            GrowsnapApplication.getInstance().user = savedInstanceState.getParcelable<ActiveUserData>("activeUserData") ?: ActiveUserData()
            activeUserData = GrowsnapApplication.getInstance().user
            GrowsnapApplication.getInstance().createTransferUtility(true)
            GrowsnapApplication.getInstance().growsnapService?.startFileManager()
        }

        // The CognitoManager is created once per application and shared by every later activity.
        if(GrowsnapApplication.getInstance().cognitoManager == null){
            GrowsnapApplication.getInstance().cognitoManager = CognitoManager(this)
        }

        // Registers this activity as the Api callback target, so onAlertMessage and onFailure
        // dialogs open over the most recently created screen.
        Api.setApiInterface(this)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Hook for subclasses, called at the end of onResume once restoreAccountId has finished,
     * possibly after an asynchronous sign-in check.
     */
    open fun onShow() {

    }

    override fun onResume() {
        super.onResume()

        // The cache size is in kilobytes: one eighth of the per-app memory class, e.g. a
        // memoryClass of 256 MB gives 256 * 1024 / 8 = 32768 KB, and sizeOf charges each bitmap by
        // byteCount / 1024 to match.
        if (mMemoryCache == null) {
            val am = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memClass = am.memoryClass
            val maxSize = memClass * 1024 / 8
            mMemoryCache = object : LruCache<String, Bitmap>(maxSize) {
                override fun sizeOf(key: String, value: Bitmap): Int {
                    return value.byteCount / 1024
                }
            }
        }

        // Refreshed on every resume because the application user can be replaced by another screen
        // while this one is paused.
        activeUserData = GrowsnapApplication.getInstance().user
        isBootedApp = checkBooted()
        isActive = true

        restoreAccountId{
            onShow()
        }
    }

    /**
     * A user already loaded goes straight to checkFile and the callback. The listed sign-in and
     * sign-up screens skip the check, since they run before any account exists.
     */
    private fun restoreAccountId(callback: () -> Unit){
        if (GrowsnapApplication.getInstance().user.accountListId != -1) {
            checkFile()
            callback()
            return
        }
        if (this is LaunchActivity || this is SplashActivity || this is SignUpActivity || this is SignInActivity || this is UnregisterActivity
            || this is PasswordFogotActivity || this is InputAuthNumberActivity) {
            callback()
            return
        }
        // The sign-in check runs asynchronously, and onShow is called whether or not sign-in
        // succeeds, back on the main thread (the check answers on a worker thread).
        AuthorityManager.checkSignIn { isSignin, _ -> runOnUiThread {
            if (isSignin) {
                activeUserData = GrowsnapApplication.getInstance().user
                checkFile()
            }
            callback()
        } }
    }

    fun myContext(): Context = this

    /**
     * onStartFlg makes this run at most once per application process, and only when both an
     * account id and the application hash are present. The progress shown here is hidden by the
     * block passed to launchUI.
     */
    fun checkFile() {
        if (GrowsnapApplication.getInstance().onStartFlg) return
        GrowsnapApplication.getInstance().onStartFlg = true

        val accountListId = activeUserData?.accountListId
        val hash = GrowsnapApplication.getInstance().hash

        if (accountListId != null && accountListId != -1 && hash != "") {
            showGlobalProgress()
            launchUI(this) {
                showGlobalProgress(false)
            }
        }
    }

    /**
     * Shown once at a time, guarded by isShow600Dialog, with a null server message falling back to
     * the generic fatal-error text.
     */
    override fun onAlertMessage(serverMessage: String?) {
        showGlobalProgress(false)

        if (isShow600Dialog) return
        Log.log("=================================onAlertMessage")
        isShow600Dialog = true

        // Both conditions are captured when the dialog is built, so the button uses the sign-in
        // and display state of that moment, not of the click.
        val signIn = (GrowsnapApplication.getInstance().user.accountListId > -1)
        val isGrowsnapDisplay = isGrowsnapDisplay()

        val message = serverMessage ?: resources.getString(R.string.global_fatal_error_message)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.maintenance_error_title))
        builder.setMessage(message)
        builder.setPositiveButton(resources.getString(R.string.maintenance_error_button), DialogInterface.OnClickListener { _, _ ->
            isShow600Dialog = false
            // The back stack is emptied before forwarding with stack = false, so the user cannot
            // navigate back behind the dialog's target.
            clearHistoryStack()
            if (signIn && isGrowsnapDisplay) {
                forwardActivity(MainActivity::class.java, false)
            } else {
                forwardActivity(LaunchActivity::class.java, false)
            }
        })
        // Only the button clears the flag, so Back can't close the dialog.
        builder.setCancelable(false)
        builder.create().show()
    }

    /**
     * Hook for subclasses that call authority(); receives only the sign-in flag.
     */
    open fun onAuthorityResult(isSignin: Boolean) {

    }

    /**
     * Unlike restoreAccountId, this passes the result straight to onAuthorityResult without
     * runOnUiThread.
     */
    protected fun authority() {
        AuthorityManager.checkSignIn { isSignin, _ ->
            onAuthorityResult(isSignin)
        }
    }

    /**
     * The progress view is hidden for every failure, but only UnknownHostException opens a dialog;
     * other throwables show nothing and closeCallback is not run for them.
     */
    override fun onFailure(t: Throwable?, closeCallback: (() -> Unit)?) {
        showGlobalProgress(false)
        if (isShowNetworkFailedDialog) return

        Log.log("=================================onFailure")
        when (t) {
            is UnknownHostException -> showNetworkErrorDialog(closeCallback)
        }
    }

    /**
     * closeCallback runs only when the user presses the dialog button, after the guard flag has
     * been cleared.
     */
    fun showNetworkErrorDialog(closeCallback: (() -> Unit)? = null) {
        isShowNetworkFailedDialog = true
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getStringFromResource(R.string.global_network_failed_message))
        builder.setPositiveButton(getStringFromResource(R.string.global_network_failed_button), object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                isShowNetworkFailedDialog = false
                closeCallback?.invoke()
            }
        })
        // Only the button clears the flag, so Back can't close the dialog.
        builder.setCancelable(false)
        builder.create().show()
    }

    /**
     * Stores the application-wide user, not this activity's field, under the key onCreate reads
     * back; nothing is saved while activeUserData is still null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (activeUserData != null)
            outState.putParcelable("activeUserData", GrowsnapApplication.getInstance().user)
    }

    override fun onPause() {
        super.onPause()

        // Dropping the cache on pause means onResume builds a fresh, empty one each time a screen
        // comes to the front.
        if (mMemoryCache != null) {
            mMemoryCache = null
        }
    }

    override fun onStop() {
        // The progress view must be dismissed before isActive turns false, because
        // showGlobalProgress ignores calls made while inactive.
        showGlobalProgress(false)
        isActive = false
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        db?.close()
    }

    var finishListener: GsEditFinsihListener? = null

    /**
     * Lets a screen decide whether to finish, handing it a callback that takes the decision as a
     * Boolean.
     */
    interface GsEditFinsihListener {
        fun onFinish(invokeFinish: (Boolean) -> Unit)
    }


    /**
     * Only the sha256 hash of the password is written to default preferences, under "pw";
     * getPassword returns that hash, or an empty string when none is stored.
     */
    fun setPassword(password: String) {
        val hash = HashUtils.sha256(password)
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        preference.edit().putString("pw", hash).apply()
    }

    protected fun getPassword(): String {
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        return preference.getString("pw", "") ?: ""
    }

    /**
     * onResume reads this into isBootedApp; it stays false until setBooted(true) is called.
     */
    protected fun checkBooted(): Boolean {
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        return preference.getBoolean("booted", false)
    }

    protected fun setBooted(state: Boolean) {
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        preference.edit().putBoolean("booted", state).apply()
    }


    /**
     * Resets the ticket, storage directory and rule fields of the application user in place and
     * writes a null "activeUserId" preference.
     */
    fun clearActiveUser() {
        GrowsnapApplication.getInstance().user.ticket_activate_flg = true
        GrowsnapApplication.getInstance().user.ticket_expire_date = null
        GrowsnapApplication.getInstance().user.s3Dir = ""
        GrowsnapApplication.getInstance().user.rule_flg = 0

        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        preference.edit().putString("activeUserId", null).apply()
    }



    /**
     * Read fresh from the current intent on every access; forwardActivity puts the sender's class
     * name there, so it is null on a screen not started that way.
     */
    protected var beforeActivityName: String? = null
        get() {
            val intent = intent
            val beforeActivityName = intent.getStringExtra("beforeActivityName")
            return beforeActivityName
        }


    /**
     * showProgressState is updated even when nothing is shown or hidden, so it always mirrors the
     * progress view's own flag, or false when there is none.
     */
    fun showGlobalProgress(show: Boolean = true) {
        if (progress != null && isActive) {
            if (show) {
                progress?.show()
            } else {
                progress?.dismiss()
            }


        }
        showProgressState = progress?.showProgress ?: false
    }


    /**
     * Each field of the application user is written to default preferences under its own key, and
     * all are committed together by one apply.
     */
    protected fun tempSaveActiveUser() {
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = preference.edit()
        editor.putString("userId", GrowsnapApplication.getInstance().user.userId)
        editor.putString("email", GrowsnapApplication.getInstance().user.email)
        editor.putString("name", GrowsnapApplication.getInstance().user.name)
        // The password is kept only as the sha256 hash that setPassword stores, never in plain text.
        editor.remove("password")
        editor.putBoolean("active", GrowsnapApplication.getInstance().user.active)
        editor.putInt("accountListId", GrowsnapApplication.getInstance().user.accountListId)
        editor.putString("s3Dir", GrowsnapApplication.getInstance().user.s3Dir)
        editor.putString("cognitoUserId", GrowsnapApplication.getInstance().user.cognitoUserId)
        editor.apply()
    }

    /**
     * Missing keys fall back to empty strings, false, and -1 for accountListId, which the rest of
     * this class treats as signed out. The result replaces the application user.
     */
    protected fun tempGetActiveUser() {
        val preference = PreferenceManager.getDefaultSharedPreferences(this)

        if (activeUserData == null) {
            activeUserData = ActiveUserData()
        }

        activeUserData?.userId = preference.getString("userId", "") ?: ""
        activeUserData?.email = preference.getString("email", "") ?: ""
        activeUserData?.name = preference.getString("name", "") ?: ""
        activeUserData?.password = preference.getString("password", "") ?: ""
        activeUserData?.active = preference.getBoolean("active", false)
        activeUserData?.accountListId =preference.getInt("accountListId", -1)
        activeUserData?.s3Dir = preference.getString("s3Dir", "") ?: ""
        activeUserData?.cognitoUserId = preference.getString("cognitoUserId", "") ?: ""
        GrowsnapApplication.getInstance().user = activeUserData!!
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    /// navigation
    fun <T> addActivityStack(to: Class<T>, extra: Map<String, Any?>? = null, extraList: HashMap<String, ArrayList<String>>? = null, bundle: Bundle? = null, flags: List<Int>? = null) {
        // Pushes an entry for the given target class rather than this activity; extra is copied
        // into a new HashMap so later changes to the caller's map do not reach the stack.
        val stack = ActivityStackData(to, extra?.let { HashMap(it) }, extraList, bundle)
        GrowsnapApplication.getInstance().activityBackStack.push(stack)
    }

    fun <T> forwardActivity(to: Class<T>, stack: Boolean = true, extra: Map<String, Any?>? = null, extraList: HashMap<String, ArrayList<String>>? = null, bundle: Bundle? = null, flags: List<Int>? = null) {
        // Gallery and editor screens are gated on storage permission; the request is recorded
        // first so permissionsResult can repeat it when checkPermissionReadWriteExternalStorage
        // returns false.
        if (to.simpleName == "GalleryActivity" || to.simpleName == "GrowsnapEditorActivity") {
            forwardActivityPermissionStackData = ForwardActivityPermissionStack(to, stack, extra, extraList, bundle, flags)

            if(!checkPermissionReadWriteExternalStorage(this)){
                return
            }
        }
        // The entry records this activity's class with the extras being sent forward, and
        // backActivity later reopens this activity with exactly those extras.
        val data = ActivityStackData(this.javaClass, extra?.let { HashMap(it) }, extraList, bundle)
        if (stack) {
            GrowsnapApplication.getInstance().activityBackStack.push(data)
        }

        val intent = Intent(this, to)
        intent.putExtra("beforeActivityName",javaClass.name)

        // Only Boolean, Int, Long and String values are copied into the intent; values of any
        // other type, and nulls, are dropped without notice.
        extra?.forEach { (k, v) ->
            when (v) {
                is Boolean -> intent.putExtra(k, v)
                is Int -> intent.putExtra(k, v)
                is Long -> intent.putExtra(k,v)
                is String -> intent.putExtra(k, v)
            }
        }
        extraList?.forEach { (k, v) -> intent.putStringArrayListExtra(k, v) }


        bundle?.apply {
            intent.putExtras(this)
        }
        // CLEAR_TOP is always added, so reopening an activity already in the task finishes the
        // ones above it; caller flags are added on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        flags?.forEach {
            intent.addFlags(it)
        }
        startActivity(intent)
    }


    /**
     * Wraps the model with Parceler under the key getGrowsnapModelPartial reads, for passing as
     * the bundle argument of forwardActivity.
     */
    fun setGrowsnapModelPartial(data: GrowsnapModelPartial): Bundle{
        val bundle = Bundle()

        bundle.putParcelable("growsnapModelPartial", Parcels.wrap(data))
        return bundle
    }

    /**
     * Returns null when the intent carries no extras at all; onNewIntent keeps getIntent current,
     * so a reused activity sees the newest model.
     */
    fun getGrowsnapModelPartial(): GrowsnapModelPartial? {
        val intent = getIntent()
        val savedInstanceState = intent.extras
        if (savedInstanceState != null) {
            return Parcels.unwrap<GrowsnapModelPartial>(savedInstanceState.getParcelable("growsnapModelPartial"))
        }
        return null
    }


    /**
     * The top entry is popped, has the given keys merged in, overwriting equal keys, and is pushed
     * back. It pops without checking, so the stack must not be empty.
     */
    fun addExtraCurrentActivity(extra: HashMap<String, Any>) {
        val currentStackData = GrowsnapApplication.getInstance().activityBackStack.pop()
        if (currentStackData.extra == null) {
            currentStackData.extra = HashMap()
        }
        extra.forEach { (k, v) ->
            currentStackData.extra!![k] = v
        }
        GrowsnapApplication.getInstance().activityBackStack.push(currentStackData)
    }

    /**
     * Replays the popped entry with stack = false so going back does not push a new entry; e.g. A
     * forwards to B, pushing A, and Back on B pops A and reopens it.
     */
    fun backActivity(flags: List<Int>? = null) {
        if (!GrowsnapApplication.getInstance().activityBackStack.empty()) {
            val data = GrowsnapApplication.getInstance().activityBackStack.pop()
            forwardActivity(data.classData, false, data.extra, data.extraList, data.bundle)
        } else {
            // With nothing left on the stack, these three screens ask before closing the task; any
            // other screen closes it at once.
            if (this is MainActivity || this is ChildEditActivity || this is ChildSettingActivity) {
                showDialog(this,
                    resources.getString(R.string.app_exit_confirm_title),
                    resources.getString(R.string.app_exit_confirm_message),
                    resources.getString(R.string.app_exit_confirm_yes),
                    DialogInterface.OnClickListener { _, _ -> finishAndRemoveTask() },
                    resources.getString(R.string.app_exit_confirm_no),
                    DialogInterface.OnClickListener { _, _ -> }
                )
            } else {
                finishAndRemoveTask()
            }
        }
    }

    /**
     * Without a target the whole stack is cleared; with one, every entry whose class name matches
     * is removed, through the iterator so removal is allowed while walking the collection.
     */
    fun clearHistoryStack(targetActivity: Class<*>? = null) {
        if (targetActivity == null) {
            GrowsnapApplication.getInstance().activityBackStack.clear()
        } else {
            val iterator = GrowsnapApplication.getInstance().activityBackStack.iterator()
            while (iterator.hasNext()) {
                val data = iterator.next()
                if (targetActivity.name == data.classData.name) {
                    iterator.remove()
                }
            }
        }
        Log.log("activity stack clear")
    }

    /**
     * The stack is cleared before finishing the affinity so no stale entry survives into the next
     * launch.
     */
    fun finishAllActivity() {
        GrowsnapApplication.getInstance().activityBackStack.clear()
        ActivityCompat.finishAffinity(this)
    }
    /**
     * Back is routed through the application stack instead of the system's activity stack.
     */
    override fun onBackPressed() {
        backActivity()
    }
    /**
     * setIntent makes getIntent return the new intent, which beforeActivityName and
     * getGrowsnapModelPartial both read.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * 許可の取得結果
     * @param permission 許可
     * @param result 結果 true:成功 false:失敗
     */
    fun permissionsResult(permission: String, result: Boolean){
        // On grant the parked forward call is repeated and then cleared; on denial it stays stored
        // and only a toast is shown.
        if(permission == Manifest.permission.READ_EXTERNAL_STORAGE) {
            if(result){
                forwardActivityPermissionStackData?.let {
                    forwardActivity(it.to, it.stack, it.extra,it.extraList,it.bundle,it.flags)
                }
                forwardActivityPermissionStackData = null
            }else{
                Toast.makeText(this, getString(R.string.splash_permission_denied), Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty result array, as when the request is interrupted, is handled as a denial of
        // storage access.
        if (grantResults.isEmpty()) {
            Toast.makeText(this, resources.getString(R.string.splash_permission_denied), Toast.LENGTH_SHORT).show()
            permissionsResult(Manifest.permission.READ_EXTERNAL_STORAGE,false)
            return
        }

        when (requestCode) {
            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE -> {
                // Only the first grant result is checked for this request code.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {//Denied
                    permissionsResult(Manifest.permission.READ_EXTERNAL_STORAGE,false)
                    return
                }
            }
            else ->{
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
        permissionsResult(Manifest.permission.READ_EXTERNAL_STORAGE,true)
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    /// growsnap display manager

    var showGlowsnap: Boolean? = null

    /**
     * Forces the next isGrowsnapDisplay call to read preferences again instead of the cached flag.
     */
    protected fun clearShowGlowsnap() {
        showGlowsnap = null
    }

    /**
     * Sets the in-memory flag and a per-account preference, e.g. account 12 writes true under
     * "showGs_12".
     */
    protected fun saveGrowsnapDisplay() {
        showGlowsnap = true
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        val key = "showGs_" + GrowsnapApplication.getInstance().user.accountListId
        preference.edit().putBoolean(key, true).apply()
    }

    /**
     * The cached flag wins once set; otherwise the per-account preference is read, defaulting to
     * false for an account that never saved it.
     */
    protected fun isGrowsnapDisplay(): Boolean {
        if (showGlowsnap != null) {
            return showGlowsnap!!
        }
        val key = "showGs_" + GrowsnapApplication.getInstance().user.accountListId
        val preference = PreferenceManager.getDefaultSharedPreferences(this)
        return preference.getBoolean(key, false)
    }


    /* mail address hantei */


    fun checkMailAddress(email: String): Boolean {
        // checkAtMark must pass before checkMailLength runs, because checkMailLength indexes the
        // second part of the split and needs exactly one "@".
        if (!(checkSpace(email))) {
            return false
        } else if (!(checkAtMark(email))) {
            return false
        } else if (!(checkMailLength(email))) {
            return false
        }
        return true
    }

    /**
     * Both sides of the "@" need at least two characters: "ab@cd" passes while "a@cd" fails.
     */
    fun checkMailLength(email: String): Boolean {
        var result = -2
        val address = email.split("@")
        if (address[0].length >= 2 && address[1].length >= 2) {
            result = 0
        }
        return (result == 0)
    }

    // hantei: スペース(半角・全角)なし:true; それ以外:false
    fun checkSpace(email: String): Boolean {
        // A string with no half-width or full-width (U+3000) space splits into one piece for each,
        // so only then does it pass.
        var result = -1
        val spaceCheck = email.split(" ")
        if (spaceCheck.size == 1 && email.split("\u3000").size == 1) {
            result = 0
        }
        return (result == 0)
    }

    // hantei: "@"一つのみ:0; @ nashi and zen o hantei
    fun checkAtMark(email: String): Boolean {
        // split never returns an empty list, so this passes only on exactly two parts, i.e. one
        // "@": "a@b@c" gives three parts and fails.
        var result = -1
        val atMark = email.split("@")
        if (atMark.size <= 2 && atMark.size != 1) {
            result = 0
        }
        return (result == 0)
    }


    fun copyActiveUserData(activeUserData: ActiveUserData){

    }
}
