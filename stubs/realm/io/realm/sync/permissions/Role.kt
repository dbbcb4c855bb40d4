// Stands in for Realm Java's io.realm.sync.permissions.Role, a named group of users in a synced Realm; the local in-memory store has none.
package io.realm.sync.permissions

class Role internal constructor()
