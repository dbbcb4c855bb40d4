/*
 * A stateless click listener whose onClick ignores the view entirely.
 */
package jp.co.welvelix.growsnap

import android.view.View

/**
 * Empty click handler, shared as a single object instance.
 */
object NoOpViewClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
