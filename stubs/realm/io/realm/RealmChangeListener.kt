// Stands in for Realm Java's io.realm.RealmChangeListener, told of each commit to the in-memory store.
package io.realm

fun interface RealmChangeListener<T> {
    fun onChange(t: T)
}
