/*
 * Lets an item selection made by touch lock the bar against further touches for blockingTimeout
 * milliseconds. Each touch sets clicked, which stays set for two posted loop turns. The wrapper
 * listener, installed in place of the caller's, starts the block only when clicked is set, then
 * forwards to originListener.
 */
package jp.co.welvelix.growsnap

import android.content.Context
import android.util.AttributeSet
import android.view.MenuItem
import android.view.MotionEvent

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx

class GrowsnapBottomNavigationView: BottomNavigationViewEx {
  internal var originListener: BottomNavigationView.OnNavigationItemSelectedListener? = null
  private val internalListener = object: BottomNavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
      // Selections made with clicked unset, or with a timeout of zero or less, never start a
      // block.
      if (clicked && blockingTimeout > 0) {
        blocked = true
        postDelayed(canceller, blockingTimeout)
      }
      // With no stored listener, the selection is reported as not handled.
      return originListener?.onNavigationItemSelected(item) ?: false
    }
  }

  var clicked = false
  internal val canceller = { blocked = false }
  internal var blocked: Boolean = false
  var blockingTimeout: Long = 0

  constructor(context: Context) : super(context) { }
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { }
  constructor(context: Context, attrs: AttributeSet, def: Int) : super(context, attrs, def) { }

  fun unblock() {
    removeCallbacks(canceller)
    blocked = false
  }

  override fun setOnNavigationItemSelectedListener(listener: BottomNavigationView.OnNavigationItemSelectedListener?) {
    originListener = listener
    if (listener == null) {
      super.setOnNavigationItemSelectedListener(null)
    } else {
      super.setOnNavigationItemSelectedListener(internalListener)
    }
  }
  override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
    // Returning true keeps the gesture away from the item views while the bar is blocked.
    if (blocked) return true
    clicked = true
    // Clearing only after two posts lets the selection caused by this touch still see clicked as
    // true.
    this.post { post { clicked = false } }
    return super.onInterceptTouchEvent(ev)
  }
}
