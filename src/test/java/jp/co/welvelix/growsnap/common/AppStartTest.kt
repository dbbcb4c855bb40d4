/*
 * Covers the application's start and its crash reporting. The first test checks what onCreate
 * prepares and that the Dagger graph hands out DAOs. The second starts the application by hand
 * against a wrapped base context with its own files folder and, optionally, a replaced
 * errorReportToken. A crash is written to error.log there, a start with a refused token keeps the
 * log, and a start with the real token sends it and deletes it.
 */
package jp.co.welvelix.growsnap.common

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Looper
import java.io.File
import jp.co.welvelix.growsnap.R
import jp.co.welvelix.growsnap.ServerReplacement
import jp.co.welvelix.growsnap.home.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Android creates GrowsnapApplication from the manifest; it prepares the process at launch.
 * Its crash handler appends a crash to error.log, which the next start sends to the server replacement.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun theApplicationPreparesTheProcessAndItsDaggerGraphHandsOutTheDaos() {
        val app = RuntimeEnvironment.getApplication() as GrowsnapApplication
        // Running the looper lets work that onCreate posted finish before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertSame(app, GrowsnapApplication.instance)
        assertTrue(File(app.filesDir, "standby").isDirectory)
        assertTrue(File(app.cacheDir, "persistence").isDirectory)
        assertNotNull(app.transferUtility)
        assertNotNull(app.growsnapService)
        // signed out until a sign-in stores the user
        assertEquals(-1, app.accountListId)
        // the graph's DAOs share the application's Realm
        val graph = app.appComponent()
        // other tests of this JVM may have stored a user in the process-wide store
        io.realm.Realm.getInstance(io.realm.RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().schemaVersion(0).build())
                .executeTransaction { it.deleteAll() }
        // After the wipe, no user with id 1 may be found.
        assertEquals(null, graph.userDao().selectByAccountListId(1))
        assertNotNull(graph.growsnapListDao())
        assertNotNull(graph.localPushTicketDao())
    }

    @Test
    fun aCrashIsLoggedAndSentAtTheNextStartWhichKeepsTheLogWhileTheServerRefusesIt() {
        val app = RuntimeEnvironment.getApplication() as GrowsnapApplication
        // the starts below keep their files apart: this application's own start sends an error.log whenever its sender runs
        val files = File(app.filesDir, "next").apply { mkdirs() }
        val log = File(files, "error.log")
        // With a null token, the real errorReportToken resource is used.
        fun base(token: String? = null) = object : ContextWrapper(app.baseContext) {
            override fun getFilesDir() = files
            private val resources = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
                override fun getString(id: Int) = if (id == R.string.errorReportToken && token != null) token else super.getString(id)
            }
            override fun getResources() = resources
        }
        start(base("wrong"))  // its crash handler writes the log; its sender is refused whenever it runs
        val crash = "crash ${System.nanoTime()}"
        // Thrown on a new thread, the exception goes to the default handler installed by the
        // latest start. join makes sure the log is written before it is read.
        Thread { throw IllegalStateException(crash) }.apply { start(); join() }
        val text = log.readText()
        assertTrue(crash in text)
        // a start with a token the replacement refuses keeps the log for the next one
        start(base("wrong"))
        // A fixed wait gives the refused send time to happen.
        Thread.sleep(1000)
        assertEquals(text, log.readText())
        start(base())
        // The log is deleted once the real token's send succeeds.
        until { !log.exists() }
        // The server replacement stores the report under reports in its bucket, word for word.
        assertTrue(File(ServerReplacement.bucket, "reports").walk().any { it.isFile && it.readText() == text })
    }

    /** Starts the application again, as Android does at the next launch. */
    private fun start(base: Context) = GrowsnapApplication().apply {
        // attach sets the base context before onCreate, as Android does. It is not public, so it
        // is called through reflection.
        ReflectionHelpers.callInstanceMethod<Any>(this, "attach", ClassParameter.from(Context::class.java, base))
        onCreate()
    }

    companion object {
        // before the application's start, whose crash handler hands on to the replacement's
        @BeforeClass @JvmStatic fun server() = ServerReplacement.start()
    }
}
