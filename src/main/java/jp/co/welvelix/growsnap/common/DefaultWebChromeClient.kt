/*
 * Replaces the WebView's JavaScript alert and confirm popups with native AlertDialogs, and the
 * dialog buttons answer the page's pending JsResult.
 */
package jp.co.welvelix.growsnap.common

import android.app.AlertDialog
import android.content.Context
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

class DefaultWebChromeClient(val context: Context): WebChromeClient() {
    override fun onJsAlert(view: WebView?, url: String, message: String, result: JsResult): Boolean {
        // The dialog cannot be cancelled, so it closes only through OK, which confirms the pending
        // result.
        AlertDialog.Builder(this.context)
            .setTitle("")
            .setMessage(message)
            .setPositiveButton(android.R.string.ok)
            { _, _ -> result.confirm() }
            .setCancelable(false)
            .create()
            .show()
        // Returning true tells the WebView that the app shows the dialog and will answer result
        // itself.
        return true
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // OK confirms, so the script's confirm() returns true; Cancel cancels, so it returns
        // false.
        AlertDialog.Builder(this.context)
            .setTitle("")
            .setMessage(message)
            .setPositiveButton(android.R.string.ok)
            { _, _ -> if (result != null) result.confirm() }
            .setNegativeButton(android.R.string.cancel)
            { _, _ -> if (result != null) result.cancel() }
            .setCancelable(false)
            .create()
            .show()
        return true
    }
}
