/*
 * Shows the delivery address screen by inflating its layout when the activity is created.
 */
package jp.co.welvelix.growsnap

import android.os.Bundle

/**
 * お届け先確認画面
 */
class AddressListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_list)
    }
}
