// Stands in for Realm Java's io.realm.sync.permissions.ObjectPrivileges, what the user may do with one object; a local Realm's only user may do everything.
package io.realm.sync.permissions

class ObjectPrivileges internal constructor()
