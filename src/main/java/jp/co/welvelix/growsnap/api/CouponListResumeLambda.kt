/*
 * Adapts a coroutine continuation to the (CouponListModel?) -> Unit shape and swaps null for an
 * empty CouponListModel, so the continuation always resumes with a value. A continuation may be
 * resumed only once, so each instance must be invoked at most once.
 */
package jp.co.welvelix.growsnap.api

import jp.co.welvelix.growsnap.api.model.CouponListModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CouponListResumeLambda : (CouponListModel?) -> Unit {
    private var cont: Continuation<CouponListModel>
    constructor(cont: Continuation<CouponListModel>) {
        this.cont = cont
    }

    override fun invoke(it: CouponListModel?) {
        cont.resume(it ?: CouponListModel())
    }
}
