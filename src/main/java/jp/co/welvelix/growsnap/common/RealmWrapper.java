/*
 * Wraps one Realm instance and forwards each call to it unchanged, so the instance can be passed
 * around and used in try-with-resources through Closeable. The only state that matters is the
 * wrapped realm; the wrapper adds no checks, so Realm's own rules apply as they stand: writes need
 * an open transaction, and the instance belongs to the thread that opened it.
 */
package jp.co.welvelix.growsnap.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.realm.BaseRealm;
import io.realm.Realm;
import io.realm.RealmAsyncTask;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.RealmSchema;
import io.realm.sync.permissions.ClassPermissions;
import io.realm.sync.permissions.ClassPrivileges;
import io.realm.sync.permissions.ObjectPrivileges;
import io.realm.sync.permissions.RealmPermissions;
import io.realm.sync.permissions.RealmPrivileges;
import io.realm.sync.permissions.Role;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealmWrapper implements Closeable {

    private static AtomicInteger counter = new AtomicInteger(0);

    /**
     * The realm is stored as given, so closing the wrapper closes that same instance for anyone
     * else holding it.
     */
    public RealmWrapper(Realm realm) {
        this.realm = realm;
    }


    @Override
    public void close() {
        // Runs at the end of a try-with-resources block; after it isClosed reports true and
        // further calls on the realm fail.
        realm.close();
    }

    /**
     * The listener receives the Realm itself, not this wrapper, on each change notification.
     */
    public void addChangeListener(@NonNull RealmChangeListener<Realm> listener) {
        realm.addChangeListener(listener);
    }

    /**
     * Opens a write transaction that must end with exactly one call to commitTransaction or
     * cancelTransaction.
     */
    public void beginTransaction() {
        realm.beginTransaction();
    }

    /**
     * Discards every write made since beginTransaction.
     */
    public void cancelTransaction() {
        realm.cancelTransaction();
    }

    public void commitTransaction() {
        realm.commitTransaction();
    }

    /**
     * maxDepth limits how far links are followed; e.g. 0 copies only the object's own fields and
     * leaves its links null.
     */
    public <E extends RealmModel> E copyFromRealm(@NonNull E realmObject, int maxDepth) {
        return realm.copyFromRealm(realmObject,maxDepth);
    }

    /**
     * Without a depth the whole linked graph is copied into detached objects usable after the
     * realm closes.
     */
    public <E extends RealmModel> E copyFromRealm(@NonNull E realmObject) {
        return realm.copyFromRealm(realmObject);
    }

    public <E extends RealmModel> List<E> copyFromRealm(@NonNull Iterable<E> realmObjects, int maxDepth) {
        return realm.copyFromRealm(realmObjects,maxDepth);
    }

    public <E extends RealmModel> List<E> copyFromRealm(@NonNull Iterable<E> realmObjects) {
        return realm.copyFromRealm(realmObjects);
    }

    /**
     * Needs an open write transaction and returns managed objects, unlike insert, which returns
     * nothing.
     */
    public <E extends RealmModel> E copyToRealm(@NonNull E object) {
        return realm.copyToRealm(object);
    }

    public <E extends RealmModel> List<E> copyToRealm(@NonNull Iterable<E> objects) {
        return realm.copyToRealm(objects);
    }

    /**
     * The update forms overwrite an existing object with the same primary key instead of failing
     * on the duplicate.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(@NonNull E object) {
        return realm.copyToRealmOrUpdate(object);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(@NonNull Iterable<E> objects) {
        return realm.copyToRealmOrUpdate(objects);
    }

    /**
     * The JSON import methods write into the realm, so a write transaction must be open around
     * them.
     */
    public <E extends RealmModel> void createAllFromJson(Class<E> clazz, InputStream inputStream)
            throws IOException {
        realm.createAllFromJson(clazz, inputStream);
    }

    public <E extends RealmModel> void createAllFromJson(Class<E> clazz, JSONArray json) {
        realm.createAllFromJson(clazz, json);
    }

    public <E extends RealmModel> void createAllFromJson(@NonNull Class<E> clazz, @NonNull String json) {
        realm.createAllFromJson(clazz, json);
    }


    /**
     * Use this overload when the class has a primary key; the one below is for classes without
     * one.
     */
    public <E extends RealmModel> E createObject(@NonNull Class<E> clazz, @Nullable Object primaryKeyValue) {
        return realm.createObject(clazz, primaryKeyValue);
    }

    public <E extends RealmModel> E createObject(@NonNull Class<E> clazz) {
        return realm.createObject(clazz);
    }

    @Nullable
    public <E extends RealmModel> E createObjectFromJson(@NonNull Class<E> clazz,
                                                         @NonNull InputStream inputStream) throws IOException {
        return realm.createObjectFromJson(clazz, inputStream);
    }

    @Nullable
    public <E extends RealmModel> E createObjectFromJson(@NonNull Class<E> clazz, @NonNull JSONObject json) {
        return realm.createObjectFromJson(clazz, json);
    }


    @Nullable
    public <E extends RealmModel> E createObjectFromJson(@NonNull Class<E> clazz, @NonNull String json) {
        return realm.createObjectFromJson(clazz, json);
    }


    public <E extends RealmModel> void createOrUpdateAllFromJson(@NonNull Class<E> clazz, @NonNull InputStream inputStream) {
        realm.createOrUpdateAllFromJson(clazz, inputStream);
    }


    public <E extends RealmModel> void createOrUpdateAllFromJson(@NonNull Class<E> clazz, @NonNull JSONArray json) {
        realm.createOrUpdateAllFromJson(clazz, json);
    }


    public <E extends RealmModel> void createOrUpdateAllFromJson(@NonNull Class<E> clazz, @NonNull String json) {
        realm.createOrUpdateAllFromJson(clazz, json);
    }


    @Nullable
    public <E extends RealmModel> E createOrUpdateObjectFromJson(Class<E> clazz, InputStream inputStream) {
        return realm.createOrUpdateObjectFromJson(clazz, inputStream);
    }

    @Nullable
    public <E extends RealmModel> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        return realm.createOrUpdateObjectFromJson(clazz, json);
    }


    @Nullable
    public <E extends RealmModel> E createOrUpdateObjectFromJson(Class<E> clazz, String json) {
        return realm.createOrUpdateObjectFromJson(clazz, json);
    }

    /**
     * Removes every object of one class; deleteAll below empties every class, both inside a
     * transaction.
     */
    public void delete(Class<? extends RealmModel> clazz) {
        realm.delete(clazz);
    }

    public void deleteAll() {
        realm.deleteAll();
    }


    /**
     * Compares the wrapped realm, not this wrapper, with o; hashCode below likewise comes from the
     * realm.
     */
    public boolean equals(Object o) {
        return realm.equals(o);
    }


    /**
     * Runs the transaction at once on this thread, committing on normal return and cancelling if
     * it throws.
     */
    public void executeTransaction(@NonNull Realm.Transaction transaction) {
        realm.executeTransaction(transaction);
    }

    /**
     * The async forms run the transaction on a background thread; the returned RealmAsyncTask can
     * cancel it.
     */
    public RealmAsyncTask executeTransactionAsync(@NonNull Realm.Transaction transaction, @Nullable Realm.Transaction.OnError onError) {
        return realm.executeTransactionAsync(transaction, onError);
    }

    public RealmAsyncTask executeTransactionAsync(@NonNull Realm.Transaction transaction,
                                                          @Nullable Realm.Transaction.OnSuccess onSuccess,
                                                          @Nullable Realm.Transaction.OnError onError) {
        return realm.executeTransactionAsync(transaction, onSuccess, onError);
    }

    public RealmAsyncTask executeTransactionAsync(@NonNull Realm.Transaction transaction,
                                                          @Nullable Realm.Transaction.OnSuccess onSuccess) {
        return realm.executeTransactionAsync(transaction, onSuccess);
    }

    public RealmAsyncTask executeTransactionAsync(@NonNull Realm.Transaction transaction) {
        return realm.executeTransactionAsync(transaction);
    }

    public RealmConfiguration getConfiguration() {
        return realm.getConfiguration();
    }


    @Nullable
    public String getPath() {
        return realm.getPath();
    }

    /**
     * The permission, privilege and role getters come from Realm's sync API.
     */
    public RealmPermissions getPermissions() {
        return realm.getPermissions();
    }

    public ClassPermissions getPermissions(Class<? extends RealmModel> clazz) {
        return realm.getPermissions(clazz);
    }

    public RealmPrivileges getPrivileges() {
        return realm.getPrivileges();
    }

    public ClassPrivileges getPrivileges(Class<? extends RealmModel> clazz) {
        return realm.getPrivileges(clazz);
    }

    public ObjectPrivileges getPrivileges(RealmModel object) {
        // Calls the object-level privilege overload through the BaseRealm type.
        return ((BaseRealm) realm).getPrivileges(object);
    }

    public RealmResults<Role> getRoles() {
        return realm.getRoles();
    }

    public RealmSchema getSchema() {
        return realm.getSchema();
    }


    /**
     * Returns the schema version of the realm file.
     */
    public long getVersion() {
        return realm.getVersion();
    }


    public int hashCode() {
        return realm.hashCode();
    }


    /**
     * The insert forms write without returning managed objects and still need an open transaction.
     */
    public void insert(@NonNull Collection<? extends RealmModel> objects) {
        realm.insert(objects);
    }


    public void insert(@NonNull RealmModel object) {
        realm.insert(object);
    }


    public void insertOrUpdate(@NonNull Collection<? extends RealmModel> objects) {
        realm.insertOrUpdate(objects);
    }


    public void insertOrUpdate(@NonNull RealmModel object) {
        realm.insertOrUpdate(object);
    }


    public boolean isAutoRefresh() {
        return realm.isAutoRefresh();
    }


    /**
     * With auto-refresh on, the realm picks up commits from other threads without a call to
     * refresh.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        realm.setAutoRefresh(autoRefresh);
    }


    public boolean isClosed() {
        return realm.isClosed();
    }


    public boolean isEmpty() {
        return realm.isEmpty();
    }


    public boolean isInTransaction() {
        return realm.isInTransaction();
    }

    /**
     * Brings the realm to the latest version on demand.
     */
    public void refresh() {
        realm.refresh();
    }

    public void removeAllChangeListeners() {
        realm.removeAllChangeListeners();
    }

    public void removeChangeListener(@NonNull RealmChangeListener<Realm> listener) {
        realm.removeChangeListener(listener);
    }

    /**
     * Wakes a thread blocked in waitForChange, which then returns false.
     */
    public void stopWaitForChange() {
        realm.stopWaitForChange();
    }

    public String toString() {
        return realm.toString();
    }

    /**
     * Removes the named subscription; the callback reports success or failure.
     */
    public RealmAsyncTask unsubscribeAsync(@NonNull String subscriptionName,
                                                   @Nullable Realm.UnsubscribeCallback unsubscribeCallback) {
        return realm.unsubscribeAsync(subscriptionName, unsubscribeCallback);
    }

    /**
     * Blocks until another thread commits, returning true, or until stopWaitForChange, returning
     * false.
     */
    public boolean waitForChange() {
        return realm.waitForChange();
    }

    /**
     * Entry point for queries; their results are tied to this realm and thread.
     */
    public <E extends RealmModel> RealmQuery<E> where(@NonNull Class<E> clazz) {
        return realm.where(clazz);
    }

    /**
     * Writes a compacted copy of the current data to destination.
     */
    public void writeCopyTo(@NonNull File destination) {
        realm.writeCopyTo(destination);
    }

    /**
     * Like writeCopyTo but encrypts the copy; Realm requires a 64-byte key.
     */
    public void writeEncryptedCopyTo(@NonNull File destination, @NonNull byte[] key) {
        realm.writeEncryptedCopyTo(destination, key);
    }

    /**
     * The one wrapped instance; every method reads it and only the constructor sets it.
     */
    private Realm realm;
}
