/*
 * Starts the growsnap parts request for one account list, hash and growsnap id. It hands itself to
 * GrowsnapPartsResponseCallback, which resumes the stored continuation with the response string.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.interface_.Growsnaps
import kotlin.coroutines.Continuation

class GrowsnapPartsRequestLambda: (Boolean) -> Unit {
    /**
     * result and closeCallback stay public because the response callback and its close lambda
     * reach them through this object.
     */
    val result: Continuation<String?>
    private var accountListId: Int
    private var hash: String
    private var accountGrowsnapId: Int
    val closeCallback: (() -> Unit)?

    constructor(
            result: Continuation<String?>,
            accountListId: Int,
            hash: String,
            accountGrowsnapId: Int,
            closeCallback: (() -> Unit)?
    ) {
        this.result = result
        this.accountListId = accountListId
        this.hash = hash
        this.accountGrowsnapId = accountGrowsnapId
        this.closeCallback = closeCallback
    }

    /**
     * The Boolean is ignored. Every call enqueues a new request, yet the single continuation can
     * be resumed only once.
     */
    override fun invoke(arg: Boolean) {
        ApiService.unConvertService(Growsnaps::class.javaObjectType)
                .growsnapParts(accountListId = accountListId, hash = hash, accountGrowsnapId = accountGrowsnapId)
                .enqueue(GrowsnapPartsResponseCallback(this))
    }
}
