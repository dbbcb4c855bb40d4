/*
 * Sorts reaction state models by reactionType, largest first, because the arguments to
 * compareValues are swapped; any element of another type fails the cast.
 */
package jp.co.welvelix.growsnap

import jp.co.welvelix.growsnap.api.model.SelfGrowsnapReactionStateModel

//リアクション種別による比較
//リアクション種別の降順
class ReactionTypeComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o2 as SelfGrowsnapReactionStateModel).reactionType,
            (o1 as SelfGrowsnapReactionStateModel).reactionType
        )
    }
}
