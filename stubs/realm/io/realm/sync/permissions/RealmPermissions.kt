// Stands in for Realm Java's io.realm.sync.permissions.RealmPermissions, the Realm-wide permission rules of a synced Realm; the local in-memory store sets none.
package io.realm.sync.permissions

class RealmPermissions internal constructor()
