/*
 * Shows the order history screen by inflating its layout over BaseActivity's setup.
 */
package jp.co.welvelix.growsnap

import android.os.Bundle

class OrderHistoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_history)
    }
}
