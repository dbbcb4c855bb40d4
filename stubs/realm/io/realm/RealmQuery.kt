// Stands in for Realm Java's io.realm.RealmQuery: conditions and sort order evaluated over the objects kept in memory.
package io.realm

import java.util.Date

class RealmQuery<E> internal constructor(private val clazz: Class<E>, private val source: () -> List<E>) {
    /** Open groups, innermost last; each holds the alternatives closed by or() and the AND-chain being built. */
    private class Group(val alternatives: MutableList<(Any?) -> Boolean> = ArrayList(), var current: (Any?) -> Boolean = { true })

    private val groups = arrayListOf(Group())
    private var order: Comparator<E>? = null

    private fun add(condition: (Any?) -> Boolean) = apply {
        val group = groups.last()
        val before = group.current
        group.current = { before(it) && condition(it) }
    }

    private fun test(fieldName: String, predicate: (Any?) -> Boolean): RealmQuery<E> {
        val field = Store.field(clazz, fieldName)
        return add { predicate(field.get(it)) }
    }

    private fun Group.matches(o: Any?) = (alternatives + current).any { it(o) }

    fun equalTo(fieldName: String, value: Any?) = test(fieldName) { same(it, value) }
    fun notEqualTo(fieldName: String, value: Any?) = test(fieldName) { !same(it, value) }
    fun `in`(fieldName: String, values: Array<out Any?>) = test(fieldName) { v -> values.any { same(v, it) } }
    fun greaterThan(fieldName: String, value: Any) = test(fieldName) { it != null && compare(it, value) > 0 }
    fun greaterThanOrEqualTo(fieldName: String, value: Any) = test(fieldName) { it != null && compare(it, value) >= 0 }
    fun lessThan(fieldName: String, value: Any) = test(fieldName) { it != null && compare(it, value) < 0 }
    fun lessThanOrEqualTo(fieldName: String, value: Any) = test(fieldName) { it != null && compare(it, value) <= 0 }
    fun between(fieldName: String, from: Any, to: Any) = test(fieldName) { it != null && compare(it, from) >= 0 && compare(it, to) <= 0 }

    /** `*` matches any run of characters, `?` any one character. */
    fun like(fieldName: String, pattern: String): RealmQuery<E> {
        val regex = Regex(pattern.split("*").joinToString(".*") { part -> part.split("?").joinToString(".") { Regex.escape(it) } },
                RegexOption.DOT_MATCHES_ALL)
        return test(fieldName) { it is String && regex.matches(it) }
    }

    fun beginGroup() = apply { groups += Group() }

    fun or() = apply { groups.last().run { alternatives += current; current = { true } } }

    fun endGroup(): RealmQuery<E> {
        check(groups.size > 1) { "endGroup() without beginGroup()" }
        val group = groups.removeAt(groups.size - 1)
        return add { group.matches(it) }
    }

    fun sort(fieldName: String) = sort(arrayOf(fieldName), arrayOf(Sort.ASCENDING))
    fun sort(fieldName: String, sortOrder: Sort) = sort(arrayOf(fieldName), arrayOf(sortOrder))
    fun sort(fieldName1: String, sortOrder1: Sort, fieldName2: String, sortOrder2: Sort) =
            sort(arrayOf(fieldName1, fieldName2), arrayOf(sortOrder1, sortOrder2))
    fun sort(fieldNames: Array<String>, sortOrders: Array<Sort>) = apply { order = comparator(clazz, fieldNames, sortOrders) }

    fun findAll(): RealmResults<E> {
        check(groups.size == 1) { "Missing endGroup()" }
        val found = source().filter { groups[0].matches(it) }
        // These results are a snapshot taken at this call, whereas Realm's own results are live
        // and update after later commits.
        return RealmResults(clazz, order?.let { found.sortedWith(it) } ?: found)
    }

    fun findFirst(): E? = findAll().firstOrNull()

    internal companion object {
        fun same(a: Any?, b: Any?) = if (a is Number && b is Number) a.toDouble() == b.toDouble() else a == b

        /** Nulls first; numbers by value; everything else by its natural order. */
        @Suppress("UNCHECKED_CAST")
        fun compare(a: Any?, b: Any?): Int = when {
            a == null || b == null -> (if (a == null) 0 else 1) - (if (b == null) 0 else 1)
            a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
            a is Date && b is Date -> a.compareTo(b)
            else -> (a as Comparable<Any>).compareTo(b)
        }

        fun <E> comparator(clazz: Class<E>, fieldNames: Array<String>, sortOrders: Array<Sort>): Comparator<E> {
            require(fieldNames.size == sortOrders.size) { "Number of fields and sort orders do not match." }
            val fields = fieldNames.map { Store.field(clazz, it) }
            return Comparator { x, y ->
                fields.indices.asSequence().map { i ->
                    compare(fields[i].get(x), fields[i].get(y)).let { if (sortOrders[i] == Sort.DESCENDING) -it else it }
                }.firstOrNull { it != 0 } ?: 0
            }
        }
    }
}
