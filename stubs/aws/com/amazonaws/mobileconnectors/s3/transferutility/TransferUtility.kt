// Stand-in for the AWS SDK's TransferUtility, TransferState, TransferNetworkLossHandler and
// TransferService. Objects are kept in the server replacement's bucket folder: upload is an HTTP PUT
// and download an HTTP GET of <bucket folder URL><key>, each on a background thread. The bucket
// folder URL is the app's apiServerUrl setting (of the context it is built with) followed by "bucket/".
package com.amazonaws.mobileconnectors.s3.transferutility

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicInteger
import jp.co.welvelix.growsnap.R
import kotlin.concurrent.thread

/** Only the end states: the app's `when` over them has no other branch. */
enum class TransferState { COMPLETED, FAILED }

class TransferUtility private constructor(private val base: String) {
    class Builder {
        private lateinit var context: Context
        fun context(context: Context) = apply { this.context = context }
        /**
         * The client is ignored: requests go to the bucket folder URL over HttpURLConnection,
         * where the SDK's utility sends them through this client.
         */
        fun s3Client(s3Client: AmazonS3Client) = this
        fun build() = TransferUtility(context.getString(R.string.apiServerUrl) + "bucket/")
    }

    companion object {
        @JvmStatic fun builder() = Builder()
        private val ids = AtomicInteger()
    }

    /** The bucket name is not part of the URL: the server replacement has one bucket folder. */
    fun upload(bucket: String, key: String, file: File, acl: CannedAccessControlList) = transfer(key, file, true)

    fun download(bucket: String, key: String, file: File) = transfer(key, file, false)

    private fun transfer(key: String, file: File, upload: Boolean): TransferObserver {
        val observer = TransferObserver(ids.incrementAndGet())
        thread(isDaemon = true) {
            try {
                val path = key.split("/").joinToString("/") { URLEncoder.encode(it, "UTF-8").replace("+", "%20") }
                val connection = URL(base + path).openConnection() as HttpURLConnection
                if (upload) {
                    connection.requestMethod = "PUT"
                    connection.doOutput = true
                    connection.setFixedLengthStreamingMode(file.length())
                    file.inputStream().use { input -> connection.outputStream.use { input.copyTo(it) } }
                }
                if (connection.responseCode / 100 != 2) throw IOException("HTTP ${connection.responseCode} for $key")
                val total = if (upload) file.length() else connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                connection.disconnect()
                // Progress is reported once, at the end, with both counts equal; the SDK reports
                // it repeatedly as the bytes move.
                observer.progress(total, total)
                observer.state(TransferState.COMPLETED)
            } catch (e: Exception) {
                observer.error(e)
            }
        }
        return observer
    }
}

/** Transfers here are single HTTP requests; there is nothing to pause when the network goes. */
class TransferNetworkLossHandler private constructor() : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}

    companion object {
        private val instance = TransferNetworkLossHandler()
        @JvmStatic fun getInstance(context: Context) = instance
    }
}

class TransferService : Service() {
    override fun onBind(intent: Intent?) = null
}
