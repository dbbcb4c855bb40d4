/*
 * When the animation it is attached to ends, this listener fades the result title, the bottom
 * button row and the back button in from transparent to opaque over 800 ms. The start and repeat
 * callbacks do nothing, so only the end event triggers the fade.
 */
package jp.co.welvelix.growsnap

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.TextView

////////////////////////////////////////////
// 画面タイトル、ボタン左右「削除」「保存」表示アニメーション
////////////////////////////////////////////
internal class GrowsnapCreatorActivityFinishCreatorListener(
    private val growsnapCreatorResultTitleLabelView: TextView,
    private val growsnapCreatorResultBottomView: LinearLayout,
    private val creatorBackBotton: LinearLayout
) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation?) {
        // One AlphaAnimation instance is started on all three views, so they fade in together.
        val anime: Animation = AlphaAnimation(0.0f, 1.0f).also {
            it.fillAfter = false           // アニメション後に元の状態に戻る
            it.setDuration(800)           // アニメション時間
        }
        growsnapCreatorResultTitleLabelView.run {
            startAnimation(anime)       // アニメション開始
            visibility = View.VISIBLE   // 表示
        }
        growsnapCreatorResultBottomView.run {
            startAnimation(anime)       // アニメション開始
            visibility = View.VISIBLE   // 表示
        }
        creatorBackBotton.run {
            startAnimation(anime)       // アニメション開始
            visibility = View.VISIBLE   // 表示
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationStart(animation: Animation?) {

    }
}
