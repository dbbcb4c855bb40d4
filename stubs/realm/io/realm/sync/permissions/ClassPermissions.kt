// Stands in for Realm Java's io.realm.sync.permissions.ClassPermissions, the permission rules of one model class in a synced Realm; the local in-memory store sets none.
package io.realm.sync.permissions

class ClassPermissions internal constructor()
