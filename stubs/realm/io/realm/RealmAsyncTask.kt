// Stands in for Realm Java's io.realm.RealmAsyncTask, the handle of a transaction run on a worker thread against the in-memory store.
package io.realm

/**
 * Has no cancel() or isCancelled(), which Realm's task offers.
 */
class RealmAsyncTask internal constructor()
