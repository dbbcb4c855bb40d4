/*
 * Starts an Intent's activity from the stored Context, with the transition animation off unless
 * asked.
 */
package jp.co.welvelix.growsnap.scene

import android.content.Context
import android.content.Intent

/**
 * 基底シーン
 */
open class BaseScenseManager(context: Context) {
    val ctx = context

    fun changeView(intent: Intent, anim: Boolean = false) {
        if (!anim) intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        ctx.startActivity(intent)

    }

}
