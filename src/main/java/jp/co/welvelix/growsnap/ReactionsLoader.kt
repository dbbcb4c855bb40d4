/*
 * Fetches one growsnap's reaction state and, on the main dispatcher, updates the detail screen's
 * reaction area. Reactions are sorted with ReactionTypeComparator and spread over five fixed slots
 * found by tag. Each slot gets an icon, a count and a click listener, and all five listeners share
 * one balloon view. Every view is looked up through fragment.view, so a fragment without a view
 * skips the updates.
 */
package jp.co.welvelix.growsnap

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.welvelix.growsnap.api.Api
import jp.co.welvelix.growsnap.api.model.SelfGrowsnapReactionStateModel
import jp.co.welvelix.growsnap.component.BalloonTipsView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * リアクション状態を取得し、上位5件を画面に表示する
 */
internal suspend fun loadReactions(fragment: GrowsnapDetailFragment, accountGrowsnapId: Int) {
    // A null model ends the call before any view is touched, so whatever reactions were shown
    // before stay as they were.
    val model = Api.getSelfGrowsnapReactionState(accountGrowsnapId) ?: return
    withContext(Dispatchers.Main) {
        fragment.view?.let {
            it.findViewById<ConstraintLayout>(R.id.growsnapDetailReactions)?.let { cl ->
                cl.visibility =
                        if (model.reaction != null) {
                            View.VISIBLE
                        } else {
                            View.INVISIBLE
                        }
            }
        }
        // A null list becomes empty, so all five slots get hidden; for example, three reactions
        // show slots 1 to 3 and hide slots 4 and 5.
        val reactions =
                model.reaction?.sortedWith(ReactionTypeComparator())
                        ?: emptyList<SelfGrowsnapReactionStateModel>()
        val balloonTipsView =
                fragment.view?.findViewById<BalloonTipsView>(R.id.growsnapDetailReactionBalloon)
        // The index i-1 maps each tag number to the sorted list, and getOrNull gives null past its
        // end, so at most the first five sorted reactions are shown.
        for (i in 1..5) {
            val reaction = reactions.getOrNull(i - 1)
            val rldName = "growsnapDetailReaction$i"
            fragment.view?.findViewWithTag<ConstraintLayout>(rldName)?.let { cl ->
                cl.visibility =
                        if (reaction != null) {
                            View.VISIBLE
                        } else {
                            View.INVISIBLE
                        }
                if (reaction != null) {
                    cl.findViewWithTag<ImageView>("growsnapDetailReactionImage$i")?.let { iv ->
                        fragment.setReactionImage(reaction.reactionType)?.let {
                            iv.setImageResource(it)
                        }
                        iv.setOnClickListener(
                                ReactionClickListener(fragment, reaction, balloonTipsView)
                        )
                    }
                    cl.findViewWithTag<TextView>("growsnapDetailReactionCount$i")?.let {
                        it.text = reaction.reactionCount.toString()
                    }
                }
            }
        }
    }
}
