/*
 * Stores PhotoPrintData objects as rows of a Realm table. The table is keyed by the int column
 * accountListId and also has three nullable Integer columns and one nullable String column. Each
 * proxy reads and writes its own row through proxyState and the column indexes in columnInfo.
 * realm$injectObjectContext fills both from a thread-local object context, which the static
 * factories set just before they construct a proxy and clear right after. The static methods bring
 * data in from JSON objects or streams, from copies or updates of plain objects, or by bulk insert
 * and insertOrUpdate straight into the native table, each matching rows on accountListId.
 * createDetachedCopy copies data back out into a plain object, and equals and hashCode treat two
 * proxies as the same when they share realm path, table name and row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.welvelix.growsnap.db.model.PhotoPrintData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写真プリントデータ
 */
public class jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxy extends PhotoPrintData
    implements RealmObjectProxy, jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface {

    /**
     * Holds the table column index of each persisted field, resolved by name from an opened
     * Realm's schema, so getters and setters never search for a column by name on each call.
     */
    static final class PhotoPrintDataColumnInfo extends ColumnInfo {
        /**
         * Index of the primary key column; every static lookup by key searches this column.
         */
        long accountListIdIndex;
        long growsnapCountIndex;
        long growsnapCountTodayIndex;
        long usedCountIndex;
        long freePrintListIdIndex;

        /**
         * super(5) sizes the base for the five persisted columns. Each addColumnDetails call maps
         * a Java field name to the column of the same name in the PhotoPrintData schema and
         * returns that column's index.
         */
        PhotoPrintDataColumnInfo(OsSchemaInfo schemaInfo) {
            super(5);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("PhotoPrintData");
            this.accountListIdIndex = addColumnDetails("accountListId", "accountListId", objectSchemaInfo);
            this.growsnapCountIndex = addColumnDetails("growsnapCount", "growsnapCount", objectSchemaInfo);
            this.growsnapCountTodayIndex = addColumnDetails("growsnapCountToday", "growsnapCountToday", objectSchemaInfo);
            this.usedCountIndex = addColumnDetails("usedCount", "usedCount", objectSchemaInfo);
            this.freePrintListIdIndex = addColumnDetails("freePrintListId", "freePrintListId", objectSchemaInfo);
        }

        /**
         * Used by copy(boolean): the base constructor copies its own state with the requested
         * mutability, then copy(src, this) carries over the five index fields that the base class
         * does not hold.
         */
        PhotoPrintDataColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new PhotoPrintDataColumnInfo(this, mutable);
        }

        /**
         * Both arguments are cast to PhotoPrintDataColumnInfo, so passing any other ColumnInfo
         * subtype throws ClassCastException.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final PhotoPrintDataColumnInfo src = (PhotoPrintDataColumnInfo) rawSrc;
            final PhotoPrintDataColumnInfo dst = (PhotoPrintDataColumnInfo) rawDst;
            dst.accountListIdIndex = src.accountListIdIndex;
            dst.growsnapCountIndex = src.growsnapCountIndex;
            dst.growsnapCountTodayIndex = src.growsnapCountTodayIndex;
            dst.usedCountIndex = src.usedCountIndex;
            dst.freePrintListIdIndex = src.freePrintListIdIndex;
        }
    }

    /**
     * Built once when the class loads, then handed out unchanged by getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Column indexes for the Realm this proxy belongs to; null until realm$injectObjectContext
     * runs.
     */
    private PhotoPrintDataColumnInfo columnInfo;
    /**
     * Holds the owning Realm, the backing Row and the construction flags; every accessor below
     * goes through it.
     */
    private ProxyState<PhotoPrintData> proxyState;

    /**
     * Requires proxyState to be set by realm$injectObjectContext before this body runs, or this
     * line throws NullPointerException. The static methods here set the thread-local object
     * context before each new proxy and clear it in a finally block. Marking construction finished
     * switches the setters from their construction branch to the checked write branch.
     */
    jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Returns early when proxyState already exists, so a second call cannot replace the row of a
     * live proxy. Otherwise it copies realm, row, column info, the default-value flag and the
     * excluded fields out of the thread-local context, which must have been set by the creating
     * code.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (PhotoPrintDataColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<PhotoPrintData>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$accountListId() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.accountListIdIndex);
    }

    /**
     * The key is written when the row is created (createObjectInternal or
     * createRowWithPrimaryKey), so during construction this call does nothing. Afterwards it
     * throws RealmException, which keeps accountListId fixed for the life of the row.
     */
    @Override
    public void realmSet$accountListId(int value) {

        if (!proxyState.isUnderConstruction()) {
            proxyState.getRealm$realm().checkIfValid();
            throw new io.realm.exceptions.RealmException("Primary key field 'accountListId' cannot be changed after object was created.");
        }
    }

    /**
     * An empty cell returns null rather than 0, so callers can tell an unset count from a count of
     * zero.
     */
    @Override
    public Integer realmGet$growsnapCount() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.growsnapCountIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.growsnapCountIndex);
    }

    @Override
    public void realmSet$growsnapCount(Integer value) {

        // While under construction, a context with acceptDefaultValue false drops the write, so
        // values assigned during construction do not reach the row. Otherwise it writes through
        // the table at the row's index with the final flag set to true and returns without calling
        // checkIfValid.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.growsnapCountIndex, row.getIndex(), true);
            } else {
                row.getTable().setLong(columnInfo.growsnapCountIndex, row.getIndex(), value, true);
            }
            return;
        }
        // After construction every write first checks that the Realm is still valid, then sets the
        // cell to null or to the value directly on the row.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.growsnapCountIndex);
        } else {
            proxyState.getRow$realm().setLong(columnInfo.growsnapCountIndex, value);
        }
    }

    /**
     * Same null handling as the other Integer getters: an empty cell yields null and a stored long
     * is narrowed to int.
     */
    @Override
    public Integer realmGet$growsnapCountToday() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.growsnapCountTodayIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.growsnapCountTodayIndex);
    }

    @Override
    public void realmSet$growsnapCountToday(Integer value) {

        // Construction branch mirrors realmSet$growsnapCount: dropped when defaults are not
        // accepted, otherwise written through the table with the final flag true.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.growsnapCountTodayIndex, row.getIndex(), true);
            } else {
                row.getTable().setLong(columnInfo.growsnapCountTodayIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.growsnapCountTodayIndex);
        } else {
            proxyState.getRow$realm().setLong(columnInfo.growsnapCountTodayIndex, value);
        }
    }

    /**
     * Returns null for an empty cell; otherwise it returns the stored long narrowed to int.
     */
    @Override
    public Integer realmGet$usedCount() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.usedCountIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.usedCountIndex);
    }

    @Override
    public void realmSet$usedCount(Integer value) {

        // During construction the value is ignored unless the context accepts default values;
        // after construction the Realm is checked and the cell is set or cleared.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.usedCountIndex, row.getIndex(), true);
            } else {
                row.getTable().setLong(columnInfo.usedCountIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.usedCountIndex);
        } else {
            proxyState.getRow$realm().setLong(columnInfo.usedCountIndex, value);
        }
    }

    /**
     * The column is nullable, so an empty cell comes back as null.
     */
    @Override
    public String realmGet$freePrintListId() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.freePrintListIdIndex);
    }

    @Override
    public void realmSet$freePrintListId(String value) {

        // A null value clears the cell and any other string is stored as given; the construction
        // branch follows the same accept-default rule as the Integer setters.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.freePrintListIdIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.freePrintListIdIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.freePrintListIdIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.freePrintListIdIndex, value);
        }
    }

    /**
     * Describes the schema this class expects: 5 persisted properties and 0 computed ones. The
     * three flags after the type are primary key, indexed and required; they are true only for
     * accountListId, which matches its int getter and the key lookups below. The other four
     * columns are optional and therefore nullable.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("PhotoPrintData", 5, 0);
        builder.addPersistedProperty("accountListId", RealmFieldType.INTEGER, true, true, true);
        builder.addPersistedProperty("growsnapCount", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("growsnapCountToday", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("usedCount", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("freePrintListId", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Called with the schema of an opened Realm to resolve the five column indexes for that file.
     */
    public static PhotoPrintDataColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new PhotoPrintDataColumnInfo(schemaInfo);
    }

    /**
     * Returns the class name used for the table, the same string passed to the schema builder and
     * the column-info lookup.
     */
    public static String getSimpleClassName() {
        return "PhotoPrintData";
    }

    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "PhotoPrintData";
    }

    /**
     * With update true, a JSON object whose accountListId matches an existing row is wrapped in a
     * proxy over that row. Otherwise a new row is created with that key, and a missing key throws
     * IllegalArgumentException. After that only keys present in the JSON are applied. For example,
     * {"accountListId":3,"usedCount":null} on update finds row 3, clears usedCount and leaves the
     * other three columns as they were.
     */
    @SuppressWarnings("cast")
    public static PhotoPrintData createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields = Collections.<String> emptyList();
        PhotoPrintData obj = null;
        // The lookup reads the key with getLong, while creation below uses getInt; a null key
        // skips the lookup and goes straight to creation.
        if (update) {
            Table table = realm.getTable(PhotoPrintData.class);
            PhotoPrintDataColumnInfo columnInfo = (PhotoPrintDataColumnInfo) realm.getSchema().getColumnInfo(PhotoPrintData.class);
            long pkColumnIndex = columnInfo.accountListIdIndex;
            long rowIndex = Table.NO_MATCH;
            if (!json.isNull("accountListId")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("accountListId"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                // The context must be set before the proxy constructor runs, because
                // realm$injectObjectContext reads it. Clearing it in finally keeps a later
                // construction on this thread from picking up this row.
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(PhotoPrintData.class), false, Collections.<String> emptyList());
                    obj = new io.realm.jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            // Third argument true accepts default values while the new object is constructed;
            // excludeFields is empty, so no field is skipped.
            if (json.has("accountListId")) {
                if (json.isNull("accountListId")) {
                    obj = realm.createObjectInternal(PhotoPrintData.class, null, true, excludeFields);
                } else {
                    obj = realm.createObjectInternal(PhotoPrintData.class, json.getInt("accountListId"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'accountListId'.");
            }
        }
        final jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface objProxy = (jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface) obj;
        // has() separates an absent key, which leaves the column untouched, from an explicit JSON
        // null, which writes null.
        if (json.has("growsnapCount")) {
            if (json.isNull("growsnapCount")) {
                objProxy.realmSet$growsnapCount(null);
            } else {
                objProxy.realmSet$growsnapCount((int) json.getInt("growsnapCount"));
            }
        }
        if (json.has("growsnapCountToday")) {
            if (json.isNull("growsnapCountToday")) {
                objProxy.realmSet$growsnapCountToday(null);
            } else {
                objProxy.realmSet$growsnapCountToday((int) json.getInt("growsnapCountToday"));
            }
        }
        if (json.has("usedCount")) {
            if (json.isNull("usedCount")) {
                objProxy.realmSet$usedCount(null);
            } else {
                objProxy.realmSet$usedCount((int) json.getInt("usedCount"));
            }
        }
        if (json.has("freePrintListId")) {
            if (json.isNull("freePrintListId")) {
                objProxy.realmSet$freePrintListId(null);
            } else {
                objProxy.realmSet$freePrintListId((String) json.getString("freePrintListId"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object into a plain PhotoPrintData, skipping unknown names, then persists it
     * with copyToRealm. A null accountListId throws as soon as it is read, after skipping the
     * value. A missing key throws only after the whole object has been consumed by endObject.
     */
    @SuppressWarnings("cast")
    public static PhotoPrintData createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        boolean jsonHasPrimaryKey = false;
        // A plain object is filled first, so the key can appear anywhere in the stream before the
        // row exists.
        final PhotoPrintData obj = new PhotoPrintData();
        final jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface objProxy = (jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("accountListId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'accountListId' to null.");
                } else {
                    objProxy.realmSet$accountListId((int) reader.nextInt());
                    jsonHasPrimaryKey = true;
                }
            } else if (name.equals("growsnapCount")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$growsnapCount(null);
                } else {
                    objProxy.realmSet$growsnapCount((int) reader.nextInt());
                }
            } else if (name.equals("growsnapCountToday")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$growsnapCountToday(null);
                } else {
                    objProxy.realmSet$growsnapCountToday((int) reader.nextInt());
                }
            } else if (name.equals("usedCount")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$usedCount(null);
                } else {
                    objProxy.realmSet$usedCount((int) reader.nextInt());
                }
            } else if (name.equals("freePrintListId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$freePrintListId(null);
                } else {
                    objProxy.realmSet$freePrintListId((String) reader.nextString());
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'accountListId'.");
        }
        return realm.copyToRealm(obj);
    }

    /**
     * An object already managed by a Realm on another thread throws, and one already in a Realm
     * with the same path is returned unchanged. Otherwise the cache is checked first, so each
     * source object maps to a single managed object within one call. With update true and a row
     * holding the same accountListId, that row is wrapped and overwritten by update; in every
     * other case copy creates a new row.
     */
    public static PhotoPrintData copyOrUpdate(Realm realm, PhotoPrintData object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (PhotoPrintData) cachedRealmObject;
        } else {
            PhotoPrintData realmObject = null;
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(PhotoPrintData.class);
                long pkColumnIndex = ((PhotoPrintDataColumnInfo) realm.getSchema().getColumnInfo(PhotoPrintData.class)).accountListIdIndex;
                long rowIndex = table.findFirstLong(pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface) object).realmGet$accountListId());
                if (rowIndex == Table.NO_MATCH) {
                    // No row has this key, so the object is created by copy even though an update
                    // was asked for.
                    canUpdate = false;
                } else {
                    try {
                        objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(PhotoPrintData.class), false, Collections.<String>emptyList());
                        realmObject = new io.realm.jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxy();
                        // Caching the row proxy before update runs means any later encounter of
                        // the same source object in this operation reuses it.
                        cache.put(object, (RealmObjectProxy) realmObject);
                    } finally {
                        objectContext.clear();
                    }
                }
            }
            return (canUpdate) ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
        }
    }

    /**
     * Creates the row with the source's key, caches it before copying fields so repeated
     * encounters resolve to this object, and then copies the four non-key fields through the proxy
     * setters. The update argument is not used in this body.
     */
    public static PhotoPrintData copy(Realm realm, PhotoPrintData newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (PhotoPrintData) cachedRealmObject;
        } else {
            // rejectDefaultValues is true so createObjectInternal won't initialize values with the default value.
            PhotoPrintData realmObject = realm.createObjectInternal(PhotoPrintData.class, ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface) newObject).realmGet$accountListId(), false, Collections.<String>emptyList());
            cache.put(newObject, (RealmObjectProxy) realmObject);
            jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface realmObjectSource = (jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface) newObject;
            jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface realmObjectCopy = (jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface) realmObject;
            realmObjectCopy.realmSet$growsnapCount(realmObjectSource.realmGet$growsnapCount());
            realmObjectCopy.realmSet$growsnapCountToday(realmObjectSource.realmGet$growsnapCountToday());
            realmObjectCopy.realmSet$usedCount(realmObjectSource.realmGet$usedCount());
            realmObjectCopy.realmSet$freePrintListId(realmObjectSource.realmGet$freePrintListId());
            return realmObject;
        }
    }

    /**
     * Writes one object straight into the native table and returns its row index. An object
     * already managed by a Realm with the same path is not written again; its existing row index
     * is returned. A key that already exists throws through throwDuplicatePrimaryKeyException. On
     * a new row only non-null fields are written, so a null source value leaves the cell as
     * created.
     */
    public static long insert(Realm realm, PhotoPrintData object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(PhotoPrintData.class);
        long tableNativePtr = table.getNativePtr();
        PhotoPrintDataColumnInfo columnInfo = (PhotoPrintDataColumnInfo) realm.getSchema().getColumnInfo(PhotoPrintData.class);
        long pkColumnIndex = columnInfo.accountListIdIndex;
        Object primaryKeyValue = ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface) object).realmGet$accountListId();
        long rowIndex = -1;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface) object).realmGet$accountListId());
        }
        if (rowIndex == -1) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface) object).realmGet$accountListId());
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Recording the row index in cache lets callers map this object to the row that was
        // written.
        cache.put(object, rowIndex);
        Integer realmGet$growsnapCount = ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$growsnapCount();
        if (realmGet$growsnapCount != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.growsnapCountIndex, rowIndex, realmGet$growsnapCount, false);
        }
        Integer realmGet$growsnapCountToday = ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$growsnapCountToday();
        if (realmGet$growsnapCountToday != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.growsnapCountTodayIndex, rowIndex, realmGet$growsnapCountToday, false);
        }
        Integer realmGet$usedCount = ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$usedCount();
        if (realmGet$usedCount != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.usedCountIndex, rowIndex, realmGet$usedCount, false);
        }
        String realmGet$freePrintListId = ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$freePrintListId();
        if (realmGet$freePrintListId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.freePrintListIdIndex, rowIndex, realmGet$freePrintListId, false);
        }
        return rowIndex;
    }

    /**
     * Bulk form of insert: the table, native pointer and column indexes are resolved once, then
     * each object not yet in cache is handled as in the single insert. Objects already managed by
     * a Realm with the same path are only recorded with their row index, and a duplicate key
     * throws in the middle of the loop, after earlier objects have been written.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(PhotoPrintData.class);
        long tableNativePtr = table.getNativePtr();
        PhotoPrintDataColumnInfo columnInfo = (PhotoPrintDataColumnInfo) realm.getSchema().getColumnInfo(PhotoPrintData.class);
        long pkColumnIndex = columnInfo.accountListIdIndex;
        PhotoPrintData object = null;
        while (objects.hasNext()) {
            object = (PhotoPrintData) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                Object primaryKeyValue = ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface) object).realmGet$accountListId();
                long rowIndex = -1;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface) object).realmGet$accountListId());
                }
                if (rowIndex == -1) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface) object).realmGet$accountListId());
                } else {
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Integer realmGet$growsnapCount = ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$growsnapCount();
                if (realmGet$growsnapCount != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.growsnapCountIndex, rowIndex, realmGet$growsnapCount, false);
                }
                Integer realmGet$growsnapCountToday = ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$growsnapCountToday();
                if (realmGet$growsnapCountToday != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.growsnapCountTodayIndex, rowIndex, realmGet$growsnapCountToday, false);
                }
                Integer realmGet$usedCount = ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$usedCount();
                if (realmGet$usedCount != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.usedCountIndex, rowIndex, realmGet$usedCount, false);
                }
                String realmGet$freePrintListId = ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$freePrintListId();
                if (realmGet$freePrintListId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.freePrintListIdIndex, rowIndex, realmGet$freePrintListId, false);
                }
            }
        }
    }

    /**
     * Like insert, but an existing row with the same key is reused instead of throwing, and all
     * four non-key columns are overwritten. A null source value is written as null, so it clears
     * whatever the row held. For example, key 3 with usedCount null on an existing row 3 clears
     * that row's usedCount.
     */
    public static long insertOrUpdate(Realm realm, PhotoPrintData object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(PhotoPrintData.class);
        long tableNativePtr = table.getNativePtr();
        PhotoPrintDataColumnInfo columnInfo = (PhotoPrintDataColumnInfo) realm.getSchema().getColumnInfo(PhotoPrintData.class);
        long pkColumnIndex = columnInfo.accountListIdIndex;
        long rowIndex = -1;
        if (Integer.valueOf(((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$accountListId()) != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$accountListId());
        }
        if (rowIndex == -1) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface) object).realmGet$accountListId());
        }
        cache.put(object, rowIndex);
        Integer realmGet$growsnapCount = ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$growsnapCount();
        if (realmGet$growsnapCount != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.growsnapCountIndex, rowIndex, realmGet$growsnapCount, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.growsnapCountIndex, rowIndex, false);
        }
        Integer realmGet$growsnapCountToday = ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$growsnapCountToday();
        if (realmGet$growsnapCountToday != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.growsnapCountTodayIndex, rowIndex, realmGet$growsnapCountToday, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.growsnapCountTodayIndex, rowIndex, false);
        }
        Integer realmGet$usedCount = ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$usedCount();
        if (realmGet$usedCount != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.usedCountIndex, rowIndex, realmGet$usedCount, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.usedCountIndex, rowIndex, false);
        }
        String realmGet$freePrintListId = ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$freePrintListId();
        if (realmGet$freePrintListId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.freePrintListIdIndex, rowIndex, realmGet$freePrintListId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.freePrintListIdIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate: column lookups happen once, objects already in cache are
     * skipped, and managed objects from a Realm with the same path are only recorded with their
     * row index.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(PhotoPrintData.class);
        long tableNativePtr = table.getNativePtr();
        PhotoPrintDataColumnInfo columnInfo = (PhotoPrintDataColumnInfo) realm.getSchema().getColumnInfo(PhotoPrintData.class);
        long pkColumnIndex = columnInfo.accountListIdIndex;
        PhotoPrintData object = null;
        while (objects.hasNext()) {
            object = (PhotoPrintData) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = -1;
                if (Integer.valueOf(((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$accountListId()) != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$accountListId());
                }
                if (rowIndex == -1) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$accountListId());
                }
                cache.put(object, rowIndex);
                Integer realmGet$growsnapCount = ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$growsnapCount();
                if (realmGet$growsnapCount != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.growsnapCountIndex, rowIndex, realmGet$growsnapCount, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.growsnapCountIndex, rowIndex, false);
                }
                Integer realmGet$growsnapCountToday = ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$growsnapCountToday();
                if (realmGet$growsnapCountToday != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.growsnapCountTodayIndex, rowIndex, realmGet$growsnapCountToday, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.growsnapCountTodayIndex, rowIndex, false);
                }
                Integer realmGet$usedCount = ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$usedCount();
                if (realmGet$usedCount != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.usedCountIndex, rowIndex, realmGet$usedCount, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.usedCountIndex, rowIndex, false);
                }
                String realmGet$freePrintListId = ((jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface)object).realmGet$freePrintListId();
                if (realmGet$freePrintListId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.freePrintListIdIndex, rowIndex, realmGet$freePrintListId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.freePrintListIdIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Returns null when the depth limit is passed or the source is null; with maxDepth 0, a call
     * at depth 0 copies and a call at depth 1 returns null. The cache keeps one plain copy per
     * source. A copy made at the same or a shallower depth is reused as is. One made only at a
     * deeper depth is filled again here and its minDepth lowered to the current depth.
     */
    public static PhotoPrintData createDetachedCopy(PhotoPrintData realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        PhotoPrintData unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new PhotoPrintData();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (PhotoPrintData)cachedObject.object;
            }
            unmanagedObject = (PhotoPrintData)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface unmanagedCopy = (jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface) unmanagedObject;
        jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface realmSource = (jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface) realmObject;
        // Every field is read from the managed source, so this reads the Realm and needs the
        // source to still be valid.
        unmanagedCopy.realmSet$accountListId(realmSource.realmGet$accountListId());
        unmanagedCopy.realmSet$growsnapCount(realmSource.realmGet$growsnapCount());
        unmanagedCopy.realmSet$growsnapCountToday(realmSource.realmGet$growsnapCountToday());
        unmanagedCopy.realmSet$usedCount(realmSource.realmGet$usedCount());
        unmanagedCopy.realmSet$freePrintListId(realmSource.realmGet$freePrintListId());

        return unmanagedObject;
    }

    /**
     * Copies the four non-key fields from newObject onto the managed realmObject and returns the
     * managed one. accountListId is left alone because changing it after creation throws.
     */
    static PhotoPrintData update(Realm realm, PhotoPrintData realmObject, PhotoPrintData newObject, Map<RealmModel, RealmObjectProxy> cache) {
        jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface realmObjectTarget = (jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface) realmObject;
        jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface realmObjectSource = (jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxyInterface) newObject;
        realmObjectTarget.realmSet$growsnapCount(realmObjectSource.realmGet$growsnapCount());
        realmObjectTarget.realmSet$growsnapCountToday(realmObjectSource.realmGet$growsnapCountToday());
        realmObjectTarget.realmSet$usedCount(realmObjectSource.realmGet$usedCount());
        realmObjectTarget.realmSet$freePrintListId(realmObjectSource.realmGet$freePrintListId());
        return realmObject;
    }

    @Override
    public String toString() {
        // Checks validity first, because the getters below would otherwise fail on a deleted row
        // or a closed Realm.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Produces a form such as PhotoPrintData =
        // proxy[{accountListId:3},{growsnapCount:null},...]; a null field is printed as the text
        // null.
        StringBuilder stringBuilder = new StringBuilder("PhotoPrintData = proxy[");
        stringBuilder.append("{accountListId:");
        stringBuilder.append(realmGet$accountListId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{growsnapCount:");
        stringBuilder.append(realmGet$growsnapCount() != null ? realmGet$growsnapCount() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{growsnapCountToday:");
        stringBuilder.append(realmGet$growsnapCountToday() != null ? realmGet$growsnapCountToday() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{usedCount:");
        stringBuilder.append(realmGet$usedCount() != null ? realmGet$usedCount() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{freePrintListId:");
        stringBuilder.append(realmGet$freePrintListId() != null ? realmGet$freePrintListId() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes where the object lives rather than what it holds: realm path, table name and row
     * index, combined with the 17/31 scheme. The XOR with the shifted index folds the 64-bit row
     * index into 32 bits. Two proxies over the same row therefore hash alike, which keeps this in
     * line with equals.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another instance of this exact proxy class can be equal, so a plain PhotoPrintData
        // with the same values is never equal to a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxy aPhotoPrintData = (jp_co_welvelix_growsnap_db_model_PhotoPrintDataRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aPhotoPrintData.proxyState.getRealm$realm().getPath();
        // Paths, then table names, then row indexes must all match; field values are never
        // compared, so two rows holding identical data are still unequal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aPhotoPrintData.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getIndex() != aPhotoPrintData.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }
}
