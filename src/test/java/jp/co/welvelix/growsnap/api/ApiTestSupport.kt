/*
 * Helpers for API tests. await runs a suspending block on a coroutine while it pumps the main
 * looper, where callbacks arrive. signIn uses await to create a fresh server account and set it on
 * the application as a sign-in would.
 */
package jp.co.welvelix.growsnap.api

import android.os.Looper
import jp.co.welvelix.growsnap.ServerReplacement
import jp.co.welvelix.growsnap.common.CognitoManager
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.data.ActiveUserData
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

/** Runs block in a coroutine and the main looper (where the Cognito stand-in answers) until block returns. */
fun <T> await(block: suspend () -> T): T {
    val result = AtomicReference<Result<T>?>()
    // runCatching keeps a thrown exception, and getOrThrow rethrows it on the test thread, so the
    // failure reaches the test.
    GlobalScope.launch { result.set(runCatching { block() }) }
    // Up to 500 rounds of 20 ms, the ten seconds named in the error.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        result.get()?.let { return it.getOrThrow() }
        Thread.sleep(20)
    }
    error("no answer in 10 s")
}

/** A new account on the server replacement, set on the application the way sign-in leaves it. */
fun signIn(app: GrowsnapApplication) {
    ServerReplacement.start()
    // A new CognitoManager for the application before the sign-up goes through it.
    app.cognitoManager = CognitoManager(app)
    val id = UUID.randomUUID().toString()
    // The random id serves as both the password and the Cognito user part, so every call makes a
    // distinct account. The !! fails the test when sign-up returns null.
    val model = await { Api.signup("Test", "$id@example.com", id, "user-$id", "", null) }!!
    app.user = ActiveUserData(userId = model.user_id!!, email = model.email!!, name = "Test", accountListId = model.account_list_id!!,
        s3Dir = model.s3_dir!!, cognitoUserId = id)
}
