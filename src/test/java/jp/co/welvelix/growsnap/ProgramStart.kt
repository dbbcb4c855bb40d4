/*
 * Runs the app from its launcher intent inside Robolectric and follows every activity it starts.
 * Each pass builds the activity named by the current intent and runs the main looper until that
 * activity starts another one. It then saves a picture of the screen and moves on to the intent it
 * caught. The walk ends when a screen starts nothing within its wait, or after ten screens.
 */
package jp.co.welvelix.growsnap

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The program's start (README): the server replacement up, the application created from the manifest, the
 * launcher intent fired on LaunchActivity; each activity the app starts is followed, and each screen reached is
 * printed and saved as target/screens/<n>-<Activity>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgramStart {
    @Test
    fun start() {
        ServerReplacement.start()
        val app = RuntimeEnvironment.getApplication()
        // Android creates the manifest's content providers (lifecycle-process's among them) at the process start;
        // Robolectric only when asked
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        // This is the manifest's launcher intent. If it is null, the loop never runs and nothing
        // is saved.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val screens = File("target/screens").apply { mkdirs() }
        var n = 0
        // The cap of ten screens stops two activities that keep starting each other from running
        // forever.
        while (intent != null && n < 10) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            // setup() takes the activity through create, start and resume and makes it visible, so
            // its views are laid out before drawing.
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            // The wait comes before the save so that the picture shows the screen after its server
            // answers have been handled.
            intent = waitForNextActivity(activity)
            // Here n is incremented before use, so the first screen is saved as 1-<Activity>.png.
            println("screen ${++n}: ${cls.simpleName}")
            save(activity, File(screens, "$n-${cls.simpleName}.png"))
        }
    }

    /** Runs the main looper while the screen works (server calls come back on it) until it starts another one. */
    private fun waitForNextActivity(activity: Activity): Intent? {
        // Up to 50 rounds of 100 ms, about five seconds per screen, before the walk is taken as
        // finished.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            (shadowOf(activity).nextStartedActivity ?: shadowOf(activity.application).nextStartedActivity)?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    private fun save(activity: Activity, file: File) {
        val view = activity.window.decorView
        // Bitmap.createBitmap throws on a zero width or height, for example when a window was
        // never laid out, so each side is at least 1.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality argument has no effect. The stream is closed even if
        // compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
