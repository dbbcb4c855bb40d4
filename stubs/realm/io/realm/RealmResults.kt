// Stands in for Realm Java's io.realm.RealmResults: the matches of a query over the objects kept in memory, as a list.
package io.realm

class RealmResults<E> internal constructor(private val clazz: Class<E>, items: List<E>) : java.util.AbstractList<E>() {
    /**
     * The list is copied once and stays fixed, unlike Realm's results, which update as the store
     * changes.
     */
    private val items = ArrayList(items)

    override val size get() = items.size
    override fun get(index: Int): E = items[index]

    fun where() = RealmQuery(clazz) { items.toList() }

    fun sort(fieldName: String) = sort(arrayOf(fieldName), arrayOf(Sort.ASCENDING))
    fun sort(fieldName: String, sortOrder: Sort) = sort(arrayOf(fieldName), arrayOf(sortOrder))
    fun sort(fieldName1: String, sortOrder1: Sort, fieldName2: String, sortOrder2: Sort) =
            sort(arrayOf(fieldName1, fieldName2), arrayOf(sortOrder1, sortOrder2))
    fun sort(fieldNames: Array<String>, sortOrders: Array<Sort>) =
            RealmResults(clazz, items.sortedWith(RealmQuery.comparator(clazz, fieldNames, sortOrders)))

    /** Removes every listed object from the store; the results are empty afterwards. */
    fun deleteAllFromRealm(): Boolean {
        items.forEach { (it as RealmObject).deleteFromRealm() }
        return items.isNotEmpty().also { items.clear() }
    }
}
