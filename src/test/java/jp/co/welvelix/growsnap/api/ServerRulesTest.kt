/*
 * Checks server behaviour through Api calls on a fresh account per test. register wraps
 * registerGrowsnap's callback with await and returns the list id, where id -1 asks for a new list.
 * search does the same for keyword search.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.model.GrowsnapRegisterModel
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The server rules the jobs rest on, through the app's Api: the account hash, create or update by id -1, keyword search.
 */
@RunWith(RobolectricTestRunner::class)
class ServerRulesTest {
    private val app = RuntimeEnvironment.getApplication() as GrowsnapApplication

    /**
     * A new account before each test means searches see only the lists this test made.
     */
    @Before
    fun signInFirst() = signIn(app)

    private fun register(id: Int, title: String) = await {
        suspendCoroutine<Int?> { c ->
            Api.registerGrowsnap(GrowsnapRegisterModel().apply { account_list_id = app.accountListId; growsnap_list_id = id; this.title = title; save_flg = 1 }) { _, gid, _, _ -> c.resume(gid) }
        }
    }!!

    private fun search(vararg words: String) = await {
        // The callback's list, or null when the call gives none, becomes await's result.
        suspendCoroutine<List<Int>?> { c -> Api.searchGrowsnapListId(app.accountListId, app.hash, arrayListOf(*words)) { c.resume(it) } }
    }

    @Test
    fun aWrongHashGetsTheServerMessageInsteadOfAnAnswer() {
        var message: String? = null
        // Replaces the Api's alert handler, so the server's message lands in message.
        Api.setApiInterface(object : Api.ApiInterface {
            override fun onAlertMessage(serverMessage: String?) { message = serverMessage }
            override fun onFailure(t: Throwable?, closeCallback: (() -> Unit)?) {}
        })
        // The success callback throws if it is ever reached, because this hash is not the
        // account's.
        Api.checkAliceTicket(app.accountListId, "0".repeat(32)) { error("answered despite the wrong hash") }
        // The loop runs inside await, so the main looper keeps running between checks. await gives
        // up after ten seconds.
        await { while (message == null) Thread.sleep(20) }
        assertNotNull(message)
    }

    @Test
    fun idMinusOneCreatesAndAnIdUpdates() {
        val first = register(-1, "Beach day")
        // Two creates with the same title still get different ids.
        assertNotEquals(first, register(-1, "Beach day"))
        // Sending the returned id updates that list and gives the same id back.
        assertEquals(first, register(first, "Beach picnic"))
        // The updated title is what the search finds.
        assertEquals(listOf(first), search("picnic"))
    }

    @Test
    fun keywordSearchNeedsEveryWord() {
        val beach = register(-1, "Beach day")
        val walk = register(-1, "Mountain walk")
        // Lowercase "beach" finds "Beach day", so the match here ignores case.
        assertEquals(listOf(beach), search("beach"))
        assertEquals(listOf(walk), search("mountain", "walk"))
        // A list is found only when it contains every word, so words from two different titles
        // find nothing.
        assertEquals(emptyList<Int>(), search("beach", "walk"))
    }
}
