// Stands in for Realm Java's io.realm.sync.permissions.RealmPrivileges, what the user may do with the whole Realm; a local Realm's only user may do everything.
package io.realm.sync.permissions

class RealmPrivileges internal constructor()
