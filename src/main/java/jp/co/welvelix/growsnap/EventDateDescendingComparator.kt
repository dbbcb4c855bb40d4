/*
 * Sorts GrowsnapData items newest eventDate first by swapping the arguments to compareValues, so
 * null dates sort last.
 */
package jp.co.welvelix.growsnap

import java.util.Comparator

import jp.co.welvelix.growsnap.db.model.GrowsnapData

import kotlin.comparisons.compareValues

internal class EventDateDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (b as GrowsnapData).eventDate,
        (a as GrowsnapData).eventDate
    )
}
