// Stand-in for Fabric Crashlytics (not served): log writes the message to the device log, as the
// crash report would carry it.
package com.crashlytics.android

object Crashlytics {
    @JvmStatic
    fun log(msg: String) {
        android.util.Log.i("Crashlytics", msg)
    }
}
