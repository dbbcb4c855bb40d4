/*
 * A shared click listener whose onClick ignores every click.
 */
package jp.co.welvelix.growsnap

import android.view.View

object SetAllImageNoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
