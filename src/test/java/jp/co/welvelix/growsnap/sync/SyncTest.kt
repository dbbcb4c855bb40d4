/*
 * Robolectric tests drive the app's sync paths against the server named by apiServerUrl. Each test
 * signs in, starts a save, an upload, an image load or a foreground change, then polls the main
 * looper until a database row or drawable shows the result. The bucket helper reads or writes the
 * server's bucket endpoint directly under the user's s3 folder, either to check what an upload
 * left there or to place an image beforehand.
 */
package jp.co.welvelix.growsnap.sync

import android.app.Activity
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.api.signIn
import jp.co.welvelix.growsnap.common.AsyncDrawable
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.common.GrowsnapListImageLoaderTask
import jp.co.welvelix.growsnap.common.S3_KEY_GS_THUMB
import jp.co.welvelix.growsnap.common.S3_KEY_PHOTO
import jp.co.welvelix.growsnap.common.getCloudImage
import jp.co.welvelix.growsnap.common.saveFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Files saved and uploaded to the bucket through the bound service, uploads resumed after sign-in, images
 * fetched from the bucket into the cache, the refresh when the app comes to the foreground.
 */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val app = RuntimeEnvironment.getApplication() as GrowsnapApplication
    /**
     * A getter, so the dao is looked up from the app component on every use and not once when the
     * test class is built.
     */
    private val queue get() = app.appComponent().fileUploadQueueDataDao()
    // the bucket folder outlives the server replacement, whose account ids (and so s3 folders) start again
    private val a = "a${System.currentTimeMillis()}.png"
    private val b = "b${System.currentTimeMillis()}.png"

    private fun until(done: () -> Boolean) {
        // Each round runs the callbacks posted to the main thread before checking, so 500 rounds
        // of 20 ms give roughly the 10 s in the message.
        repeat(500) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(20) }
        error("not done in 10 s")
    }

    /**
     * With put, the same connection first sends a PUT, and the return value is that response's
     * body. Without it, the call is a plain GET. A non-200 answer, such as for a key the server
     * lacks, gives null.
     */
    private fun bucket(key: String, put: ByteArray? = null): ByteArray? {
        val c = URL(app.getString(R.string.apiServerUrl) + "bucket/${app.user.s3Dir}/$key").openConnection() as HttpURLConnection
        if (put != null) c.run { requestMethod = "PUT"; doOutput = true; outputStream.use { it.write(put) } }
        return if (c.responseCode == 200) c.inputStream.use { it.readBytes() } else null
    }

    /**
     * Bitmaps are square, so the width read back after a load tells which of two uploads of
     * different sizes was served.
     */
    private fun png(size: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    private fun photo(name: String) = File(app.cacheDir, name).apply { writeBytes(png(4)) }

    @Test
    fun aSavedFileReachesTheBucketAndLeavesTheQueue() {
        signIn(app)
        var saved: File? = null
        // The callback gets the copy that saveFile keeps for upload, and the next line pins where
        // that copy lives.
        saveFile(photo(a).path, S3_KEY_PHOTO, a, true) { saved = it }
        assertEquals(File(app.standbyDir, "${app.user.userId}/photo/$a"), saved)
        // The queue row disappearing is the only sign of a finished upload that the test waits on,
        // so the byte comparison follows it.
        until { queue.selectFile(app.user.userId, a) == null }
        assertArrayEquals(saved!!.readBytes(), bucket("photo/$a"))
    }

    @Test
    fun aFailedUploadStaysQueuedAndSignInSendsItAgain() {
        signIn(app)
        // a utility built where apiServerUrl names a port nothing listens on
        app.transferUtility = TransferUtility.builder().context(object : ContextWrapper(app) {
            override fun getResources() = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
                override fun getString(id: Int) = "http://127.0.0.1:1/"
            }
        }).build()
        saveFile(photo(b).path, S3_KEY_PHOTO, b, true)
        // Every attempt fails against the dead port, so the row stays and its tryCount grows. The
        // test waits until it reads 5.
        until { queue.selectFile(app.user.userId, b)?.tryCount == 5 }
        assertEquals(null, bucket("photo/$b"))
        // what sign-in runs: a new utility, the queue is reset, check_files and uploadCheck verify it, then it is sent
        app.createTransferUtility(true)
        // Relies on sign-in having bound the service; the !! throws if it has not.
        app.growsnapService!!.startFileManager()
        until { queue.selectFile(app.user.userId, b) == null }
        assertNotNull(bucket("photo/$b"))
    }

    @Test
    fun anImageIsFetchedOnceThenReadFromTheCache() {
        signIn(app)
        bucket("gs_thumb/t.png", png(6))
        fun load(): Bitmap {
            val view = ImageView(app)
            val task = GrowsnapListImageLoaderTask(view)
            view.setImageDrawable(AsyncDrawable(Resources.getSystem(), null, task))
            // The key kind and file name choose the bucket path, and the two 64s are passed as
            // strings.
            task.execute(S3_KEY_GS_THUMB, "t.png", "64", "64")
            // The loader replaces the placeholder AsyncDrawable once it has a bitmap.
            until { view.drawable !is AsyncDrawable }
            return (view.drawable as BitmapDrawable).bitmap
        }
        assertEquals(6, load().width)
        assertTrue(File(app.persistenceDir, "${app.user.userId}/gs_thumb/t.png").exists())
        // The server now holds an 8-pixel image, so a width of 6 on the next load shows it came
        // from the cached file.
        bucket("gs_thumb/t.png", png(8))
        assertEquals(6, load().width)
        // an image the server doesn't have is no cached file
        assertNull(getCloudImage(app, app.getString(R.string.apiServerUrl) + "bucket/${app.user.s3Dir}/gs_thumb/none.png"))
    }

    @Test
    fun comingToTheForegroundRefreshesTheBannerAndTheNotifications() {
        signIn(app)
        // Android creates the manifest's providers at the process start; Robolectric only on demand
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "${app.packageName}.lifecycle-process")
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // Building the activity moves the process to the foreground, which should fill the banner
        // row and then the notification list.
        until { app.appComponent().campaignBannerDao().select() != null }
        until { app.appComponent().newsNotificationDao().selectByAccountListId(app.accountListId)!!.isNotEmpty() }
        activity.pause().stop()
        // Advances the main looper clock by a second so delayed work posted by the stop runs
        // before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
