// Stands in for Realm Java's io.realm.RealmModel, the type of every object kept in the in-memory store.
package io.realm

interface RealmModel
