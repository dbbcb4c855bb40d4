/*
 * Sets up process-wide state when the app starts and shares it through a static instance that
 * other code reads and writes. onCreate runs its steps in a fixed order: it builds the Dagger
 * graph, observes the process lifecycle, publishes the instance, and sets up analytics and the
 * crash handler. It then creates the work directories, builds the S3 TransferUtility, binds the
 * file service, opens Realm and wires up network-loss handling for transfers. The instance must be
 * assigned before startFileUploaderService, whose check and connection callbacks go through it.
 * Crash reports are appended to a file by the default exception handler and posted as a multipart
 * form on a later start.
 */
package jp.co.welvelix.growsnap.common

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.os.Build
import android.os.IBinder

import androidx.fragment.app.Fragment
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager

import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib

import dagger.android.DispatchingAndroidInjector
import dagger.android.support.HasSupportFragmentInjector

import io.realm.Realm
import io.realm.RealmConfiguration

import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Date
import java.util.Stack

import javax.inject.Inject

import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.data.ActiveUserData
import jp.co.welvelix.growsnap.data.ActivityStackData
import jp.co.welvelix.growsnap.di.AppComponent
import jp.co.welvelix.growsnap.di.DaggerAppComponent
import jp.co.welvelix.growsnap.service.GrowsnapDataFileManageService

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class GrowsnapApplication : Application(), HasSupportFragmentInjector {

    /**
     * Opened once in onCreate and handed out by realm(); being lateinit, reading it before
     * onCreate reaches the getInstance call throws.
     */
    private lateinit var realm: Realm
    private lateinit var appComponent: AppComponent
    /**
     * Filled by appComponent.inject(this) in onCreate and returned by supportFragmentInjector, so
     * fragment injection only works after that call.
     */
    @Inject
    lateinit var dispatchingFragmentInjector: DispatchingAndroidInjector<Fragment>
    /**
     * hash and accountListId read from this object on every access, so assigning a new
     * ActiveUserData changes what they return.
     */
    var user: ActiveUserData = ActiveUserData()
    var apiToken: String? = null
    var cognitoManager: CognitoManager? = null
    /**
     * Assigned only inside createTransferUtility; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var credentialsProvider: CognitoCachingCredentialsProvider
    /**
     * Null until fileUploaderConnection reports a connection, and set back to null when the
     * service disconnects.
     */
    var growsnapService: GrowsnapDataFileManageService? = null
    var lastChildPosition: Int? = null
    /**
     * A single stack shared by the whole process; the reference never changes, only its contents.
     */
    val activityBackStack: Stack<ActivityStackData> = Stack()
    var transferUtility: TransferUtility? = null
    var standbyDir: File? = null
    var persistenceDir: File? = null
    /**
     * Defaults to 300_000_000, while dataSize starts at 0; this class only stores and returns both
     * values.
     */
    var limitDiskSize: Long = 300_000_000
    var dataSize: Long = 0
    var onStartFlg: Boolean = false

    override fun onCreate() {
        super.onCreate()
        // The component is built with this application before injection, which must run before any
        // fragment asks for its injector.
        appComponent = DaggerAppComponent.builder().application(this).build()
        appComponent.inject(this)
        // ProcessLifecycleOwner reports lifecycle events for the whole process rather than for a
        // single activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifeCycle())
        // Published before startFileUploaderService, which reads instance.getGrowsnapService() and
        // whose connection callbacks write through instance.
        instance = this
        initializeAppsFlyer()
        initializeUncaughtExceptionHandler()
        clearCloudImage(this)
        createDirectory()
        createTransferUtility()
        startFileUploaderService()
        // Realmの設定
        Realm.init(this)
        // With deleteRealmIfMigrationNeeded, a schema change drops the local database instead of
        // migrating it; Realm.init above must run before getInstance.
        realm = Realm.getInstance(
            RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .schemaVersion(0)
                .build()
        )
        // On API 26 and later the transfer network-loss receiver is registered from code for
        // CONNECTIVITY_ACTION; on older versions TransferService is started instead.
        if (Build.VERSION.SDK_INT >= 26) {
            this.registerReceiver(
                TransferNetworkLossHandler.getInstance(this.applicationContext),
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        } else {
            this.applicationContext.startService(
                Intent(
                    this.applicationContext,
                    TransferService::class.java
                )
            )
        }
    }

    override fun supportFragmentInjector() = dispatchingFragmentInjector

    // The members are read both as properties and through the accessors below, which keep their
    // Kotlin names under other JVM names.
    val accountListId get() = this.user.accountListId
    val hash: String get() = getHash(this.user.accountListId.toString(), this.user.cognitoUserId)

    @JvmName("getAccountListIdOf") fun getAccountListId() = this.user.accountListId
    @JvmName("getHashOf") fun getHash(): String = getHash(this.user.accountListId.toString(), this.user.cognitoUserId)
    @JvmName("getApiTokenOf") fun getApiToken() = this.apiToken
    @JvmName("setApiTokenOf") fun setApiToken(apiToken: String?) {
        this.apiToken = apiToken
    }

    @JvmName("getCognitoManagerOf") fun getCognitoManager() = this.cognitoManager
    @JvmName("setCognitoManagerOf") fun setCognitoManager(cognitoManager: CognitoManager?) {
        this.cognitoManager = cognitoManager
    }

    @JvmName("getGrowsnapServiceOf") fun getGrowsnapService() = growsnapService
    @JvmName("setGrowsnapServiceOf") fun setGrowsnapService(growsnapService: GrowsnapDataFileManageService?) {
        this.growsnapService = growsnapService
    }

    /**
     * Returns the shared stack itself, not a copy, so callers push and pop on the same object the
     * application holds.
     */
    @JvmName("getActivityBackStackOf") fun getActivityBackStack() = this.activityBackStack
    @JvmName("getLastChildPositionOf") fun getLastChildPosition() = this.lastChildPosition
    @JvmName("setLastChildPositionOf") fun setLastChildPosition(lastChildPosition: Int?) {
        this.lastChildPosition = lastChildPosition
    }

    @JvmName("getTransferUtilityOf") fun getTransferUtility() = this.transferUtility
    @JvmName("setTransferUtilityOf") fun setTransferUtility(transferUtility: TransferUtility?) {
        this.transferUtility = transferUtility
    }

    @JvmName("getLimitDiskSizeOf") fun getLimitDiskSize() = limitDiskSize
    @JvmName("setLimitDiskSizeOf") fun setLimitDiskSize(limitDiskSize: Long) {
        this.limitDiskSize = limitDiskSize
    }

    @JvmName("getDataSizeOf") fun getDataSize() = dataSize
    @JvmName("setDataSizeOf") fun setDataSize(dataSize: Long) {
        this.dataSize = dataSize
    }

    @JvmName("getOnStartFlgOf") fun getOnStartFlg() = onStartFlg
    @JvmName("setOnStartFlgOf") fun setOnStartFlg(onStartFlg: Boolean) {
        this.onStartFlg = onStartFlg
    }

    @JvmName("getStandbyDirOf") fun getStandbyDir() = this.standbyDir
    @JvmName("setStandbyDirOf") fun setStandbyDir(standbyDir: File?) {
        this.standbyDir = standbyDir
    }

    @JvmName("getPersistenceDirOf") fun getPersistenceDir() = this.persistenceDir
    @JvmName("setPersistenceDirOf") fun setPersistenceDir(persistenceDir: File?) {
        this.persistenceDir = persistenceDir
    }

    /**
     * 起動時にディレクトリを作成する
     * filesDir：standbyディレクトリ
     * cacheDir：persistenceディレクトリ
     */
    private fun createDirectory() {
        // The standby directory lives under filesDir and persistence under cacheDir, whose
        // contents Android may delete when storage runs low; mkdir creates only the last level
        // because both parents always exist. The exists checks make a repeated call a no-op.
        val cacheDir = baseContext.cacheDir
        val filesDir = baseContext.filesDir
        standbyDir = File(filesDir.path, "standby")
        if (standbyDir?.exists() == false) {
            standbyDir?.mkdir()
        }
        persistenceDir = File(cacheDir.path, "persistence")
        if (persistenceDir?.exists() == false) {
            persistenceDir?.mkdir()
        }
    }

    /**
     * Cognitoの認証情報とTransferUtilityの取得を行う
     */
    fun createTransferUtility(remake: Boolean = false) {
        // Builds new objects only when none exist yet or when remake is true; a remake replaces
        // both credentialsProvider and transferUtility with fresh instances for the AP_NORTHEAST_1
        // region.
        if (transferUtility == null || remake) {
            credentialsProvider = CognitoCachingCredentialsProvider(
                baseContext,
                getStringFromResource(R.string.awsFederatedIdentityPoodId),
                Regions.AP_NORTHEAST_1
            )
            val s3Client = AmazonS3Client(
                credentialsProvider as AWSCredentialsProvider,
                Region.getRegion(Regions.AP_NORTHEAST_1)
            )
            transferUtility =
                TransferUtility.builder().context(this.applicationContext).s3Client(s3Client)
                    .build()
        }
    }

    private fun initializeAppsFlyer() {
        // The listener passed here only logs: a successful conversion writes each attribute as key
        // and value under the tag LOG_TAG, and a null map writes nothing. startTracking then
        // begins reporting for this application.
        AppsFlyerLib.getInstance().init(
            getStringFromResource(R.string.appsflyerApiKey),
            object : AppsFlyerConversionListener {
                override fun onConversionDataSuccess(conversionData: Map<String, Any>?) {
                    jp.co.welvelix.growsnap.common.Log.log("call AppsFlyerConversionListener.onInstallConversionDataLoaded")
                    conversionData?.let {
                        for (attrName in conversionData.keys) {
                            android.util.Log.d(
                                "LOG_TAG",
                                "attribute: " + attrName + " = " + conversionData[attrName]
                            )
                        }
                    }
                }

                override fun onConversionDataFail(error: String?) {
                    jp.co.welvelix.growsnap.common.Log.log("call AppsFlyerConversionListener.onInstallConversionFailure")
                }

                override fun onAppOpenAttribution(attributionData: Map<String, String>?) {
                    jp.co.welvelix.growsnap.common.Log.log("call AppsFlyerConversionListener.onAppOpenAttribution")
                }

                override fun onAttributionFailure(error: String?) {
                    jp.co.welvelix.growsnap.common.Log.log("call AppsFlyerConversionListener.onAttributionFailure")
                }
            },
            applicationContext
        )
        AppsFlyerLib.getInstance().startTracking(this)
    }

    /**
     * stopService ends a started service, but a service that is still bound keeps running. That is
     * why the stored reference is checked next; if it is non-null, binding is skipped. Otherwise
     * BIND_AUTO_CREATE creates the service if needed, and the reference arrives later through
     * fileUploaderConnection.
     */
    fun startFileUploaderService() {
        // サービスを一度停止し、既に接続済みの場合は処理を終了する
        stopService(
            Intent(
                applicationContext,
                GrowsnapDataFileManageService::class.java
            )
        )
        if (instance.getGrowsnapService() != null) return
        // Growsnapサービスの起動
        bindService(
            Intent(
                applicationContext,
                GrowsnapDataFileManageService::class.java
            ),
            fileUploaderConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    private val fileUploaderConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.log("call fileUploaderConnection.onServiceConnected()")
            // The binder must be GrowsnapDataFileManageService.BindServiceBinder; a binder of
            // another type, or null, makes this cast throw.
            instance.setGrowsnapService(((service) as GrowsnapDataFileManageService.BindServiceBinder).service)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Clearing the reference lets the next startFileUploaderService call bind again
            // instead of returning early.
            instance.setGrowsnapService(null)
        }
    }

    fun appComponent() = this.appComponent

    fun realm() = realm

    /**
     * Hashes the UTF-8 bytes of accountNo followed by cognitoId with MD5 and writes each of the 16
     * digest bytes as two lowercase hex characters, giving 32 characters. update returns Unit, so
     * let only sequences the digest() call after it. For byte 0xA3, toInt gives -93; ushr 4 and
     * 0x0f yields 0xA, which is 'a', and the low nibble gives '3', producing "a3".
     */
    private fun getHash(accountNo: String, cognitoId: String): String {
        val digest = MessageDigest.getInstance("md5")
        val source = accountNo + cognitoId
        val ba = digest.update(source.toByteArray(Charset.forName("utf-8")))
            .let {
                digest.digest()
            }
        return ba.fold(StringBuilder(32)) { sb, it ->
            sb.append(chars[it.toInt().ushr(4) and 0x0f])
                .append(chars[it.toInt() and 0x0f])
        }.toString()
    }

    private fun initializeUncaughtExceptionHandler() {
        val logFile = File(filesDir, "error.log")
        val errorReportToken = getStringFromResource(R.string.errorReportToken)
        // With an empty token nothing is uploaded and the handler below writes no log; it still
        // forwards each crash to the previous handler.
        if (errorReportToken.isNotEmpty()) {
            // Runs on a background coroutine so the network call stays off the main thread. The
            // log file is deleted only after a successful response, so on a failed or thrown
            // request it is kept and retried on a later start.
            GlobalScope.async {
                if (logFile.exists()) {
                    val multipartBody = MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart(
                            "channels",
                            getStringFromResource(R.string.errorReportChannel)
                        )
                        .addFormDataPart("token", errorReportToken)
                        .addFormDataPart(
                            "file",
                            "error-log.txt",
                            RequestBody.create(MediaType.parse("plain/text"), logFile)
                        )
                        .build()
                    val request = Request.Builder()
                        .url(getStringFromResource(R.string.errorReportUrl))
                        .post(multipartBody)
                        .build()

                    try {
                        val response = OkHttpClient().newCall(request).execute()
                        if (response.isSuccessful) logFile.delete()
                    } catch (exeption: Exception) {
                        exeption.printStackTrace()
                    }
                }
            }
        }

        // The previous handler is captured before being replaced so that each crash, once logged,
        // still reaches it.
        val oldHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { th, ex ->
            if (errorReportToken.isNotEmpty()) {
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                // The file is opened in append mode, so several crashes pile up in it until an
                // upload succeeds; use closes the writer and the stream even if writing throws.
                FileOutputStream(logFile, true).use { stream ->
                    PrintWriter(stream).use { log ->
                        log.println(
                            "\n==============================================================\n" +
                                    "error-log.txt\n" +
                                    "==============================================================\n" +
                                    "Time\n" +
                                    "    ${Date()}\n" +
                                    "Package\n" +
                                    "    packageName:$packageName\n" +
                                    "    versionName:${packageInfo.versionName}\n" +
                                    "    versionCode:${packageInfo.versionCode}\n" +
                                    "Memory\n" +
                                    "    free:${Runtime.getRuntime().freeMemory()}\n" +
                                    "    total:${Runtime.getRuntime().totalMemory()}\n" +
                                    "    max:${Runtime.getRuntime().maxMemory()}\n" +
                                    "Build\n" +
                                    "\tBOARD:${Build.BOARD}\n" +
                                    "\tBOOTLOADER:${Build.BOOTLOADER}\n" +
                                    "\tBRAND:${Build.BRAND}\n" +
                                    "\tDEVICE:${Build.DEVICE}\n" +
                                    "\tDISPLAY:${Build.DISPLAY}\n" +
                                    "\tFINGERPRINT:${Build.FINGERPRINT}\n" +
                                    "\tHARDWARE:${Build.HARDWARE}\n" +
                                    "\tHOST:${Build.HOST}\n" +
                                    "\tID:${Build.ID}\n" +
                                    "\tMANUFACTURER:${Build.MANUFACTURER}\n" +
                                    "\tMODEL:${Build.MODEL}\n" +
                                    "\tPRODUCT:${Build.PRODUCT}\n" +
                                    "\tTAGS:${Build.TAGS}\n" +
                                    "\tTIME:${Build.TIME}\n" +
                                    "\tTYPE:${Build.TYPE}\n" +
                                    "\tUSER:${Build.USER}\n" +
                                    "Version\n" +
                                    "    BASE_OS:${Build.VERSION.BASE_OS}\n" +
                                    "    SECURITY_PATCH:${Build.VERSION.SECURITY_PATCH}\n" +
                                    "    SDK_INT:${Build.VERSION.SDK_INT}\n" +
                                    "    RELEASE:${Build.VERSION.RELEASE}\n" +
                                    "    PREVIEW_SDK_INT:${Build.VERSION.PREVIEW_SDK_INT}\n" +
                                    "    INCREMENTAL:${Build.VERSION.INCREMENTAL}\n" +
                                    "    CODENAME:${Build.VERSION.CODENAME}\n" +
                                    "Preference\n" +
                                    "    ${try {
                                        PreferenceManager.getDefaultSharedPreferences(this).all
                                    } catch (exception: Throwable) {
                                        ""
                                    }}\n"
                        )
                        // After the header comes the crashing exception's stack trace. Then, for
                        // every live thread, its name is written followed by one tab-indented line
                        // per frame and a blank line.
                        ex?.printStackTrace(log)
                        log.println()
                        for (entry in Thread.getAllStackTraces().entries) {
                            val key = entry.key
                            val threadStackTrace = entry.value
                            log.println(key.toString())
                            for (threadTrace in threadStackTrace) {
                                log.println("\t$threadTrace")
                            }
                            log.println()
                        }
                        // Flushed before the crash is handed to the previous handler, which may
                        // end the process.
                        log.flush()
                    }
                }
            }
            oldHandler.uncaughtException(th, ex)
        }
    }

    /**
     * instance has a private setter and is assigned only in onCreate; calling getInstance before
     * then throws because it is lateinit. chars holds the lowercase hex digits that getHash
     * indexes with values 0 to 15.
     */
    companion object {
        lateinit var instance: GrowsnapApplication
            private set
        @JvmName("getInstanceOf") fun getInstance() = instance
        private val chars = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
        )
    }
}
