// Stands in for Realm Java's io.realm.RealmList: a plain list, kept in memory with the object holding it.
package io.realm

class RealmList<E> : ArrayList<E>()
