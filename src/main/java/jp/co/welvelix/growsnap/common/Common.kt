/*
 * Shared top-level helpers for image preparation and sharing, gallery listing, date and age
 * arithmetic, input checks, dialogs and the forced-update check. A picked photo goes through
 * getImageData, which corrects EXIF orientation, keeps a full-size "_origin" JPEG and a resized
 * work JPEG in the cache directory, and can pass both to saveWorkAndOriginal. s3Upload and
 * photoPrintUpload upload existing files the same way, blocking the caller. Sharing fetches a
 * stored thumbnail, stamps a watermark into one reused file under Pictures (and, for social
 * sharing, a padded background), then opens a chooser limited to allow-listed packages.
 * Process-wide state here is three thread pools, a thread counter, a nullable bitmap cache and two
 * flags; several helpers block (runBlocking, synchronous HTTP) and belong off the main thread.
 */
package jp.co.welvelix.growsnap.common

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

import androidx.collection.LruCache
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern

import jp.co.welvelix.growsnap.GalleryActivity
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.GrowsnapModelPartial
import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterModel
import jp.co.welvelix.growsnap.db.model.HolidayData
import jp.co.welvelix.growsnap.edit.Template

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.ceil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

import org.apache.commons.codec.binary.Hex
import org.json.JSONObject

/**
 * Used both as the Remote Config key and, in checkForcedUpdate, as the key of a default whose
 * value is the running version, so an unfetched config compares equal and forces nothing.
 */
const val REMOTE_CONFIG_FORCED_UPDATE_KEY = "latest_update_version_android"
/**
 * Request codes handed to requestPermissions; the Activity's onRequestPermissionsResult gets the
 * same number back to tell the two requests apart.
 */
val MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123
val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 124
var checkFileFlg = false
var createGsFlg = false
/**
 * Process-wide bitmap cache shared by any caller; it stays null until some code assigns it, so
 * readers must handle null.
 */
var mMemoryCache : LruCache<String, Bitmap>? = null
/**
 * Incremented once per thread the pool below creates, so thread names run "AsyncTask #1", "#2" and
 * so on.
 */
internal var asyncTaskThreadCount = AtomicInteger(0)
/**
 * Pool size is twice the core count plus one; on 8 cores that is 17 threads, held for the life of
 * the process.
 */
val asyncTaskThreadPool : ExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2 + 1) {
    Thread(it, "AsyncTask #" + asyncTaskThreadCount.incrementAndGet())
}
/**
 * Half the core count plus one, using integer division: 8 cores give 5 threads, 1 core gives 1.
 */
val localThreadPool : ExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() / 2 + 1) {
    Thread(it)
}
/**
 * Same sizing as localThreadPool but a separate pool, so queued uploads and local work never wait
 * for each other's threads.
 */
val s3AcessThreadPool : ExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() / 2 + 1) {
    Thread(it)
}
/**
 * アプリのバージョン名（getVersionString()をプロパティとして読む形）
 */
@get:JvmName("versionStringOf")
val versionString: String get() = getVersionString()

/**
 * ネットワークに接続しているか
 */
fun isOnline(context: Context): Boolean =
    (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

/**
 * Both overloads would compile to a static isOnline(Context) in the same JVM class, so this one is
 * renamed for the JVM to avoid a signature clash; Kotlin callers still write context.isOnline().
 */
@JvmName("isOnlineOf")
fun Context.isOnline(): Boolean = isOnline(this)

/**
 * Clears the scratch files of the creator screens in the cache directory; deleteTemp also removes
 * the temporary thumbnail and saved-state file.
 */
fun deleteTemporaryGsThumb(context: Context, deleteTemp: Boolean = true) {
    val creatorDir = File(context.cacheDir.path + "/gs_creator")
    val themeDir = File(context.cacheDir.path + "/gs_creator_theme")
    // Any exception, such as listFiles returning null, silently ends the cleanup, so later steps
    // may be skipped.
    try {
        if (creatorDir.exists()) {
            // Only entries directly inside the directory are removed; File.delete fails on a
            // non-empty subdirectory and the result is ignored.
            creatorDir.listFiles().forEach {
                it.delete()
            }
        }
        if (themeDir.exists()) {
            themeDir.listFiles().forEach {
                it.delete()
            }
        }
        // Passing false keeps gs_thumb_temp.jpg and saveState_temp.dat, so an edit in progress can
        // still be restored while the theme images are cleared.
        if (deleteTemp) {
            val saveFile = File(context.cacheDir.path + "/gs_thumb_temp.jpg")
            if (saveFile.exists()) {
                saveFile.delete()
            }
            val saveStateFile = File(context.cacheDir.path + "/saveState_temp.dat")
            if (saveStateFile.exists()) {
                saveStateFile.delete()
            }
        }

    } catch (e: Exception) {

    }
}

/**
 * coroutineScope suspends until every coroutine started inside it finishes, so this call returns
 * only after createGsBlock and any children it launched are done.
 */
suspend fun createGs(context: Context, directory: File, imagePathList: List<String>, themeId: Int, gsModelPartial: GrowsnapModelPartial, title: String?, upload: Boolean, deleteDirectory: Boolean, callback: (Boolean, Bitmap?, GrowsnapRegisterModel?, String?) -> Unit) {
    coroutineScope {
        createGsBlock(themeId, deleteDirectory, directory, context, imagePathList, callback, gsModelPartial, title, upload)
    }
}

/**
 * Bridges the callback-style template request to a suspend call: the error lambda resumes with
 * null, a normal result resumes with the template text.
 */
suspend fun preparingGsData(themeId: Int, imageCount: Int): String? {
    return suspendCoroutine { continuation ->
        GlobalScope.launch {
            val resultTemplate = Api.getTemplateParts(
                    themeId,
                    imageCount,
                    {
                        continuation.resume(null)
                    })
            // "network error" is the sentinel result that is not passed on here.
            if (resultTemplate != "network error") {
                continuation.resume(resultTemplate)
            }

        }
    }
}

/**
 * Posts the parameters as a form to the text server, whose URL is the gsTextServer resource
 * formatted with the glyph server host.
 */
fun getGsText(context: Context, parameters: Map<String, String>, callback: (InputStream?) -> Unit) {
    val gsTextServer = String.format(context.resources.getString(R.string.gsTextServer), getStringFromResource(R.string.glyphServerHost))
    val client = OkHttpClient()
    val builder = FormBody.Builder()
    for(entry in parameters.entries) {
        builder.add(entry.key, entry.value.toString())
    }

    val formBody = builder.build()
    var request = Request.Builder()
            .url(gsTextServer)
            .post(formBody)
            .build()

    try {
        // execute is synchronous, so this function blocks the calling thread; Android rejects
        // network calls on the main thread.
        val response = client.newCall(request).execute()
        val responseBody : ResponseBody? = response.body()
        // The caller receives the open body stream and owns it; the response is released only when
        // that stream is closed. An IOException yields null instead.
        callback(responseBody?.byteStream())
    } catch (e: IOException) {
        callback(null)
    }
}


/**
 * Returns true when the theme's template declares "en" as its person language, false for any other
 * value, and null when the API gives no template.
 */
suspend fun isEnTemplate(context: Context, themeId: Int): Boolean? {
    return GlobalScope.async {
        val template = Template(context)
        // One image is requested because only the template's language field is read; a null
        // response leaves the async block with null before JSONObject is built.
        template.load(JSONObject(Api.getTemplateParts(themeId, 1) ?: return@async null))
        return@async template.personLang == "en"
    }
            .await()
}

/**
 * Builds the per-user storage prefix: the first three hex digits of the MD5 of the identity id, a
 * slash, then the id itself.
 */
fun createS3Dir() : String {
    Log.log("s3Identity = " + GrowsnapApplication.instance.cognitoManager!!.s3IdentityId)
    val s3IdentityId = GrowsnapApplication.instance.cognitoManager!!.s3IdentityId
    var result_md5 = ""
    try {
        var s = s3IdentityId!!.toByteArray(charset("utf-8"))
        var md = MessageDigest.getInstance("md5")
        md.update(s)
        var result = StringBuilder()
        for ( b in md.digest())
        {
            result.append(String.format("%02x", b))
        }
        result_md5 = result.toString()
        // For an id whose digest starts "a1b", the result is "a1b/" followed by the id. Any
        // failure, including a null id, leaves the result empty.
        result_md5 = result_md5.substring(0, 3) + "/" + s3IdentityId
        Log.log("--md5 = " + result.toString())
    } catch(e: Exception) {
    }
    Log.log("--result = $result_md5")
    return result_md5
}

/**
 * Returns true when the permission is already held or the OS is older than API 23; otherwise it
 * starts a runtime request and returns false, with the answer arriving later.
 */
fun checkPermissionReadWriteExternalStorage(context: Context, perm: String? = null, reqPerm: Int? = null) : Boolean {
    var permission = "android.permission.READ_EXTERNAL_STORAGE"
    var requestCode = MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
    // The defaults are replaced only when both a permission and its request code are given, so one
    // without the other is ignored.
    if (perm != null && reqPerm != null) {
        permission = perm
        requestCode = reqPerm
    }
    var flg = false
    // Before API 23, permissions are granted at install time, so no runtime check is made.
    if (android.os.Build.VERSION.SDK_INT >= 23) {
        val permissionCheck = ContextCompat.checkSelfPermission(context, permission)
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // context must be an Activity, or the cast throws. Both branches request the
            // permission, and the result arrives in onRequestPermissionsResult with requestCode.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, permission)) {
                ActivityCompat.requestPermissions(context, arrayOf(permission), requestCode)
            } else {
                ActivityCompat.requestPermissions(context, arrayOf(permission), requestCode)
            }
        } else {
            flg = true
        }
    } else {
        flg = true
    }
    return flg
}

/**
 * Shows a simple alert built from whichever parts are given; everything is optional.
 */
fun showDialog(
    context: Context,
    title: String? = null,
    msg: String? = null,
    positiveButtonLabel: String? = null,
    positiveButtonListener: DialogInterface.OnClickListener? = null,
    negativeButtonLabel: String? = null,
    negativeButtonListener: DialogInterface.OnClickListener? = null,
    dismissListener: DialogInterface.OnDismissListener? = null
    ) {
    val builder = AlertDialog.Builder(context)
    title?.let {
        builder.setTitle(it)
    }
    msg?.let {
        builder.setMessage(it)
    }

    // A button is added only when both its label and its listener are non-null; a label alone
    // shows no button.
    positiveButtonLabel?.let {label ->
        positiveButtonListener?.let {
            builder.setPositiveButton(label, it)
        }
    }
    negativeButtonLabel?.let {label ->
        negativeButtonListener?.let {
            builder.setNegativeButton(label, it)
        }
    }
    dismissListener?.let {
        builder.setOnDismissListener(dismissListener)
    }

    val dialog = builder.create()
    dialog.show()
}


/**
 * 対象日付が祝日か判定する
 */
fun isHoliday(holidayList: List<HolidayData>, targetDate: Date) : Boolean{
    // Date equality compares exact milliseconds, so a holiday matches only when its time of day
    // equals targetDate's too.
    holidayList.forEach { data ->
        if (data.day == targetDate) {
            return true
        }
    }
    return false
}


/**
 * Parses "year, month, day" strings into Calendars, skipping any entry that does not yield three
 * numeric parts.
 */
fun toCalendarList(dateStringList: List<String>?): List<Calendar> {
    val calendarList = ArrayList<Calendar>()
    var regex = "[年月日]".toRegex()
    val regexCheckCalendar = "[-]".toRegex()
    // The separator is chosen once from the first entry: if it contains "-", every entry is split
    // on "-", otherwise on the kanji year, month and day markers, so mixed formats in one list are
    // not supported.
    if (dateStringList != null && dateStringList.size >= 1 && regexCheckCalendar.containsMatchIn(dateStringList[0])) {
        regex = "[-]".toRegex()
    }
    dateStringList?.let {
        for (str in it) {
            val date_list = str.split(regex)
            // "Y年1月5日" splits into four parts (the last empty) and passes; "Y-01" gives two and is
            // skipped.
            if (date_list.size > 2) {
                // Only year, month and day are set, so each Calendar keeps the current time of
                // day.
                val cal = Calendar.getInstance()
                try {
                    val year = date_list[0].toInt()
                    // Calendar months are zero-based, so "01" becomes 0.
                    val month = date_list[1].toInt() - 1
                    val day = date_list[2].toInt()
                    cal.set(year, month, day)
                    calendarList.add(cal)

                } catch (e: Exception) {
                    Log.log(e)
                }

            }
        }
    }

    return calendarList
}

/**
 * Any of year, month and day left null falls back to today's value; style picks a theme when
 * given.
 */
fun createDatePickerDialog(
        context: Context,
        listener: DatePickerDialog.OnDateSetListener,
        style: Int? = null,
        year: Int? = null,
        month: Int? = null,
        day: Int? = null
) : DatePickerDialog {
    val today = Calendar.getInstance()
    val tYear = year ?: today.get(Calendar.YEAR)
    // month is zero-based, as DatePickerDialog expects.
    val tMonthOfYear = month ?: today.get(Calendar.MONTH)
    val tDayOfMonth = day ?: today.get(Calendar.DAY_OF_MONTH)
    if (style != null) {
        return DatePickerDialog(context, style, listener, tYear, tMonthOfYear, tDayOfMonth)
    }
    else {
        return DatePickerDialog(context, listener, tYear, tMonthOfYear, tDayOfMonth)
    }
}

/**
 * Accepts only ASCII letters and digits, from 8 to 12 characters long.
 */
fun isValidPassword(password: String): Boolean {
    val pattern = Pattern.compile("^[0-9a-zA-Z]*$")
    val isNum = pattern.matcher(password).matches()
    return if (isNum && 8 <= password.length && 12 >= password.length) {
        true
    } else {
        false
    }
}

/**
 * The pattern uses *, so an empty string also counts as letters-only.
 */
fun isOnlyRoman(str: String): Boolean {
    val pattern = Pattern.compile("^[a-zA-Z]*$")
    val isOnlyRoman = pattern.matcher(str).matches()

    return isOnlyRoman
}

/**
 * Same character set as isValidPassword without the length limit; an empty string passes.
 */
fun isRomanNumberString(str: String): Boolean {
    val pattern = Pattern.compile("^[0-9a-zA-Z]*$")
    val isNum = pattern.matcher(str).matches()
    return isNum
}

/**
 * Detects the format from the first 8 bytes, not from the file name, returning "jpg", "gif",
 * "bmp", "png" or null.
 */
fun getImageFIleType(f: File) : String? {
    val fFile = File(f.path)
    // An empty or missing file has length 0 and returns null before any stream is opened.
    if (fFile.length() == 0L) {
        return null
    }
    FileInputStream(fFile.path).use { type ->
        val headers = ByteArray(8)
        // A file shorter than 8 bytes fails this read check and ends with null.
        if (type.read(headers, 0, headers.size) == headers.size) {
            val headerHex = Hex.encodeHex(headers)
            val headerStr = String(headerHex)
            Log.log("------ "+ headerStr)
            if (headerStr.isEmpty()) {
                return null
            }
            // encodeHex yields lowercase digits, so the text is uppercased to match the signature
            // constants.
            val hexStr = headerStr.toUpperCase()
            if (hexStr.startsWith("FFD8")) {
                return "jpg"
            }
            if (hexStr.startsWith("474946383961") || hexStr.startsWith("474946383761")) {
                return "gif"
            }
            if (hexStr.startsWith("424D")) {
                return "bmp"
            }
            // PNG must match all 8 bytes exactly; the other formats are matched by prefix.
            if (hexStr == "89504E470D0A1A0A") {
                return "png"
            }
        }
    }
    return null
}


/**
 * Maps each position from 0 until length() through getIndex, giving the attribute indices in
 * order.
 */
fun TypedArray.getIndexList(): List<Int> = (0 until length()).map { getIndex(it) }
private fun <T> TypedArray.toList(action: (Int) -> T): List<T> = (0 until length()).map { action(it) }

/**
 * Parses a "yyyy-MM-dd" birthday and delegates to the Date overload; a null input returns null,
 * and an unparsable birthday throws ParseException.
 */
fun getAgeYearMonth(birthday: String?, targetDate: Date?) : AgeYearMonth?{
    if (birthday == null || targetDate == null) {
        return null
}
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
    val birthdayDate = format.parse(birthday)

    return getAgeYearMonth(birthdayDate, targetDate)
}

/**
 * Computes whole years and months from birthday to targetDate using yyyyMMdd integers; null input
 * or a target before the birthday returns null.
 */
fun getAgeYearMonth(birthday: Date?, targetDate: Date?) : AgeYearMonth?{
    if (targetDate == null || birthday == null) {
        return null
    }
    val formatterStr = "yyyyMMdd"
    val formatter = SimpleDateFormat(formatterStr, Locale.JAPANESE)

    var str = formatter.format(targetDate).toString()
    val tYear = str.substring(0, 4).toInt()
    val tMonth = str.substring(4, 6).toInt()
    val tDay = str.substring(6, 8).toInt()

    val cal = Calendar.getInstance()
    cal.set(tYear, tMonth -1, tDay)
    // The target is moved one day later, so a month or year counts as reached on the day before
    // its calendar anniversary.
    cal.add(Calendar.DATE, 1)

    val tNext = String.format("%4d%2d%2d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE))
    val targetDateNext = formatter.parse(tNext)
    val nDate = convertYMDInt(targetDateNext)
    val bDate = convertYMDInt(birthday)

    // When the shifted date equals the birthday, the result is zero years and zero months.
    if (nDate < bDate) {
        return null
    }
    else if(nDate == bDate) {
        return AgeYearMonth(0,0)
    }
    // Subtracting yyyyMMdd integers borrows across the month digits: birthday Y1220 and shifted
    // target (Y+1)1115 differ by 9895, giving 0 years.
    var retYear = (nDate - bDate) / 10000
    val nDateSub = (nDate % 10000)
    val bDateSub = (bDate % 10000)
    var retMonth = 0
    // Months come from the MMdd parts: 1115 against 1220 gives (1115+1200-1220)/100 = 10 months;
    // birthday Y1015 against (Y+2)1115 gives 2 years and 100/100 = 1 month.
    if (nDateSub > bDateSub) {
        retMonth = (nDateSub - bDateSub) / 100
    }
    else if (nDateSub == bDateSub) {
        retMonth = 0
    }
    else {
        retMonth = (nDateSub + 1200 - bDateSub) / 100
    }
    return AgeYearMonth(retYear,retMonth)
}

/**
 * Returns a new Calendar at 00:00:00.000 on the first day of cal's month in the default time zone;
 * cal is not changed.
 */
fun convertFirstDayOfMonth(cal: Calendar): Calendar {
    val date = Calendar.getInstance()
    date.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1, 0, 0, 0)
    date[Calendar.MILLISECOND] = 0
    return date
}

/**
 * Encodes the date as an integer yyyyMMdd, so comparing integers compares calendar days; the year
 * sits above 10000.
 */
fun convertYMDInt(date: Date) : Int{
    val formatterStr = "yyyyMMdd"
    val formatter = SimpleDateFormat(formatterStr, Locale.JAPANESE)
    var str = formatter.format(date).toString()
    return str.toInt()
}

/**
 * Bitmap設定の事前取得
 */
internal fun initOption(path:String, height:Int, width:Int): BitmapFactory.Options {
    // The first decode only reads dimensions into outWidth and outHeight, with no pixels
    // allocated.
    val options = BitmapFactory.Options()
    //画像のサイズ取得
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(path,options)

    //圧縮後の最大値
    var maxSize = 0F
    maxSize = height.toFloat()

    //縦長の場合

    if (options.outHeight >= options.outWidth  && options.outHeight > height) {
        // Portrait images taller than height get a sample size of outHeight/height rounded: 4000
        // tall at 1000 gives 4.
        options.inSampleSize = Math.round(options.outHeight.toDouble() / maxSize.toDouble()).toInt()
    }
    //横長の場合
    else if (options.outWidth >= options.outHeight  && options.outWidth> width) {
        // Landscape or square images wider than width use the width ratio instead; images within
        // both limits keep the default sample size.
        options.inSampleSize = Math.round(options.outWidth.toDouble() / width.toDouble()).toInt()
    }
    options.inJustDecodeBounds = false
    return options
}

/**
 * Returns a blurred copy at half the source width and height; the source bitmap is left as is.
 */
fun blurProcess(bmp: Bitmap, renderScript: RenderScript, blurRadius:Float = 10.0f): Bitmap {
    // Halving first cuts the pixels blurred by three quarters and widens the blur's visible reach.
    val smallBitmap = Bitmap.createScaledBitmap(bmp, (bmp.width * 0.5).toInt(), (bmp.height * 0.5).toInt(), false)
    val smallBmp = Bitmap.createBitmap(smallBitmap)
    val blurInMemory = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
    val inAlloc = Allocation.createFromBitmap(renderScript, smallBitmap)
    val outAlloc = Allocation.createFromBitmap(renderScript, smallBmp)
    // ScriptIntrinsicBlur only accepts radii greater than 0 and up to 25.
    blurInMemory.setRadius(blurRadius)
    blurInMemory.setInput(inAlloc)
    blurInMemory.forEach(outAlloc)
    outAlloc.copyTo(smallBmp)

    // The allocations are freed here because their native memory is not reclaimed promptly by the
    // collector.
    inAlloc.destroy()
    outAlloc.destroy()
    return smallBmp
}

/**
 * Prepares the watermarked social image for s3Path and opens a chooser of allow-listed apps; the
 * callback gets null when no file or type is found, false when no allowed app can receive it, true
 * after the chooser starts.
 */
fun startChooser(context: Context, s3Path: String, callback:(Boolean?) -> Unit){
    saveSnsShareFile(s3Path) {
        val path = it ?: run {
            callback(null)
            return@saveSnsShareFile
        }
        val file = File(path)
        // The authority must equal the one declared for the app's FileProvider, or getUriForFile
        // throws.
        val contentUri = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND)
        val type = getImageFIleType(File(path))
        if (type == null) {
            callback(null)
            return@saveSnsShareFile
        }
        intent.type = "image/$type"
        intent.putExtra(Intent.EXTRA_STREAM, contentUri)
        // From API 23, MATCH_ALL also returns activities not marked as default, so more share
        // targets are found.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            PackageManager.MATCH_ALL
        } else {
            PackageManager.MATCH_DEFAULT_ONLY
        }
        val resList = context.packageManager.queryIntentActivities(intent, flag)
        val targetedShareIntents = ArrayList<Intent>()

        // Each allowed activity gets its own explicit copy of the intent, which keeps other apps
        // out of the chooser.
        resList.forEach { resInfo ->
            val packageName = resInfo.activityInfo.packageName
            if (isCandidateApp(packageName)) {
                val targetedIntent  = Intent(intent)
                targetedIntent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name)
                targetedShareIntents.add(targetedIntent)
            }
        }

        if (targetedShareIntents.isEmpty()) {
            callback(false)
            return@saveSnsShareFile
        }
        else {
            // The chooser needs one base intent; the first allowed target becomes it and the rest
            // are passed as initial intents.
            val chooser = Intent.createChooser(targetedShareIntents.removeAt(0), context.resources.getString(R.string.share_gs_title))
            val lastArray : Array<Intent> = targetedShareIntents.toTypedArray()
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, lastArray)
            context.startActivity(chooser)
        }

        // Reached only after the chooser was started; every failure path returned earlier with
        // null or false.
        callback(true)
    }
}

/**
 * Shares url as plain text through a chooser limited to isCandidateAppForUrl; the callback gets
 * false when no allowed app is installed, true after the chooser starts.
 */
fun startChooserForUrl(context: Context, url: String, callback:(Boolean?) -> Unit){
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_TEXT, url)
    val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
        PackageManager.MATCH_ALL
    } else {
        PackageManager.MATCH_DEFAULT_ONLY
    }
    val resList = context.packageManager.queryIntentActivities(intent, flag)
    val targetedShareIntents = ArrayList<Intent>()

    resList.forEach { resInfo ->
        val packageName = resInfo.activityInfo.packageName
        if (isCandidateAppForUrl(packageName)) {
            val targetedIntent  = Intent(intent)
            targetedIntent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name)
            targetedShareIntents.add(targetedIntent)
        }
    }

    if (targetedShareIntents.isEmpty()) {
        callback(false)
        return
    }
    else {
        val chooser = Intent.createChooser(targetedShareIntents.removeAt(0), context.resources.getString(R.string.share_gs_title))
        val lastArray : Array<Intent> = targetedShareIntents.toTypedArray()
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, lastArray)
        context.startActivity(chooser)
    }

    callback(true)
}

/**
 * Shares message as plain text through a chooser limited to isCandidateAppForMakeShareTemp, with
 * the chooser titled from account_make_share_temp_title.
 */
fun startChooserForMakeShareTemp(context: Context, message: String, callback:(Boolean?) -> Unit){
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    val email = GrowsnapApplication.instance.user.email
    // The user's email is added as a recipient only when it is non-empty.
    if (email.length > 0) {
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, arrayListOf(email))
    }

    intent.putExtra(Intent.EXTRA_TEXT, message)
    val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
        PackageManager.MATCH_ALL
    } else {
        PackageManager.MATCH_DEFAULT_ONLY
    }
    val resList = context.packageManager.queryIntentActivities(intent, flag)
    val targetedShareIntents = ArrayList<Intent>()

    resList.forEach { resInfo ->
        val packageName = resInfo.activityInfo.packageName
        if (isCandidateAppForMakeShareTemp(packageName)) {
            val targetedIntent  = Intent(intent)
            targetedIntent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name)
            targetedShareIntents.add(targetedIntent)
        }
    }

    if (targetedShareIntents.isEmpty()) {
        callback(false)
        return
    }
    else {
        val chooser = Intent.createChooser(targetedShareIntents.removeAt(0), context.resources.getString(R.string.account_make_share_temp_title))
        val lastArray : Array<Intent> = targetedShareIntents.toTypedArray()
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, lastArray)
        context.startActivity(chooser)
    }

    callback(true)
}

/**
 * Fixed allow-list of package names that may appear in the image chooser, including this app's
 * release and dev packages.
 */
fun isCandidateApp(appName: String): Boolean{
    when(appName){
        "jp.co.welvelix.growsnap.dev" -> return true
        "jp.co.welvelix.growsnap" -> return true
        "com.facebook.katana" -> return true
        "com.instagram.android" -> return true
        "jp.naver.line.android" -> return true
        "com.twitter.android" -> return true
        else -> return false
    }
}

/**
 * Currently the same package set as isCandidateApp, kept separate so the URL chooser can change on
 * its own.
 */
fun isCandidateAppForUrl(appName: String): Boolean{
    when(appName){
        "jp.co.welvelix.growsnap.dev" -> return true
        "jp.co.welvelix.growsnap" -> return true
        "com.facebook.katana" -> return true
        "com.instagram.android" -> return true
        "jp.naver.line.android" -> return true
        "com.twitter.android" -> return true
        else -> return false
    }
}

/**
 * Allows just two packages for the share-template chooser.
 */
fun isCandidateAppForMakeShareTemp(appName: String): Boolean{
    when(appName){
        "jp.naver.line.android" -> return true
        "com.google.android.gm" -> return true
        else -> return false
    }
}

/**
 * Fetches the stored thumbnail fileName and writes a watermarked copy to the shared Pictures
 * folder, passing its path to the callback, or null on any failure.
 */
fun saveShareFile(fileName: String, callback:(String?) -> Unit) {
    GlobalScope.launch {
        getFile("gs_thumb", fileName) {
            val file = it ?: run {
                callback(null)
                return@getFile
            }
            // Both save functions write into the same folder under the public Pictures directory.
            val pictureDirectoryPath: String = ( Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_PICTURES +  "/growsnap/sns")
            val pictureDirectory = File(pictureDirectoryPath)
            if (!pictureDirectory.exists()) pictureDirectory.mkdirs()
            // A .nomedia file makes the media scanner skip the folder, so share copies do not show
            // up in the gallery.
            val nomedia = File(pictureDirectory.path ,".nomedia")
            if (!nomedia.exists()){
                try {
                    nomedia.createNewFile()
                }
                catch (e: Exception){}
            }
            Log.log("noMedia = ${nomedia.path}")
            val type = getImageFIleType(file)
            val ext = if(type == null) { "" } else { ".$type"}
            // The name is always "image" plus the detected extension, so each call overwrites the
            // previous share copy.
            val fileTemp = File(pictureDirectory, "image$ext")
            try {
                val pathWM = file.path
                blendWatermark(pathWM, fileTemp)
                callback(fileTemp.path)
            } catch (e: Exception) {
                Log.log(e)
                callback(null)
            }
        }
    }
}

/**
 * Like saveShareFile, but the watermarked image is then padded onto a background for social
 * posting.
 */
fun saveSnsShareFile(fileName: String, callback:(String?) -> Unit) {
    GlobalScope.launch {
        getFile("gs_thumb", fileName) {
            val file = it ?: run {
                callback(null)
                return@getFile
            }
            val pictureDirectoryPath: String = ( Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_PICTURES +  "/growsnap/sns")
            val pictureDirectory = File(pictureDirectoryPath)
            if (!pictureDirectory.exists()) pictureDirectory.mkdirs()
            val nomedia = File(pictureDirectory.path ,".nomedia")
            if (!nomedia.exists()){
                try {
                    nomedia.createNewFile()
                }
                catch (e: Exception){}
            }
            Log.log("noMedia = ${nomedia.path}")
            val type = getImageFIleType(file)
            val ext = if(type == null) { "" } else { ".$type"}
            val fileTemp = File(pictureDirectory, "image$ext")
            try {
                val pathWM = file.path
                blendWatermark(pathWM, fileTemp)
                val pathSNS = fileTemp.path
                // The second step reads and overwrites the same file the watermark step just
                // wrote.
                blendBackground(pathSNS, fileTemp)
                callback(fileTemp.path)
            } catch (e: Exception) {
                Log.log(e)
                callback(null)
            }
        }
    }
}

/**
 * Draws the app watermark onto the image at baseFilePath and writes the result to saveFile as JPEG
 * at quality 90.
 */
fun blendWatermark(baseFilePath: String, saveFile: File) {
    val img = BitmapFactory.decodeFile(baseFilePath)
    val op = BitmapFactory.Options()

    val wm =  BitmapFactory.decodeResource(GrowsnapApplication.instance.resources, R.drawable.gs_watermark, op)

    //  ウォーターマークを調整
    val mark = Bitmap.createScaledBitmap(wm, 360, 78, true)
    // The watermark, scaled to a fixed 360 by 78 pixels, sits 12 pixels from the right edge and 4
    // from the bottom, whatever the image size.
    val left = img.width - mark.width - 12F
    val top = img.height - mark.height - 4F
    // A new mutable ARGB bitmap is used because a decoded bitmap is immutable and cannot back a
    // Canvas.
    val dest = Bitmap.createBitmap(img.width, img.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(dest)
    canvas.drawBitmap(img, 0F, 0F, null)
    canvas.drawBitmap(mark, left, top, null)

    saveFile.outputStream().use {
        dest.compress(Bitmap.CompressFormat.JPEG, 90, it)
    }
}

/**
 * Places the image on a solid background whose width is four fifths of the image height and whose
 * height matches the image, then saves it as JPEG at quality 90.
 */
fun blendBackground(baseFilePath: String, saveFile: File) {
    val img = BitmapFactory.decodeFile(baseFilePath, BitmapFactory.Options())

    //リサイズして背景を作成（あとで中心になるかぶさる）
    val bgWidth = ceil((img.height * 4 / 5).toFloat()).toInt()
    val bgHeight = img.height
    val dest = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888)
    dest.eraseColor(Color.parseColor("#E7E8E7"))

    // The image is scaled to 90% and centred: a 1000 by 1000 source gives an 800 by 1000
    // background and a 900 by 900 image.
    val scaleWidth = ceil(img.width * 0.9F)
    val scaleHeight = ceil(img.height * 0.9F)
    val disp =  Bitmap.createScaledBitmap(img, scaleWidth.toInt(), scaleHeight.toInt(), true);
    // left can be negative: in that example (800-900)/2 = -50, so 50 pixels are cut from each side
    // while top is 50.
    val left = (bgWidth.toFloat() - scaleWidth) / 2.toFloat()
    val top = (img.height.toFloat() - scaleHeight) / 2.toFloat()

    val distResult =  Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888)
    val canvas2 = Canvas(distResult)
    canvas2.drawBitmap(dest, 0F, 0F, null)
    canvas2.drawBitmap(disp, left, top, null)
    saveFile.outputStream().use {
        distResult.compress(Bitmap.CompressFormat.JPEG, 90, it)
    }
}

/**
 * Copies a picked image into the cache, keeping a full-size "_origin" JPEG and a work JPEG resized
 * to 1024 pixels on its longer side; with upload set, both files are uploaded before returning.
 */
fun getImageData(
        path: String,
        cacheDir: File,
        upload: Boolean = false,
        type: String? = "creator",
        name: String? = null
): ImageDataResult {
    // type "creator" writes into gs_creator, the folder deleteTemporaryGsThumb clears; any other
    // value uses gs_editor.
    var dest = if (type == "creator") File(cacheDir.path + "/gs_creator") else File(
            cacheDir.path + "/gs_editor"
    )
    if (!dest.exists()) {
        dest.mkdir()
    }
    // Without a name, the base is the current time in milliseconds plus a random fraction, so two
    // calls in the same millisecond still differ.
    val fileNameBase = name ?: Date().time.toString() + Math.random()
    val fileName = "${fileNameBase}.jpg"
    val fileNameTemp = "t_${fileNameBase}_origin.jpg"
    val fileNameOrigin = "${fileNameBase}_origin.jpg"
    val oFile = File(dest.path, fileName)
    val file = File(path)
    val originalSizeFile = File(dest.path, fileNameOrigin)
    // Only JPEGs carry EXIF orientation here, so only they are rotated before saving.
    if (getImageFIleType(file) == "jpg") {
        try {
            val copyFile = File(dest.path, fileNameTemp)
            // copyTo without overwrite throws when the target exists; the catch then skips the
            // rest silently and oFile is returned unwritten.
            file.copyTo(copyFile)
            val matrix = getMatrix(copyFile.path)
            val option = BitmapFactory.decodeFile(copyFile.path) ?: throw NullPointerException()
            // The EXIF matrix is applied to the pixels, so both saved files show the image upright
            // without relying on the tag.
            val bitmap2 = Bitmap.createBitmap(option, 0, 0, option.width, option.height, matrix, true)
            originalSizeFile.outputStream()

                    .use {
                bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
            // The work file is made from the rotated full-size file, then the temporary copy is
            // deleted.
            resizeImage(originalSizeFile, oFile)
            copyFile.delete()
        } catch (e: Exception) {
        }
    }
    else {
        // Non-JPEG input is copied unchanged as the "_origin" file; resizeImage still writes the
        // work file as JPEG.
        try {
            file.copyTo(originalSizeFile)
            resizeImage(originalSizeFile, oFile)
        } catch (e: Exception) {
            Log.log(e.message)
        }
    }
    // runBlocking holds the calling thread until both uploads finish, and the returned file comes
    // from saveWorkAndOriginal.
    if (upload) {
        val file = runBlocking {
            saveWorkAndOriginal(oFile, originalSizeFile)
        }
        return ImageDataResult(file, 1)
    }
    return ImageDataResult(oFile, 1)
}

/**
 * Uploads an existing work file with the "_origin" file beside it, blocking until
 * saveWorkAndOriginal returns.
 */
fun s3Upload(
        workFile: File
): ImageDataResult {
    // Follows getImageData's naming: "abc.jpg" becomes "abc_origin.jpg" in the same folder.
    val fileNameOrigin = workFile.name.replace(".jpg", "_origin.jpg")
    val path = workFile.path.replace(workFile.name, "")
    val originalSizeFile = File(path, fileNameOrigin)
    val file = runBlocking {
        saveWorkAndOriginal(workFile, originalSizeFile)
    }
    return ImageDataResult(file, 0)
}

/**
 * Uploads workFile under s3Dir with saveFile and blocks until its callback delivers the stored
 * file.
 */
fun photoPrintUpload(workFile: File, s3Dir: String): ImageDataResult {
    val file = runBlocking {
        suspendCoroutine<File> {
            var dir = s3Dir
            // A single trailing slash is removed, so "prints/" and "prints" give the same target.
            if (dir.endsWith("/")) {
                dir = dir.substring(0, dir.length - 1)
            }
            saveFile(workFile.path, dir, workFile.name, true) { savedFile ->
                it.resume(savedFile!!)
            }
        }
    }
    return ImageDataResult(file, 0)
}


/**
 * Builds the transform that turns the file's pixels upright according to its EXIF orientation; any
 * read failure falls back to no transform.
 */
fun getMatrix(path: String) : Matrix {
    try {
        var matrix = Matrix()
        val exifOrientation : Int = getOrientation(path)
        matrix = getMatrix(exifOrientation)
        return matrix
    } catch (e: NegativeArraySizeException) {
    } catch (e: IOException) {
    } catch (e:Exception) {
    }
    // ORIENTATION_UNDEFINED matches no case below, so the fallback is the identity matrix.
    return getMatrix(ExifInterface.ORIENTATION_UNDEFINED)
}

/**
 * Maps an EXIF orientation code to a rotation and/or mirror; normal, undefined and unknown codes
 * leave the matrix as identity.
 */
private fun getMatrix(exifOrientation: Int) : Matrix {
    var matrix = Matrix()
    when (exifOrientation) {
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.postScale(-1F, 1F)
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.postScale(1F, -1F)
        ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180F)
        // Rotating 270 degrees clockwise is the same as 90 counter-clockwise, written as -90.
        ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(-90F)
        ExifInterface.ORIENTATION_ROTATE_90-> matrix.postRotate(90F)
        ExifInterface.ORIENTATION_TRANSPOSE -> {
            matrix.postRotate(90F)
            matrix.postScale(1F, -1F)
        }
        ExifInterface.ORIENTATION_TRANSVERSE -> {
            matrix.postRotate(-90F)
            matrix.postScale(1F, -1F)
        }
    }
    return matrix
}

/**
 * Files without an orientation tag report ORIENTATION_NORMAL, which gives no transform.
 */
private fun getOrientation(path: String): Int {
    val exif = ExifInterface(path)
    return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
}

/**
 * Writes file into workFile as a JPEG at the given quality; resizeMinSize, when positive, can
 * enlarge the result so its shorter side reaches that minimum.
 */
fun resizeImage(
        file: File,
        workFile: File,
        quality: Int = 90,
        resizeSize: Int = 1024,
        resizeMinSize: Int = 0
) {
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(file.path, options)
    val imgW = options.outWidth
    val imgH = options.outHeight
    var sampleSize = resizeSize
    var imgWResize = imgW
    var imgHResize = imgH
    // The longer side is scaled down to resizeSize and the aspect ratio is kept. Example:
    // 4000x3000 with 1024 becomes 1024x768. A square image is scaled by its width.
    if (imgW >= imgH && imgW > resizeSize) {
        imgWResize = resizeSize
        val scale = imgW.toFloat() / resizeSize
        imgHResize = (imgH / scale).toInt()
    } else if (imgH > imgW && imgH > resizeSize) {
        imgHResize = resizeSize
        val scale = imgH.toFloat() / resizeSize
        imgWResize = (imgW / scale).toInt()
    }
    // 短辺が最小サイズを下回る場合は短辺基準で拡大する
    if (resizeMinSize > 0) {
        // Example: 3000 by 4000 with 1024 first gives 768 by 1024; a minimum of 1080 then resets
        // the width to 1080 and the height to 4000/(3000/1080) = 1440, and 1440 becomes the decode
        // target.
        if (imgH > imgW && resizeMinSize > imgWResize) {
            imgWResize = resizeMinSize
            val scale = imgW.toFloat() / resizeMinSize
            imgHResize = (imgH / scale).toInt()
            sampleSize = imgHResize
        }
        else if (imgW > imgH && resizeMinSize > imgHResize) {
            imgHResize = resizeMinSize
            val scale = imgH.toFloat() / resizeMinSize
            imgWResize = (imgW / scale).toInt()
            sampleSize = imgWResize
        }
    }
    options.inJustDecodeBounds = false
    val sample = options.inSampleSize
    // Decoding with a sample size first keeps memory low; createScaledBitmap then sets the exact
    // size.
    val srcBitmap = getSampleSizeBitmap(file, sampleSize)
    val b2 = Bitmap.createScaledBitmap(srcBitmap, imgWResize, imgHResize, true);
    workFile.outputStream().use {
        b2.compress(Bitmap.CompressFormat.JPEG, quality, it)
    }

}
/**
 * Decodes file with a sample size taken from the longer side over size: 4000 by 3000 with 1024
 * gives round(3.9) = 4, so about 1000 by 750 pixels are decoded.
 */
fun getSampleSizeBitmap(file:File, size:Int): Bitmap {
    val options= BitmapFactory.Options()
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(file.path, options)
    if (options.outHeight >= options.outWidth  && options.outHeight > size) {
        options.inSampleSize = Math.round(options.outHeight.toDouble() / size.toDouble()).toInt()
    }
    //横長の場合
    else if (options.outWidth >= options.outHeight  && options.outWidth> size) {
        options.inSampleSize = Math.round(options.outWidth.toDouble() / size.toDouble()).toInt()
    }
    options.inJustDecodeBounds = false
    val bitmap: Bitmap = BitmapFactory.decodeFile(file.path, options)
    return bitmap
}

/**
 * GrowsnapModelPartialをアップロード用GrowsnapRegisterModelに詰め替える
 */
fun setSenderModel(d: GrowsnapModelPartial) : GrowsnapRegisterModel {
    // Copies a partially filled model into the upload model, turning null text fields into empty
    // strings.
    val registerModel = GrowsnapRegisterModel()
    // growsnap_list_id is set only for ids of 0 or more; a missing or negative id leaves the
    // model's default.
    if (d.account_growsnap_id?.let { it > -1 } ?: false) {
        registerModel.growsnap_list_id = d.account_growsnap_id!!
    }
    registerModel.account_list_id = d.account_list_id
    registerModel.design_categories_id = d.design_categories_id
    registerModel.type = d.type
    registerModel.title = d.title ?: ""
    registerModel.event_date = d.event_date ?: ""
    registerModel.end_date = d.end_date ?: ""
    registerModel.movie = d.movie ?: ""
    registerModel.movie_thumbnail = d.movie_thumbnail ?: ""
    registerModel.audio = d.audio ?: ""
    registerModel.message = d.message ?: ""
    registerModel.weather = d.weather
    registerModel.place = d.place ?: ""
    registerModel.gs_thumbnail = d.gs_thumbnail ?: ""
    registerModel.gs_thumbnail_device_file_path = d.gs_thumbnail_device_file_path ?: ""
    registerModel.tags = arrayListOf()
    // Each tag id is converted to Int and used to look up its height, weight and weight unit in
    // the per-tag maps.
    d.account_tag_id?.forEach {
        var tagId = it.toInt()
        var height = 0F
        var weight = 0F
        var weightUnit = 0
        d.height?.let {
            if (it.containsKey(tagId)) {
                height = it[tagId] ?: 0F
            }
        }
        d.weight?.let {
            if (it.containsKey(tagId)) {
                weight = it[tagId] ?: 0F
            }
        }
        d.weight_unit?.let {
            if (it.containsKey(tagId)) {
                weightUnit = it[tagId] ?: 0
            }
        }

        // weight_unit is always sent, 0 when absent; height and weight are sent as strings only
        // when non-zero.
        val tag = hashMapOf<String, Any>("account_tag_id" to tagId, "weight_unit" to weightUnit)
        if (height != 0F) {
            tag["height"] = height.toString()
        }
        if (weight != 0F) {
            tag["weight"] = weight.toString()
        }

        registerModel.tags?.add(tag)
    }
    // The remaining fields are fixed: not deleted, saved, and empty photo, upload and parts lists.
    registerModel.delete_flg = 0
    registerModel.save_flg = 1
    registerModel.photos = arrayListOf()
    registerModel.upload_files = arrayListOf()
    registerModel.name = d.print_name ?: ""
    registerModel.age = d.print_age ?: ""
    registerModel.age_month = d.print_age_month ?: ""
    registerModel.parts = arrayListOf()
    return registerModel
}

/**
 * Returns the clockwise rotation from the EXIF tag as 0, 90, 180 or 270; mirrored orientations and
 * read errors give 0.
 */
fun getImageRotation(path: String) : Float {
    try {
        val exif = ExifInterface(path)
        val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
        )
        return when(orientation){
            ExifInterface.ORIENTATION_ROTATE_90 -> 90F
            ExifInterface.ORIENTATION_ROTATE_180 -> 180F
            ExifInterface.ORIENTATION_ROTATE_270 -> 270F
            else -> 0F
        }
    }
    catch (e:Exception){}
    return 0F
}

/**
 * Turns a flat media list into one "dir" entry per folder, with an image count, the first item's
 * path and id, and at most one folder marked as the camera folder, sorted by title.
 */
fun organizeMediaListToDirectory(mediaList: ArrayList<GalleryActivity.MediaData>) : ArrayList<GalleryActivity.MediaData> {
    val dirList = mutableMapOf<String, ArrayList<GalleryActivity.MediaData>>()
    for(media in mediaList) {
        // Groups are keyed by the last name of filePath only, so folders with the same name under
        // different parents share one entry.
        var dirName = File(media.filePath).name
        if (dirList.containsKey(dirName)) {
            dirList[dirName]!!.add(media)
        }
        else {
            dirList[dirName] = arrayListOf(media)
        }
    }
    var result = ArrayList<GalleryActivity.MediaData>()
    var firstFlg = false
    var hit = false
    for (dirName in dirList.keys) {
        val dirFiles = dirList[dirName]!!

        val dirData = GalleryActivity.MediaData(0L, "dir", File(dirName).name, false, null, imageCount=dirFiles.size)
        // Only folders up to the first camera hit are checked, so at most one entry is marked in
        // this pass.
        if (!firstFlg) {
            var checkDirFlg = checkCameraDirectory1st(dirFiles[0].filePath!!)
            firstFlg = checkDirFlg
            dirData.isCamera = checkDirFlg
            if (checkDirFlg) {
                hit = true
            }
        }
        if (dirData.imageCount > 0) {
            dirData.fileFullPath = dirFiles[0].fileFullPath
            dirData.id = dirFiles[0].id
            result.add(dirData)
        }
    }
    // If no folder passed the strict test, the looser test marks the first matching entry in the
    // list.
    if (!hit) {
        for (i in 0 until result.size) {
            var checkDirFlg = checkCameraDirectory2nd(result.get(i).fileFullPath!!)
            if (checkDirFlg) {
                result[i].isCamera = true
                break
            }
        }
    }
    // The result is sorted by title, so the camera folder's position depends on its name.
    return ArrayList<GalleryActivity.MediaData>(result.sortedWith(Comparator({o1, o2 -> compareValues(o1.title, o2.title)})))
}

/**
 * True when the lowercased path has both a "dcim" and a "camera" segment and ends with "camera",
 * as in ".../dcim/camera".
 */
private fun checkCameraDirectory1st(path:String): Boolean{
    var checkFlg = 0
    val camera = 1
    val dcim = 2
    path.toLowerCase().run {
        val pathSplit = split("/")
        for (dir in pathSplit) {
            if (dir == "camera") {
                checkFlg = checkFlg or camera
            }else if (dir == "dcim") {
                checkFlg = checkFlg or dcim
            }
        }
        // Infix or binds tighter than ==, so this tests checkFlg against 3, meaning both segments
        // were seen.
        if (checkFlg == camera or dcim && pathSplit.get(pathSplit.size-1) == "camera") {
            return true
        }
    }

    return false
}

/**
 * True when the lowercased path has a "dcim" segment and some segment made only of digits.
 */
private fun checkCameraDirectory2nd(path:String): Boolean{
    var checkFlg = 0
    val theme = 1
    val dcim = 2
    path.toLowerCase().run {
        val pathSplit = split("/")
        val tReg = "\\d+".toRegex()
        for (dir in pathSplit) {
            if (tReg.matches(dir)) {
                checkFlg = checkFlg or theme
            }else if (dir == "dcim") {
                checkFlg = checkFlg or dcim
            }
        }
        if (checkFlg == theme or dcim) {
            return true
        }
    }
    return false
}


/**
 * Lists JPEG images from the shared image store, newest first by date taken, optionally only those
 * whose parent folder has the same name as dirPath's last name.
 */
fun getMediaContents(context: Context, dirPath:String? = null): ArrayList<GalleryActivity.MediaData>{
    val columns = arrayOf(MediaStore.Images.ImageColumns.DATE_TAKEN,MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID)
    val order = MediaStore.Images.Media.DATE_TAKEN + " DESC"
    val cursor = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,columns,null,null,order)
    val takenDateFormatter = SimpleDateFormat(context.resources.getString(R.string.taken_date_format),
        Locale.JAPANESE)
    var result = ArrayList<GalleryActivity.MediaData>()
    if(cursor != null && cursor.moveToFirst()) {
        do {
            val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))
            var path: String? = cursor.getString(
                cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            )
            // Parsing through Uri keeps only the path part of the stored value; rows whose file no
            // longer exists are dropped.
            path = path?.run { Uri.parse(this).path }
            if (path != null && File(path).exists()) {
                val pathParent = File(File(path).parent).name
                val checkDir = dirPath?.run{ File(this).name }
                // Folders are compared by name only, so any folder with the same name matches.
                if (pathParent == checkDir || dirPath == null) {
                    val pathTemp = path.toLowerCase()
                    // The check looks for ".jpg" or ".jpeg" anywhere in the lowercased path, not
                    // only at its end.
                    if (pathTemp.indexOf(".jpg") > -1 || pathTemp.indexOf(".jpeg") > -1) {
                        val takenDate =
                            formatTakenDate(
                                takenDateFormatter,
                                cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN)),
                                path
                            )
                        val uri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            id
                        )
                        val mediaData = GalleryActivity.MediaData(
                            id,
                            "image",
                            null,
                            false,
                            uri,
                            path,
                            File(path).parent,
                            takenDate
                        )
                        result.add(mediaData)
                    }
                }
            }
        }
        while(cursor.moveToNext())
    }
    cursor?.close()
    return result
}

/**
 * Looks up one image by its store id with the same filters as getMediaContents; returns null when
 * it is missing, not on disk, or not a JPEG.
 */
fun getMediaSingleContent(context: Context, mediaId: Long): GalleryActivity.MediaData?{
    val columns = arrayOf(MediaStore.Images.ImageColumns.DATE_TAKEN,MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID)
    val order = MediaStore.Images.Media.DATE_TAKEN + " DESC"
    val cursor = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,columns,MediaStore.Images.Media._ID+"=?",arrayOf(mediaId.toString()), order)
    val takenDateFormatter = SimpleDateFormat(context.resources.getString(R.string.taken_date_format),
        Locale.JAPANESE)
    if(cursor != null && cursor.moveToFirst()) {
        do {
            val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))
            var path: String? = cursor.getString(
                    cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            )
            path = path?.run { Uri.parse(this).path }
            if (path != null && File(path).exists()) {
                val pathTemp = path.toLowerCase()
                if (pathTemp.indexOf(".jpg") > -1 || pathTemp.indexOf(".jpeg") > -1) {
                    val takenDate =
                            formatTakenDate(
                                    takenDateFormatter,
                                    cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN)),
                                    path
                            )
                    val uri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            id
                    )
                    val mediaData = GalleryActivity.MediaData(
                            id,
                            "image",
                            null,
                            false,
                            uri,
                            path,
                            File(path).parent,
                            takenDate
                    )
                    // The cursor is closed here because this return skips the close at the end of
                    // the function.
                    cursor.close()
                    return mediaData
                }
            }
        }
        while(cursor.moveToNext())
    }
    cursor?.close()
    return null
}

/**
 * A date taken of 0 means the store has none, so the file's last-modified time is formatted
 * instead.
 */
private fun formatTakenDate(formatter: SimpleDateFormat, dateTaken:Long, filePath:String): String{
    var date: String
    if(dateTaken == 0L){
        val lastModified = File(filePath).lastModified()
        date = formatter.format(Date(lastModified))
    }else{
        date = formatter.format(dateTaken)
    }
    return date
}

/**
 * Formats the date as zero-padded "yyyy-MM-dd" in the default time zone; null gives an empty
 * string.
 */
fun convertYYMMDD(date: Date?) : String {
    if (date == null) {
        return ""
    }
    val cal = Calendar.getInstance()
    cal.time = date
    return String.format(Locale.JAPAN, "%04d", cal.get(Calendar.YEAR)) + "-" + String.format("%02d", cal.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", cal.get(Calendar.DATE))
}

/**
 * Returns the model with its dates fixed, or null when nothing needed changing.
 */
fun checkEventDate(growsnapModel: GrowsnapModelPartial, isFromOnly:Boolean = false): GrowsnapModelPartial? {
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
    // Missing or unparsable dates count as the current moment.
    val sDate = try { format.parse(growsnapModel.event_date) }catch (e: Exception) { Date() }
    val eDate = try {  format.parse(growsnapModel.end_date) }catch (e: Exception) { Date() }
    // In single-date mode the end date is always set to the start date and the model is returned.
    if (isFromOnly) {
        growsnapModel.end_date = growsnapModel.event_date
        return growsnapModel
    }
    // Only a start after the end is changed, by swapping the two strings; equal dates or a correct
    // order return null.
    if (sDate.after(eDate)) {
        //開始日が大きい場合、開始日と終了日を入れ替える
        val temp = growsnapModel.end_date
        growsnapModel.end_date = growsnapModel.event_date
        growsnapModel.event_date = temp
    }
    else {
        //問題なし
        return null
    }
    return growsnapModel
}

/**
 * Reads through the application's resources, so it needs no Activity but does not see
 * Activity-specific configuration.
 */
fun getStringFromResource(id: Int): String {
    return GrowsnapApplication.instance.resources.getString(id)
}

/**
 * versionName from the package manager for this app's own package.
 */
fun getVersionString(): String = GrowsnapApplication.instance.packageManager.getPackageInfo(GrowsnapApplication.instance.packageName, 0).versionName

/**
 * Drops any suffix after the first hyphen: "2.3.1-dev" gives "2.3.1".
 */
fun getAppVersion(): String = getVersionString().split("-")[0]

/**
 * Compares dotted versions segment by segment as integers: "1.2" is lower than "1.10", and "1.2"
 * equals "1.2.0".
 */
private fun compareAppVersion(a: String, b: String): Int {
    val aParts = a.split(".").map { it.toInt() }
    val bParts = b.split(".").map { it.toInt() }
    for (i in 0 until maxOf(aParts.size, bParts.size)) {
        val c = aParts.getOrElse(i) { 0 }.compareTo(bParts.getOrElse(i) { 0 })
        if (c != 0) return c
    }
    return 0
}

// アプリ強制アップデート確認
fun checkForcedUpdate(activity: Activity, callback: (Boolean) -> Unit) {
    val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    val configSettings = FirebaseRemoteConfigSettings.Builder().build()
    mFirebaseRemoteConfig.setConfigSettings(configSettings)
    val currentAppVer = getAppVersion()
    val appMap = hashMapOf<String, Any>(
        REMOTE_CONFIG_FORCED_UPDATE_KEY to currentAppVer
    )
    // The default equals the running version, so without a fetched value the comparison is equal
    // and no update is forced.
    mFirebaseRemoteConfig.setDefaults(appMap)

    // A fetched config is reused for up to an hour before the server is asked again.
    var cacheExpiration: Long = 3600 // 1 hour in seconds.

    // Passing the activity ties the listener to its lifecycle, so the listener is removed when the
    // activity stops.
    mFirebaseRemoteConfig.fetch(cacheExpiration)
        .addOnCompleteListener(activity, OnCompleteListener { task ->
            if (task.isSuccessful) {
                Log.log("Config params updated: ${task.result}")
                // Fetched values take effect only after activation; on failure the last activated
                // values or the defaults are read.
                mFirebaseRemoteConfig.activateFetched()
            } else {
                Log.log("Fetch failed")
            }
            val updateAppVar = mFirebaseRemoteConfig.getString(REMOTE_CONFIG_FORCED_UPDATE_KEY)
            Log.log("currentAppVer:${currentAppVer} | updateAppVar:${updateAppVar}")
            // Versions are compared segment by segment as integers, and a missing segment counts
            // as 0. A non-numeric segment makes toInt throw.
            if (compareAppVersion(currentAppVer, updateAppVar) < 0) {
                // The dialog cannot be dismissed with back or an outside tap, so the only way out
                // is the store button.
                val alertDialog = androidx.appcompat.app.AlertDialog.Builder(activity)
                alertDialog.setMessage(activity.getString(R.string.app_forced_update_msg))
                    .setPositiveButton(activity.getString(R.string.app_forced_update_button)
                    ) { dialog, which ->
                        // Googleplayへ飛ばす
                        activity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=jp.co.welvelix.growsnap")
                            )
                        )
                    }
                    .setCancelable(false)
                    .show()
                // The callback fires right after the dialog is shown, without waiting for the
                // user, so callers should stop normal startup on false.
                callback(false)
            }
            else {
                callback(true)
            }
        })
}
