/*
 * When a reaction is tapped, this fills the balloon with the names of the users who reacted and
 * shows it at the tapped view. A full-screen disable layer is shown under it, and tapping that
 * layer hides both the layer and the balloon and clears the text.
 */
package jp.co.welvelix.growsnap

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import jp.co.welvelix.growsnap.api.model.SelfGrowsnapReactionStateModel
import jp.co.welvelix.growsnap.component.BalloonTipsView

class ReactionClickListener(
    private val fragment: GrowsnapDetailFragment,
    private val reaction: SelfGrowsnapReactionStateModel,
    private val balloonView: BalloonTipsView?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        //リアクションしたユーザのリスト
        val reactionNameList = reaction.reactionNameList ?: arrayListOf()

        val balloonText = balloonView?.findViewById<TextView>(R.id.balloonText)
        // The names are joined with "、". If webReactionCount is above zero, the formatted
        // web-share message is appended, for example names [A, B] with count 3 give "A、B、"
        // followed by the message. With no names only the message is shown, and with a count of 0
        // only the joined names are shown.
        balloonText?.text = when {
            reaction.webReactionCount > 0 && reactionNameList.isNotEmpty() -> {
                // Parsed as HTML, so markup in the string resource is rendered rather than shown
                // as text.
                HtmlCompat.fromHtml(
                    "${reactionNameList.joinToString("、")}" +
                            "、${
                                fragment.getString(
                                    R.string.growsnap_detail_web_share_count_msg,
                                    reaction.webReactionCount
                                )
                            }",
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                )
            }
            reaction.webReactionCount > 0 && reactionNameList.isEmpty() -> {
                HtmlCompat.fromHtml(
                    "${
                        fragment.getString(
                            R.string.growsnap_detail_web_share_count_msg,
                            reaction.webReactionCount
                        )
                    }",
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                )
            }
            else -> {
                reactionNameList.joinToString("、")
            }
        }
        balloonView?.setBalloon(v!!)
        balloonView?.visibility = View.VISIBLE

        //リスナーを設定
        val disableLayer = fragment.requireView()
            .findViewById<FrameLayout>(R.id.growsnapDetailDisableLayer)
        disableLayer.visibility = View.VISIBLE
        // The listener is replaced on each tap, so only one dismiss handler is active.
        disableLayer.setOnClickListener {
            it.visibility = View.GONE
            balloonText?.text = ""
            balloonView?.visibility = View.GONE
        }
    }
}
