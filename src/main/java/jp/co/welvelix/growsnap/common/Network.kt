package jp.co.welvelix.growsnap.common

import android.content.Context
import android.net.ConnectivityManager

/**
 * 端末がネットワークに接続されているか
 */
fun isOnline(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return cm.activeNetworkInfo?.isConnected == true
}

@JvmName("isOnlineExt")
fun Context.isOnline(): Boolean = isOnline(this)
