/*
 * Sorts GrowsnapData items newest updateDate first by swapping the arguments to compareValues, so
 * null dates sort last.
 */
package jp.co.welvelix.growsnap

import java.util.Comparator

import jp.co.welvelix.growsnap.db.model.GrowsnapData

import kotlin.comparisons.compareValues

internal class UpdateDateDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (b as GrowsnapData).updateDate,
        (a as GrowsnapData).updateDate
    )
}
