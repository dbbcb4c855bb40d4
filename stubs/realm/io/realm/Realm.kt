// Stands in for Realm Java's io.realm.Realm: a handle on one process-wide store that keeps objects in memory.
package io.realm

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.realm.sync.permissions.ClassPermissions
import io.realm.sync.permissions.ClassPrivileges
import io.realm.sync.permissions.RealmPermissions
import io.realm.sync.permissions.RealmPrivileges
import io.realm.sync.permissions.Role
import org.json.JSONArray
import org.json.JSONObject
import java.io.Closeable
import java.io.File
import java.io.InputStream
import java.lang.reflect.Field
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class Realm private constructor(val configuration: RealmConfiguration) : BaseRealm(), Closeable {

    fun interface Transaction {
        fun execute(realm: Realm)

        interface OnSuccess { fun onSuccess() }
        interface OnError { fun onError(error: Throwable) }
    }

    interface UnsubscribeCallback { fun onError(subscriptionName: String, error: Throwable) }

    var isClosed = false
        private set
    var isAutoRefresh = true
    val isInTransaction get() = Store.writer == Thread.currentThread()
    val isEmpty get() = Store.tables.values.all { it.isEmpty() }
    val path: String? get() = null   // nothing is written to disk
    val version get() = configuration.schemaVersion
    val schema = RealmSchema()

    /**
     * Only sets the flag, so the handle keeps working afterwards, where Realm throws
     * IllegalStateException on a closed instance.
     */
    override fun close() { isClosed = true }

    /** One writer at a time, as with Realm's write lock: another thread's begin waits for the commit or cancel. */
    fun beginTransaction() = synchronized(Store) {
        check(!isInTransaction) { "The Realm is already in a write transaction" }
        while (Store.writer != null) (Store as Object).wait()
        Store.writer = Thread.currentThread()
        Store.snapshot = Store.tables.mapValues { (c, t) -> t.map { it to Store.fields(c).map { f -> Store.copyValue(f.get(it)) } } }
    }

    fun commitTransaction() {
        synchronized(Store) {
            check(isInTransaction) { "Changes cannot be committed outside of a write transaction" }
            endTransaction()
            Store.version++
        }
        // Every registered listener, whatever thread added it, runs here on the committing thread
        // once the lock is released; Realm delivers changes later on each listening thread's
        // looper.
        Store.listeners.forEach { (r, l) -> l.onChange(r) }
    }

    fun cancelTransaction() = synchronized(Store) {
        check(isInTransaction) { "No write transaction to cancel" }
        val snap = Store.snapshot!!
        Store.tables.forEach { (c, t) ->
            t.clear()
            snap[c]?.forEach { (o, values) -> Store.fields(c).forEachIndexed { i, f -> f.set(o, values[i]) }; t.add(o) }
        }
        endTransaction()
    }

    private fun endTransaction() {
        Store.writer = null
        Store.snapshot = null
        (Store as Object).notifyAll()
    }

    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        try {
            transaction.execute(this)
            commitTransaction()
        } catch (e: Throwable) {
            if (isInTransaction) cancelTransaction()
            throw e
        }
    }

    /** Runs the transaction on a worker thread; the callbacks come back on the calling thread's looper. */
    @JvmOverloads
    fun executeTransactionAsync(transaction: Transaction, onSuccess: Transaction.OnSuccess? = null,
                                onError: Transaction.OnError? = null): RealmAsyncTask {
        // Needs a looper even when no callbacks are given, failing with NullPointerException
        // otherwise; Realm asks for one only when callbacks are given.
        val handler = Handler(Looper.myLooper()!!)
        val worker = Thread {
            try {
                Realm(configuration).executeTransaction(transaction)
                handler.post { onSuccess?.onSuccess() }
            } catch (e: Throwable) {
                handler.post { onError?.onError(e) }
            }
        }
        worker.start()
        return RealmAsyncTask()
    }

    fun executeTransactionAsync(transaction: Transaction, onError: Transaction.OnError?) =
            executeTransactionAsync(transaction, null, onError)

    /** A local Realm has no sync server: no permission rules, no roles, and its only user may do everything. */
    fun getPermissions() = RealmPermissions()
    fun getPermissions(clazz: Class<out RealmModel>) = ClassPermissions()
    fun getPrivileges() = RealmPrivileges()
    fun getPrivileges(clazz: Class<out RealmModel>) = ClassPrivileges()
    fun getRoles() = RealmResults(Role::class.java, emptyList())

    /** A local Realm has no subscriptions, so there is none of that name to remove. */
    fun unsubscribeAsync(subscriptionName: String, callback: UnsubscribeCallback?): RealmAsyncTask {
        Handler(Looper.myLooper()!!).post { callback?.onError(subscriptionName, IllegalArgumentException("No subscription named '$subscriptionName'")) }
        return RealmAsyncTask()
    }

    fun <E : RealmModel> where(clazz: Class<E>) = RealmQuery(clazz) { Store.table(clazz).toList() }

    fun <E : RealmModel> copyToRealm(obj: E): E = store(obj, false)
    fun <E : RealmModel> copyToRealmOrUpdate(obj: E): E = store(obj, true)
    fun <E : RealmModel> copyToRealm(objects: Iterable<E>) = objects.map { store(it, false) }
    fun <E : RealmModel> copyToRealmOrUpdate(objects: Iterable<E>) = objects.map { store(it, true) }
    fun insert(obj: RealmModel) { store(obj, false) }
    fun insert(objects: Collection<RealmModel>) = objects.forEach { store(it, false) }
    fun insertOrUpdate(obj: RealmModel) { store(obj, true) }
    fun insertOrUpdate(objects: Collection<RealmModel>) = objects.forEach { store(it, true) }

    /**
     * An object of a class with a primary key gets the key field's default value here, where Realm
     * throws unless the key is passed.
     */
    fun <E : RealmModel> createObject(clazz: Class<E>): E = store(Store.newInstance(clazz), false)
    fun <E : RealmModel> createObject(clazz: Class<E>, primaryKeyValue: Any?): E =
            store(Store.newInstance(clazz).also { Store.primaryKey(clazz)!!.set(it, primaryKeyValue) }, false)

    @JvmOverloads
    fun <E : RealmModel> copyFromRealm(obj: E, maxDepth: Int = Int.MAX_VALUE): E = Store.copy(obj, Store.newInstance(obj.javaClass))
    @JvmOverloads
    fun <E : RealmModel> copyFromRealm(objects: Iterable<E>, maxDepth: Int = Int.MAX_VALUE) = objects.map { copyFromRealm(it) }

    fun delete(clazz: Class<out RealmModel>) { write(); Store.table(clazz).clear() }
    fun deleteAll() { write(); Store.tables.values.forEach { it.clear() } }

    fun <E : RealmModel> createObjectFromJson(clazz: Class<E>, json: JSONObject) = store(fromJson(clazz, json), false)
    fun <E : RealmModel> createObjectFromJson(clazz: Class<E>, json: String) = createObjectFromJson(clazz, JSONObject(json))
    fun <E : RealmModel> createObjectFromJson(clazz: Class<E>, json: InputStream) = createObjectFromJson(clazz, json.reader().readText())
    fun <E : RealmModel> createOrUpdateObjectFromJson(clazz: Class<E>, json: JSONObject) = store(fromJson(clazz, json), true)
    fun <E : RealmModel> createOrUpdateObjectFromJson(clazz: Class<E>, json: String) = createOrUpdateObjectFromJson(clazz, JSONObject(json))
    fun <E : RealmModel> createOrUpdateObjectFromJson(clazz: Class<E>, json: InputStream) = createOrUpdateObjectFromJson(clazz, json.reader().readText())
    fun <E : RealmModel> createAllFromJson(clazz: Class<E>, json: JSONArray) = (0 until json.length()).forEach { createObjectFromJson(clazz, json.getJSONObject(it)) }
    fun <E : RealmModel> createAllFromJson(clazz: Class<E>, json: String) = createAllFromJson(clazz, JSONArray(json))
    fun <E : RealmModel> createAllFromJson(clazz: Class<E>, json: InputStream) = createAllFromJson(clazz, json.reader().readText())
    fun <E : RealmModel> createOrUpdateAllFromJson(clazz: Class<E>, json: JSONArray) = (0 until json.length()).forEach { createOrUpdateObjectFromJson(clazz, json.getJSONObject(it)) }
    fun <E : RealmModel> createOrUpdateAllFromJson(clazz: Class<E>, json: String) = createOrUpdateAllFromJson(clazz, JSONArray(json))
    fun <E : RealmModel> createOrUpdateAllFromJson(clazz: Class<E>, json: InputStream) = createOrUpdateAllFromJson(clazz, json.reader().readText())

    fun addChangeListener(listener: RealmChangeListener<Realm>) { Store.listeners += this to listener }
    fun removeChangeListener(listener: RealmChangeListener<Realm>) { Store.listeners.remove(this to listener) }
    fun removeAllChangeListeners() { Store.listeners.removeIf { it.first === this } }

    /** Every handle reads the one store, so there is nothing to catch up with. */
    fun refresh() {}

    private var stopWaiting = false

    /** Blocks until another thread commits (true) or stopWaitForChange is called (false). */
    fun waitForChange(): Boolean = synchronized(Store) {
        val seen = Store.version
        while (seen == Store.version && !stopWaiting) (Store as Object).wait()
        !stopWaiting.also { stopWaiting = false }
    }

    fun stopWaitForChange() = synchronized(Store) { stopWaiting = true; (Store as Object).notifyAll() }

    /** Writes the stored objects as JSON (dates as milliseconds), in the form createAllFromJson reads per class. */
    fun writeCopyTo(destination: File) = destination.writeText(dump())

    /**
     * Uses only the first 32 key bytes, AES over the JSON dump, and a shorter key fails in
     * SecretKeySpec; Realm wants a 64-byte key and writes an encrypted Realm file.
     */
    fun writeEncryptedCopyTo(destination: File, key: ByteArray) = destination.writeBytes(
            Cipher.getInstance("AES").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, 0, 32, "AES")) }.doFinal(dump().toByteArray()))

    private fun dump() = JSONObject().apply {
        Store.tables.forEach { (c, t) ->
            put(c.name, JSONArray(t.map { o ->
                JSONObject().apply { Store.fields(c).forEach { f -> put(f.name, f.get(o).let { if (it is Date) it.time else if (it is List<*>) JSONArray(it) else it ?: JSONObject.NULL }) } }
            }))
        }
    }.toString()

    private fun write() = check(isInTransaction) { "Cannot modify managed objects outside of a write transaction." }

    /** Managed objects are the stored ones; an object with a stored primary key is updated in place when allowed. */
    private fun <E : RealmModel> store(obj: E, update: Boolean): E {
        write()
        val table = Store.table(obj.javaClass)
        if (table.any { it === obj }) return obj
        val pk = Store.primaryKey(obj.javaClass)
        // Without update, an object whose key is already stored is added as a second entry, where
        // Realm throws a primary key constraint exception.
        val old = if (update && pk != null) table.firstOrNull { pk.get(it) == pk.get(obj) } else null
        if (old != null) return Store.copy(obj, old)
        // The copy is shallow: linked objects in fields or lists are not added to their own
        // tables, as Realm's copy would add them.
        val managed = Store.copy(obj, Store.newInstance(obj.javaClass))
        (managed as? RealmObject)?.apply { realmTable = table as MutableList<Any?>; realmHandle = this@Realm }
        table.add(managed)
        return managed
    }

    private fun <E : RealmModel> fromJson(clazz: Class<E>, json: JSONObject): E = Store.newInstance(clazz).also { o ->
        Store.fields(clazz).filter { json.has(it.name) }.forEach { f ->
            val v = json.get(f.name)
            // Nested JSON objects are not converted, so a link field fails in Field.set with
            // IllegalArgumentException; Realm builds the linked object.
            f.set(o, when {
                v == JSONObject.NULL -> null
                f.type == Date::class.java -> Date(json.getLong(f.name))
                f.type == Int::class.java || f.type == Integer::class.java -> json.getInt(f.name)
                f.type == Long::class.java || f.type == java.lang.Long::class.java -> json.getLong(f.name)
                f.type == Float::class.java || f.type == java.lang.Float::class.java -> json.getDouble(f.name).toFloat()
                f.type == RealmList::class.java -> RealmList<Any?>().apply { (v as JSONArray).let { a -> (0 until a.length()).forEach { add(a.get(it)) } } }
                else -> v
            })
        }
    }

    companion object {
        /** Nothing to load: the store lives in memory. */
        @JvmStatic
        fun init(context: Context) {}

        @JvmStatic
        fun getInstance(configuration: RealmConfiguration) = Realm(configuration)
    }
}

/** The one store all Realm handles share: a list of objects per class (safe to read while written), fields read and written by reflection. */
internal object Store {
    val tables = ConcurrentHashMap<Class<*>, MutableList<Any?>>()
    @Volatile var writer: Thread? = null
    var snapshot: Map<Class<*>, List<Pair<Any?, List<Any?>>>>? = null
    var version = 0L
    val listeners = CopyOnWriteArrayList<Pair<Realm, RealmChangeListener<Realm>>>()
    private val fieldCache = ConcurrentHashMap<Class<*>, List<Field>>()

    @Suppress("UNCHECKED_CAST")
    fun <E> table(c: Class<E>) = tables.getOrPut(c) { CopyOnWriteArrayList() } as MutableList<E>

    /** The persisted fields: every instance field declared below RealmObject, less the @Ignore ones. */
    fun fields(c: Class<*>): List<Field> = fieldCache.getOrPut(c) {
        generateSequence<Class<*>>(c) { it.superclass }.takeWhile { it != RealmObject::class.java && it != Any::class.java }
                .flatMap { it.declaredFields.asSequence() }
                .filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) && !it.isAnnotationPresent(io.realm.annotations.Ignore::class.java) }
                .onEach { it.isAccessible = true }.toList()
    }

    fun field(c: Class<*>, name: String) = fields(c).firstOrNull { it.name == name }
            ?: throw IllegalArgumentException("Invalid query: field '$name' not found in class '${c.simpleName}'")

    fun primaryKey(c: Class<*>) = fields(c).firstOrNull { it.isAnnotationPresent(io.realm.annotations.PrimaryKey::class.java) }

    fun <E> newInstance(c: Class<E>): E = c.getDeclaredConstructor().apply { isAccessible = true }.newInstance()

    fun <E> copy(from: E, to: E): E = to.also { fields(from!!::class.java).forEach { f -> f.set(to, copyValue(f.get(from))) } }

    fun copyValue(v: Any?): Any? = when (v) {
        is Date -> Date(v.time)
        is RealmList<*> -> RealmList<Any?>().apply { addAll(v) }
        else -> v
    }
}
