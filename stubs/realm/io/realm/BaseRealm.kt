// Stands in for Realm Java's io.realm.BaseRealm, the base class of Realm.
package io.realm

import io.realm.sync.permissions.ObjectPrivileges

abstract class BaseRealm {
    /** A local Realm's only user may do everything with every object. */
    fun getPrivileges(obj: RealmModel) = ObjectPrivileges()
}
