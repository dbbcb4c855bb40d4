package jp.co.welvelix.growsnap.common

import android.os.Looper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A1: Android creates GrowsnapApplication from the manifest; it prepares the process at launch.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun theApplicationPreparesTheProcessAndItsDaggerGraphHandsOutTheDaos() {
        val app = RuntimeEnvironment.getApplication() as GrowsnapApplication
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
        assertEquals(null, graph.userDao().selectByAccountListId(1))
        assertNotNull(graph.growsnapListDao())
        assertNotNull(graph.localPushTicketDao())
        // with the empty error-report token no crash log is kept or sent
        assertFalse(File(app.filesDir, "error.log").exists())
    }
}
