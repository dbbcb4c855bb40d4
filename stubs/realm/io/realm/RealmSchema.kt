// Stands in for Realm Java's io.realm.RealmSchema; the in-memory store takes its schema from the model classes.
package io.realm

/**
 * Offers none of Realm's schema methods, such as get or create.
 */
class RealmSchema internal constructor()
