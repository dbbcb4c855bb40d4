/*
 * Pairs two read-only integers, age and month, with no range checks on either.
 */
package jp.co.welvelix.growsnap.common

class AgeYearMonth (
    val age: Int,
    val month: Int
)
