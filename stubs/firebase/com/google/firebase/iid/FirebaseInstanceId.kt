// Stand-in for Firebase's FirebaseInstanceId and FirebaseInstanceIdService: the push token is a
// random id made once per process.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import java.util.UUID

class FirebaseInstanceId private constructor() {
    /**
     * Never null here; Firebase gives null until a token exists.
     */
    val token: String? = UUID.randomUUID().toString()

    companion object {
        private val instance = FirebaseInstanceId()
        @JvmStatic fun getInstance() = instance
    }
}

open class FirebaseInstanceIdService : Service() {
    open fun onTokenRefresh() {}

    override fun onBind(intent: Intent?) = null
}
