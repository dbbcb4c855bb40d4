// Stand-in for Firebase's FirebaseMessagingService and RemoteMessage: no push service reaches this
// app here; a message is handed to onMessageReceived directly (RemoteMessage is built from its data).
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent

open class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage?) {}

    override fun onBind(intent: Intent?) = null
}

/**
 * Built from a map here; Firebase's RemoteMessage is built from a Bundle.
 */
class RemoteMessage(private val data: Map<String, String>) {
    fun getData() = data
}
