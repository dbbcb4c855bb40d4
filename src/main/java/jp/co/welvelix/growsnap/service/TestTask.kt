/*
 * Shows a short toast from the service each time the timer fires. run executes on the Timer's
 * thread, so the toast is posted to the main dispatcher through GlobalScope.
 */
package jp.co.welvelix.growsnap.service

import android.widget.Toast

import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * テスト
 * @property service データファイル関連管理サービス
 * @constructor サービス
 */
class TestTask(private val service:GrowsnapDataFileManageService) : TimerTask(){
    /**
     * Run
     */
    override fun run() {
        GlobalScope.async(Dispatchers.Main) {
            Toast.makeText(
                service,
                "テスト",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
