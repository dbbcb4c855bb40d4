/*
 * Orders Files oldest first by lastModified; an element that is not a File throws
 * ClassCastException.
 */
package jp.co.welvelix.growsnap.service

import java.io.File
import java.util.Comparator

import kotlin.comparisons.compareValues

class FileAgeComparator<T>: Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as File).lastModified(), (o2 as File).lastModified())
    }
}
