// Stands in for Realm Java's io.realm.sync.permissions.ClassPrivileges, what the user may do with one model class; a local Realm's only user may do everything.
package io.realm.sync.permissions

class ClassPrivileges internal constructor()
