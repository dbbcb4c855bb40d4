/*
 * Shared helpers for the Robolectric tests: lookups that fail at once when a view is missing,
 * stepping and polling the main looper, and blocking calls that create growsnaps and calendar
 * events on the server for the signed-in account. home() preloads the lists sign-in fetches,
 * waiting for all five loaders to answer, and only then builds MainActivity.
 */
package jp.co.welvelix.growsnap.home

import android.app.Activity
import android.os.Looper
import android.view.View
import jp.co.welvelix.growsnap.MainActivity
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.await
import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterModel
import jp.co.welvelix.growsnap.api.model.RegisterCalendarModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.utils.SharedPrefUtil
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Formatted once, when the file's class loads, as yyyy-MM-dd in the default time zone.
 */
val today: String = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).format(Date())

fun <T : View> Activity.v(id: Int): T = findViewById(id)!!
fun <T : View> View.v(id: Int): T = findViewById(id)!!

/**
 * Advances the paused main looper's clock by 50 ms and runs whatever falls due.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

/** Runs the main looper (where server replies come back) until check holds. */
fun until(check: () -> Boolean) {
    // At most 200 rounds, each sleeping 25 ms of real time (about 5 s), which gives background
    // replies time to post to the looper.
    repeat(200) { idle(); if (check()) return; Thread.sleep(25) }
    error("not reached in 5 s")
}

/**
 * Returns the id that the register callback reports; the trailing !! fails the test if no id comes
 * back.
 */
fun GrowsnapApplication.growsnap(title: String, date: String = today): Int = await {
    suspendCoroutine<Int?> { c ->
        Api.registerGrowsnap(GrowsnapRegisterModel().apply {
            account_list_id = accountListId; hash = this@growsnap.hash; this.title = title; event_date = date; end_date = date
            // Photo and thumbnail are both named "<title>.jpg"; HomeTest relies on this when it
            // writes gs_thumb/Zoo.jpg to the bucket.
            save_flg = 1; photos = arrayListOf("$title.jpg"); gs_thumbnail = "$title.jpg"
        }) { _, id, _, _ -> c.resume(id) }
    }
}!!

fun GrowsnapApplication.event(name: String) = await {
    // A one-day event that starts and finishes today.
    Api.registerCalendar(RegisterCalendarModel().apply { accountListId = this@event.accountListId; hash = this@event.hash; this.name = name; startDate = today; finishDate = today })
}

/** The home screen after sign-in: what sign-in loads, then MainActivity; the first-run guides already seen unless guides. */
fun GrowsnapApplication.home(guides: Boolean = false): MainActivity {
    if (!guides) SharedPrefUtil(this).run { setInitialCoachFinish(accountListId, true); setOrderCoachFinish(accountListId, true); setFriendShareInformation(accountListId, true) }
    await {
        suspendCoroutine<Unit> { c ->
            var n = 0
            // Every loader calls done once, whatever its result; the fifth call resumes the wait,
            // so the coroutine resumes only once.
            val done = { _: Boolean -> if (++n == 5) c.resume(Unit) }
            growsnapService!!.run { setSharedGrowsnapList(done); setCalendarList(done); setTagsList(done); setProductCalendar(done); setCampaignBanner(done) }
        }
    }
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
}

/** The titles on the home list's "all" tag, in their order. */
fun MainActivity.titles() = mainSceneManager!!.growsnapFragment.tagDataList[1].growsnapList!!.map { it.growsnapListData.title }
