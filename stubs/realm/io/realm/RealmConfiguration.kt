// Stands in for Realm Java's io.realm.RealmConfiguration; the store it names is kept in memory.
package io.realm

class RealmConfiguration private constructor(val schemaVersion: Long, val deleteRealmIfMigrationNeeded: Boolean) {

    class Builder {
        private var schemaVersion = 0L
        private var deleteRealmIfMigrationNeeded = false

        /**
         * A negative version is accepted here, whereas Realm's builder throws
         * IllegalArgumentException.
         */
        fun schemaVersion(schemaVersion: Long) = apply { this.schemaVersion = schemaVersion }
        fun deleteRealmIfMigrationNeeded() = apply { deleteRealmIfMigrationNeeded = true }
        fun build() = RealmConfiguration(schemaVersion, deleteRealmIfMigrationNeeded)
    }
}
