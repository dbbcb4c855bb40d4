// Stands in for Realm Java's io.realm.RealmObject: the stored (managed) instances are the objects kept in memory.
package io.realm

abstract class RealmObject : RealmModel {
    /** The store's list holding this object once it is managed; null while unmanaged. */
    internal var realmTable: MutableList<Any?>? = null
    internal var realmHandle: Realm? = null

    /** The Realm this managed object was stored or found through. */
    val realm: Realm
        get() = checkNotNull(realmHandle) { "This object is not managed by a Realm" }

    fun deleteFromRealm() {
        val table = checkNotNull(realmTable) { "Object not managed by Realm, so it cannot be removed." }
        check(Store.writer == Thread.currentThread()) { "Cannot modify managed objects outside of a write transaction." }
        // Deleting an already deleted object silently does nothing here, whereas Realm throws
        // IllegalStateException.
        table.removeIf { it === this }
    }

    /** False once a managed object has been deleted; unmanaged objects are always valid. */
    val isValid: Boolean
        get() = realmTable?.any { it === this } ?: true
}
