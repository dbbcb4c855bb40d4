/*
 * Binds the ProductCalendarData model to a Realm table and moves its seven fields between Java
 * objects, JSON and table rows. A proxy instance takes its realm, row and column indexes from a
 * thread-local object context, and its realmGet$/realmSet$ accessors then read and write that row
 * directly. The static helpers build the expected schema and create rows from a JSONObject or a
 * JsonReader. They also copy unmanaged objects in (copy, copyOrUpdate, update), bulk-write them
 * (insert, insertOrUpdate) and copy managed rows out (createDetachedCopy). Every write path keys
 * rows on the integer accountListId, which can only be given when a row is created.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.android.JsonUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.welvelix.growsnap.db.model.ProductCalendarData;

import org.json.JSONException;
import org.json.JSONObject;

public class jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxy extends ProductCalendarData
    implements RealmObjectProxy, jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface {

    /**
     * Holds the column index of each of the seven persisted fields in the currently opened schema.
     * The indexes are looked up by name rather than fixed, so the accessors stay correct even when
     * the stored table orders its columns differently from this class.
     */
    static final class ProductCalendarDataColumnInfo extends ColumnInfo {
        /**
         * Column index of the primary key; copyOrUpdate, insert and insertOrUpdate also use it to
         * search for an existing row.
         */
        long accountListIdIndex;
        long orderListIdIndex;
        long accountGrowsnapIdIndex;
        long gsThumbnailIndex;
        long niOrderGsThumbIndex;
        long registerDateIndex;
        long calendarOrderLimitIndex;

        /**
         * Resolves every index against the "ProductCalendarData" object schema. super(7) sizes the
         * details for seven columns, and each addColumnDetails call pairs the Java field name with
         * the stored column name (identical here) and returns that column's index.
         */
        ProductCalendarDataColumnInfo(OsSchemaInfo schemaInfo) {
            super(7);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("ProductCalendarData");
            this.accountListIdIndex = addColumnDetails("accountListId", "accountListId", objectSchemaInfo);
            this.orderListIdIndex = addColumnDetails("orderListId", "orderListId", objectSchemaInfo);
            this.accountGrowsnapIdIndex = addColumnDetails("accountGrowsnapId", "accountGrowsnapId", objectSchemaInfo);
            this.gsThumbnailIndex = addColumnDetails("gsThumbnail", "gsThumbnail", objectSchemaInfo);
            this.niOrderGsThumbIndex = addColumnDetails("niOrderGsThumb", "niOrderGsThumb", objectSchemaInfo);
            this.registerDateIndex = addColumnDetails("registerDate", "registerDate", objectSchemaInfo);
            this.calendarOrderLimitIndex = addColumnDetails("calendarOrderLimit", "calendarOrderLimit", objectSchemaInfo);
        }

        /**
         * Copy constructor used by copy(boolean). The superclass takes over the shared details and
         * the mutable flag first, and only then does copy(src, this) fill in the seven index
         * fields, which the superclass cannot know about.
         */
        ProductCalendarDataColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Returns a fresh instance carrying the same indexes, mutable or frozen as requested.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new ProductCalendarDataColumnInfo(this, mutable);
        }

        /**
         * Copies each of the seven indexes field by field. Both arguments are cast to this class,
         * so passing the ColumnInfo of a different model fails with a ClassCastException rather
         * than copying wrong indexes.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final ProductCalendarDataColumnInfo src = (ProductCalendarDataColumnInfo) rawSrc;
            final ProductCalendarDataColumnInfo dst = (ProductCalendarDataColumnInfo) rawDst;
            dst.accountListIdIndex = src.accountListIdIndex;
            dst.orderListIdIndex = src.orderListIdIndex;
            dst.accountGrowsnapIdIndex = src.accountGrowsnapIdIndex;
            dst.gsThumbnailIndex = src.gsThumbnailIndex;
            dst.niOrderGsThumbIndex = src.niOrderGsThumbIndex;
            dst.registerDateIndex = src.registerDateIndex;
            dst.calendarOrderLimitIndex = src.calendarOrderLimitIndex;
        }
    }

    /**
     * Filled only by realm$injectObjectContext; until then no accessor can resolve a column.
     */
    private ProductCalendarDataColumnInfo columnInfo;
    /**
     * Links this proxy to its realm, its row, the accept-default-value flag and the excluded
     * fields, and tracks whether construction has finished. Every accessor goes through it.
     */
    private ProxyState<ProductCalendarData> proxyState;
    /**
     * Built once, when the class loads, and then shared by every caller of
     * getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Ends the construction phase. Setters called before this point take the under-construction
     * branch, which writes defaults through the Table or ignores them. Setters called afterwards
     * write through the row after a validity check.
     */
    jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Pulls the realm, row, column info and flags from the thread-local context that callers fill
     * with objectContext.set just before creating a proxy (see createOrUpdateUsingJsonObject and
     * copyOrUpdate). The early return keeps a second call from replacing state that is already
     * set, so the object stays bound to its first row.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (ProductCalendarDataColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<ProductCalendarData>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Checks first that the realm is still valid, then reads the stored long and narrows it to
     * int. The column is required, so there is no null check.
     */
    @SuppressWarnings("cast")
    public int realmGet$accountListId() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.accountListIdIndex);
    }

    /**
     * The primary key can only be chosen when the row is created. During construction the value is
     * ignored, because the row already carries its key. After construction any call, even one with
     * the current value, throws once the realm has passed its validity check.
     */
    public void realmSet$accountListId(int value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Primary Key
        throw new RealmException("Primary key field 'accountListId' cannot be changed after object was created.");
    }

    /**
     * The column is nullable: a null cell yields null instead of a number, and any other value is
     * narrowed from long to int.
     */
    @SuppressWarnings("cast")
    public Integer realmGet$orderListId() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.orderListIdIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.orderListIdIndex);
    }

    /**
     * Writes in one of two ways. During construction it writes only if the context accepts default
     * values, and it goes through the Table with the final flag set to true, which marks the write
     * as a default. After construction it checks validity and writes through the row, storing null
     * when the argument is null.
     */
    public void realmSet$orderListId(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.orderListIdIndex, row.getIndex(), true);
            } else {
                row.getTable().setLong(columnInfo.orderListIdIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.orderListIdIndex);
        } else {
            proxyState.getRow$realm().setLong(columnInfo.orderListIdIndex, value);
        }
    }

    /**
     * Nullable integer getter: a null cell returns null, and otherwise the stored long is narrowed
     * to int.
     */
    @SuppressWarnings("cast")
    public Integer realmGet$accountGrowsnapId() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.accountGrowsnapIdIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.accountGrowsnapIdIndex);
    }

    /**
     * Follows the same two-branch pattern as realmSet$orderListId. Default values are written only
     * when the context accepts them, and a null argument stores a null cell instead of a number.
     */
    public void realmSet$accountGrowsnapId(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.accountGrowsnapIdIndex, row.getIndex(), true);
            } else {
                row.getTable().setLong(columnInfo.accountGrowsnapIdIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.accountGrowsnapIdIndex);
        } else {
            proxyState.getRow$realm().setLong(columnInfo.accountGrowsnapIdIndex, value);
        }
    }

    /**
     * Reads the string without a null check because the schema declares gsThumbnail as required.
     */
    @SuppressWarnings("cast")
    public String realmGet$gsThumbnail() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.gsThumbnailIndex);
    }

    /**
     * Rejects null on both branches, matching the required column. On the construction branch the
     * check runs only when default values are accepted, so a null default is silently dropped when
     * they are not.
     */
    public void realmSet$gsThumbnail(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'gsThumbnail' to null.");
            }
            row.getTable().setString(columnInfo.gsThumbnailIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'gsThumbnail' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.gsThumbnailIndex, value);
    }

    /**
     * Nullable string getter; the row's value is returned as is, null included.
     */
    @SuppressWarnings("cast")
    public String realmGet$niOrderGsThumb() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.niOrderGsThumbIndex);
    }

    /**
     * Two-branch setter as for orderListId. Since the column is nullable, null is stored rather
     * than rejected.
     */
    public void realmSet$niOrderGsThumb(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.niOrderGsThumbIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.niOrderGsThumbIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.niOrderGsThumbIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.niOrderGsThumbIndex, value);
        }
    }

    /**
     * A null cell gives null; otherwise the row's stored date is returned as a Date.
     */
    @SuppressWarnings("cast")
    public java.util.Date realmGet$registerDate() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.registerDateIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.registerDateIndex);
    }

    /**
     * Two-branch setter for a nullable date. Non-null values go through setDate on either the
     * Table (construction) or the Row (afterwards).
     */
    public void realmSet$registerDate(java.util.Date value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.registerDateIndex, row.getIndex(), true);
            } else {
                row.getTable().setDate(columnInfo.registerDateIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.registerDateIndex);
        } else {
            proxyState.getRow$realm().setDate(columnInfo.registerDateIndex, value);
        }
    }

    /**
     * Nullable date getter with the same null check as registerDate.
     */
    @SuppressWarnings("cast")
    public java.util.Date realmGet$calendarOrderLimit() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.calendarOrderLimitIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.calendarOrderLimitIndex);
    }

    /**
     * Same two-branch logic as realmSet$registerDate, applied to the calendarOrderLimit column.
     */
    public void realmSet$calendarOrderLimit(java.util.Date value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.calendarOrderLimitIndex, row.getIndex(), true);
            } else {
                row.getTable().setDate(columnInfo.calendarOrderLimitIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.calendarOrderLimitIndex);
        } else {
            proxyState.getRow$realm().setDate(columnInfo.calendarOrderLimitIndex, value);
        }
    }

    /**
     * Describes the table as this class expects it: seven persisted properties and no computed
     * ones. The property names and types must match the names that ProductCalendarDataColumnInfo
     * looks up.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("ProductCalendarData", 7, 0);
        // arguments: isPrimaryKey, isIndexed, isRequired
        builder.addPersistedProperty("accountListId", RealmFieldType.INTEGER, true, true, true);
        // Optional integer, neither key nor indexed, so the column can hold null.
        builder.addPersistedProperty("orderListId", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("accountGrowsnapId", RealmFieldType.INTEGER, false, false, false);
        // gsThumbnail is the only required column besides the key, which is why its setter rejects
        // null.
        builder.addPersistedProperty("gsThumbnail", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("niOrderGsThumb", RealmFieldType.STRING, false, false, false);
        // The two DATE columns are optional; every write path turns a Java Date into or out of
        // this column type.
        builder.addPersistedProperty("registerDate", RealmFieldType.DATE, false, false, false);
        builder.addPersistedProperty("calendarOrderLimit", RealmFieldType.DATE, false, false, false);
        return builder.build();
    }

    /**
     * Returns the schema description built once at class load.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Resolves column indexes against the given schema. It must be called with a schema that
     * contains ProductCalendarData, or the index lookups have nothing to find.
     */
    public static ProductCalendarDataColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ProductCalendarDataColumnInfo(schemaInfo);
    }

    /**
     * The name under which this model's table is found, matching INTERNAL_CLASS_NAME.
     */
    public static String getSimpleClassName() {
        return "ProductCalendarData";
    }

    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "ProductCalendarData";
    }

    /**
     * Builds or updates a managed object from a parsed JSONObject. With update true, an existing
     * row whose key equals accountListId is wrapped in a proxy. Otherwise a new row is created
     * with that key. Then every field present in the JSON is written, and absent fields are left
     * as they are. A JSON object without accountListId always fails with IllegalArgumentException.
     */
    @SuppressWarnings("cast")
    public static jp.co.welvelix.growsnap.db.model.ProductCalendarData createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields = Collections.<String> emptyList();
        jp.co.welvelix.growsnap.db.model.ProductCalendarData obj = null;
        if (update) {
            Table table = realm.getTable(jp.co.welvelix.growsnap.db.model.ProductCalendarData.class);
            ProductCalendarDataColumnInfo columnInfo = (ProductCalendarDataColumnInfo) realm.getSchema().getColumnInfo(jp.co.welvelix.growsnap.db.model.ProductCalendarData.class);
            long pkColumnIndex = columnInfo.accountListIdIndex;
            long rowIndex = Table.NO_MATCH;
            // JSONObject.isNull is also true when the key is missing, so a missing or null key
            // skips the search and falls through to the create path below.
            if (!json.isNull("accountListId")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("accountListId"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // The context has to be filled before the proxy is constructed, because the
                    // constructor path reads it through realm$injectObjectContext. The finally
                    // clear keeps the values from leaking into the next object created on this
                    // thread.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(jp.co.welvelix.growsnap.db.model.ProductCalendarData.class), false, Collections.<String> emptyList());
                    obj = new io.realm.jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Reached when update is false or no row had the key. createObjectInternal receives the
        // key (or null) and true for accepting default values.
        if (obj == null) {
            if (json.has("accountListId")) {
                if (json.isNull("accountListId")) {
                    obj = (io.realm.jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxy) realm.createObjectInternal(jp.co.welvelix.growsnap.db.model.ProductCalendarData.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxy) realm.createObjectInternal(jp.co.welvelix.growsnap.db.model.ProductCalendarData.class, json.getInt("accountListId"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'accountListId'.");
            }
        }
        // Each field is handled only if its key is present, so an update through JSON can change
        // some columns and leave the others alone. A JSON null for gsThumbnail throws from its
        // setter.
        final jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface objProxy = (jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) obj;
        if (json.has("orderListId")) {
            if (json.isNull("orderListId")) {
                objProxy.realmSet$orderListId(null);
            } else {
                objProxy.realmSet$orderListId((int) json.getInt("orderListId"));
            }
        }
        if (json.has("accountGrowsnapId")) {
            if (json.isNull("accountGrowsnapId")) {
                objProxy.realmSet$accountGrowsnapId(null);
            } else {
                objProxy.realmSet$accountGrowsnapId((int) json.getInt("accountGrowsnapId"));
            }
        }
        if (json.has("gsThumbnail")) {
            if (json.isNull("gsThumbnail")) {
                objProxy.realmSet$gsThumbnail(null);
            } else {
                objProxy.realmSet$gsThumbnail((String) json.getString("gsThumbnail"));
            }
        }
        if (json.has("niOrderGsThumb")) {
            if (json.isNull("niOrderGsThumb")) {
                objProxy.realmSet$niOrderGsThumb(null);
            } else {
                objProxy.realmSet$niOrderGsThumb((String) json.getString("niOrderGsThumb"));
            }
        }
        // A date may arrive as text, parsed by JsonUtils.stringToDate, or as a number read as
        // milliseconds since the epoch; for example 86400000 gives one day after 1970-01-01 UTC.
        if (json.has("registerDate")) {
            if (json.isNull("registerDate")) {
                objProxy.realmSet$registerDate(null);
            } else {
                Object timestamp = json.get("registerDate");
                if (timestamp instanceof String) {
                    objProxy.realmSet$registerDate(JsonUtils.stringToDate((String) timestamp));
                } else {
                    objProxy.realmSet$registerDate(new Date(json.getLong("registerDate")));
                }
            }
        }
        // Handled like registerDate: text goes through JsonUtils.stringToDate, and any other value
        // is read as a long count of milliseconds.
        if (json.has("calendarOrderLimit")) {
            if (json.isNull("calendarOrderLimit")) {
                objProxy.realmSet$calendarOrderLimit(null);
            } else {
                Object timestamp = json.get("calendarOrderLimit");
                if (timestamp instanceof String) {
                    objProxy.realmSet$calendarOrderLimit(JsonUtils.stringToDate((String) timestamp));
                } else {
                    objProxy.realmSet$calendarOrderLimit(new Date(json.getLong("calendarOrderLimit")));
                }
            }
        }
        return obj;
    }

    /**
     * Streams one JSON object into a plain, unmanaged ProductCalendarData and then hands it to
     * realm.copyToRealm. Nothing touches the database until the whole object has been read. A
     * missing or null accountListId throws before copyToRealm runs.
     */
    @SuppressWarnings("cast")
    public static jp.co.welvelix.growsnap.db.model.ProductCalendarData createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        jp.co.welvelix.growsnap.db.model.ProductCalendarData obj = new jp.co.welvelix.growsnap.db.model.ProductCalendarData();
        final jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface objProxy = (jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) obj;
        boolean jsonHasPrimaryKey = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("accountListId")) {
                // The null token is consumed before throwing, so the reader is not left sitting on
                // the value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'accountListId' to null.");
                } else {
                    objProxy.realmSet$accountListId((int) reader.nextInt());
                }
                // Recorded so that the check after endObject can reject input that never supplied
                // the key.
                jsonHasPrimaryKey = true;
            } else if (name.equals("orderListId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$orderListId((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$orderListId(null);
                }
            } else if (name.equals("accountGrowsnapId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$accountGrowsnapId((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$accountGrowsnapId(null);
                }
            } else if (name.equals("gsThumbnail")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$gsThumbnail((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$gsThumbnail(null);
                }
            } else if (name.equals("niOrderGsThumb")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$niOrderGsThumb((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$niOrderGsThumb(null);
                }
            } else if (name.equals("registerDate")) {
                // Three shapes are accepted for a date: JSON null, a number, or a string.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$registerDate(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        objProxy.realmSet$registerDate(new Date(timestamp));
                    }
                } else {
                    // Any other token is read as a string and parsed by JsonUtils.stringToDate.
                    objProxy.realmSet$registerDate((java.util.Date) JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("calendarOrderLimit")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$calendarOrderLimit(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        objProxy.realmSet$calendarOrderLimit(new Date(timestamp));
                    }
                } else {
                    objProxy.realmSet$calendarOrderLimit((java.util.Date) JsonUtils.stringToDate(reader.nextString()));
                }
            } else {
                // Unknown names have their values skipped, so extra JSON fields are ignored rather
                // than rejected.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked only after the whole object has been consumed, so the key may appear anywhere
        // among the fields.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'accountListId'.");
        }
        // The object is still unmanaged at this point; copyToRealm writes it and returns the
        // managed version.
        return realm.copyToRealm(obj);
    }

    /**
     * Brings an object into this realm. A managed object from another thread is rejected. One
     * already in a realm with the same path is returned as it is. One already handled in this call
     * is taken from the cache. With update true and a row holding the same accountListId, that row
     * is wrapped and overwritten by update. Every other case goes to copy, which creates a new
     * row.
     */
    public static jp.co.welvelix.growsnap.db.model.ProductCalendarData copyOrUpdate(Realm realm, jp.co.welvelix.growsnap.db.model.ProductCalendarData object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm();
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            // Same thread and same file means the object is already managed here, so nothing is
            // copied.
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to their managed counterparts, so an object reached twice
        // while one graph is being copied yields a single row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (jp.co.welvelix.growsnap.db.model.ProductCalendarData) cachedRealmObject;
        }

        jp.co.welvelix.growsnap.db.model.ProductCalendarData realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(jp.co.welvelix.growsnap.db.model.ProductCalendarData.class);
            long pkColumnIndex = ((ProductCalendarDataColumnInfo) realm.getSchema().getColumnInfo(jp.co.welvelix.growsnap.db.model.ProductCalendarData.class)).accountListIdIndex;
            long rowIndex = table.findFirstLong(pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) object).realmGet$accountListId());
            // No existing row with this key, so the call falls back to creating a new row even
            // though update was requested.
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(jp.co.welvelix.growsnap.db.model.ProductCalendarData.class), false, Collections.<String> emptyList());
                    realmObject = new io.realm.jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxy();
                    // Cached before update runs, so later lookups of the same source object find
                    // this proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // canUpdate is true only when update was requested and a matching row exists.
        return (canUpdate) ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
    }

    /**
     * Creates a new row keyed by the source's accountListId, registers it in the cache, and copies
     * the six other fields through the managed setters. An existing row with the same key is not
     * checked for here; copyOrUpdate does that lookup when update is requested.
     */
    public static jp.co.welvelix.growsnap.db.model.ProductCalendarData copy(Realm realm, jp.co.welvelix.growsnap.db.model.ProductCalendarData newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (jp.co.welvelix.growsnap.db.model.ProductCalendarData) cachedRealmObject;
        }

        jp.co.welvelix.growsnap.db.model.ProductCalendarData realmObject = realm.createObjectInternal(jp.co.welvelix.growsnap.db.model.ProductCalendarData.class, ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) newObject).realmGet$accountListId(), false, Collections.emptyList());
        // Cached before the fields are copied, matching the order used in copyOrUpdate.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface realmObjectCopy = (jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) realmObject;
        jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface realmObjectSource = (jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) newObject;
        // The key is not copied here: it was fixed by createObjectInternal, and its setter would
        // throw.
        realmObjectCopy.realmSet$orderListId(realmObjectSource.realmGet$orderListId());
        realmObjectCopy.realmSet$accountGrowsnapId(realmObjectSource.realmGet$accountGrowsnapId());
        realmObjectCopy.realmSet$gsThumbnail(realmObjectSource.realmGet$gsThumbnail());
        realmObjectCopy.realmSet$niOrderGsThumb(realmObjectSource.realmGet$niOrderGsThumb());
        realmObjectCopy.realmSet$registerDate(realmObjectSource.realmGet$registerDate());
        realmObjectCopy.realmSet$calendarOrderLimit(realmObjectSource.realmGet$calendarOrderLimit());
        return realmObject;
    }

    /**
     * Writes one object straight to the table through native calls, without building a managed
     * proxy, and returns the row index. An object already managed by a realm at the same path only
     * returns its own row index. An existing row with the same key makes the call throw instead of
     * overwriting it.
     */
    public static long insert(Realm realm, jp.co.welvelix.growsnap.db.model.ProductCalendarData object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(jp.co.welvelix.growsnap.db.model.ProductCalendarData.class);
        // The native pointer is fetched once and reused for every field write below.
        long tableNativePtr = table.getNativePtr();
        ProductCalendarDataColumnInfo columnInfo = (ProductCalendarDataColumnInfo) realm.getSchema().getColumnInfo(jp.co.welvelix.growsnap.db.model.ProductCalendarData.class);
        long pkColumnIndex = columnInfo.accountListIdIndex;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) object).realmGet$accountListId();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) object).realmGet$accountListId());
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) object).realmGet$accountListId());
        } else {
            // An existing row with this key is an error for plain insert; insertOrUpdate
            // overwrites the row instead.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The row index is recorded before the fields are written, keyed by the source object.
        cache.put(object, rowIndex);
        // Only non-null values are written, so a null field leaves the new row's cell at its
        // initial value. The final false passes false as the default flag.
        Integer realmGet$orderListId = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$orderListId();
        if (realmGet$orderListId != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.orderListIdIndex, rowIndex, realmGet$orderListId.longValue(), false);
        }
        Integer realmGet$accountGrowsnapId = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$accountGrowsnapId();
        if (realmGet$accountGrowsnapId != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.accountGrowsnapIdIndex, rowIndex, realmGet$accountGrowsnapId.longValue(), false);
        }
        String realmGet$gsThumbnail = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$gsThumbnail();
        if (realmGet$gsThumbnail != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.gsThumbnailIndex, rowIndex, realmGet$gsThumbnail, false);
        }
        String realmGet$niOrderGsThumb = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$niOrderGsThumb();
        if (realmGet$niOrderGsThumb != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.niOrderGsThumbIndex, rowIndex, realmGet$niOrderGsThumb, false);
        }
        java.util.Date realmGet$registerDate = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$registerDate();
        if (realmGet$registerDate != null) {
            // Dates are stored through getTime(), i.e. as milliseconds since the epoch.
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.registerDateIndex, rowIndex, realmGet$registerDate.getTime(), false);
        }
        java.util.Date realmGet$calendarOrderLimit = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$calendarOrderLimit();
        if (realmGet$calendarOrderLimit != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.calendarOrderLimitIndex, rowIndex, realmGet$calendarOrderLimit.getTime(), false);
        }
        return rowIndex;
    }

    /**
     * Bulk form of insert. The table, native pointer and column info are fetched once for the
     * whole iterator. Objects already in the cache are skipped, so an object that occurs twice is
     * written once. Objects already managed at this path are only recorded with their existing row
     * index.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(jp.co.welvelix.growsnap.db.model.ProductCalendarData.class);
        long tableNativePtr = table.getNativePtr();
        ProductCalendarDataColumnInfo columnInfo = (ProductCalendarDataColumnInfo) realm.getSchema().getColumnInfo(jp.co.welvelix.growsnap.db.model.ProductCalendarData.class);
        long pkColumnIndex = columnInfo.accountListIdIndex;
        jp.co.welvelix.growsnap.db.model.ProductCalendarData object = null;
        while (objects.hasNext()) {
            object = (jp.co.welvelix.growsnap.db.model.ProductCalendarData) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) object).realmGet$accountListId();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) object).realmGet$accountListId());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) object).realmGet$accountListId());
                } else {
                    // A repeated key, whether it comes from an earlier object in this batch or
                    // from a row already in the table, throws and stops the loop. Rows written
                    // before that point stay in place.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                // The six non-key fields are written exactly as in the single-object insert,
                // skipping nulls.
                Integer realmGet$orderListId = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$orderListId();
                if (realmGet$orderListId != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.orderListIdIndex, rowIndex, realmGet$orderListId.longValue(), false);
                }
                Integer realmGet$accountGrowsnapId = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$accountGrowsnapId();
                if (realmGet$accountGrowsnapId != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.accountGrowsnapIdIndex, rowIndex, realmGet$accountGrowsnapId.longValue(), false);
                }
                String realmGet$gsThumbnail = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$gsThumbnail();
                if (realmGet$gsThumbnail != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.gsThumbnailIndex, rowIndex, realmGet$gsThumbnail, false);
                }
                String realmGet$niOrderGsThumb = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$niOrderGsThumb();
                if (realmGet$niOrderGsThumb != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.niOrderGsThumbIndex, rowIndex, realmGet$niOrderGsThumb, false);
                }
                java.util.Date realmGet$registerDate = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$registerDate();
                if (realmGet$registerDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.registerDateIndex, rowIndex, realmGet$registerDate.getTime(), false);
                }
                java.util.Date realmGet$calendarOrderLimit = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$calendarOrderLimit();
                if (realmGet$calendarOrderLimit != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.calendarOrderLimitIndex, rowIndex, realmGet$calendarOrderLimit.getTime(), false);
                }
            }
        }
    }

    /**
     * Like insert, except that an existing row with the same key is reused and overwritten instead
     * of causing an error. Because the row may already hold data, a null field is written as an
     * explicit null, so old values do not survive the update.
     */
    public static long insertOrUpdate(Realm realm, jp.co.welvelix.growsnap.db.model.ProductCalendarData object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(jp.co.welvelix.growsnap.db.model.ProductCalendarData.class);
        long tableNativePtr = table.getNativePtr();
        ProductCalendarDataColumnInfo columnInfo = (ProductCalendarDataColumnInfo) realm.getSchema().getColumnInfo(jp.co.welvelix.growsnap.db.model.ProductCalendarData.class);
        long pkColumnIndex = columnInfo.accountListIdIndex;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) object).realmGet$accountListId();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) object).realmGet$accountListId());
        }
        // A new row is created only when no row has this key; otherwise rowIndex already points at
        // the row to overwrite.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) object).realmGet$accountListId());
        }
        cache.put(object, rowIndex);
        Integer realmGet$orderListId = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$orderListId();
        if (realmGet$orderListId != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.orderListIdIndex, rowIndex, realmGet$orderListId.longValue(), false);
        } else {
            // Writing null explicitly clears any value the reused row had before.
            Table.nativeSetNull(tableNativePtr, columnInfo.orderListIdIndex, rowIndex, false);
        }
        Integer realmGet$accountGrowsnapId = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$accountGrowsnapId();
        if (realmGet$accountGrowsnapId != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.accountGrowsnapIdIndex, rowIndex, realmGet$accountGrowsnapId.longValue(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.accountGrowsnapIdIndex, rowIndex, false);
        }
        String realmGet$gsThumbnail = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$gsThumbnail();
        if (realmGet$gsThumbnail != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.gsThumbnailIndex, rowIndex, realmGet$gsThumbnail, false);
        } else {
            // gsThumbnail is written as null here too when the source holds null. The schema marks
            // this column as required.
            Table.nativeSetNull(tableNativePtr, columnInfo.gsThumbnailIndex, rowIndex, false);
        }
        String realmGet$niOrderGsThumb = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$niOrderGsThumb();
        if (realmGet$niOrderGsThumb != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.niOrderGsThumbIndex, rowIndex, realmGet$niOrderGsThumb, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.niOrderGsThumbIndex, rowIndex, false);
        }
        java.util.Date realmGet$registerDate = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$registerDate();
        if (realmGet$registerDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.registerDateIndex, rowIndex, realmGet$registerDate.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.registerDateIndex, rowIndex, false);
        }
        java.util.Date realmGet$calendarOrderLimit = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$calendarOrderLimit();
        if (realmGet$calendarOrderLimit != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.calendarOrderLimitIndex, rowIndex, realmGet$calendarOrderLimit.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.calendarOrderLimitIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate, with the lookups done once and cached objects skipped. Each
     * object's row is found or created by key and then fully overwritten, nulls included. When the
     * same key appears in two distinct objects, the later object's values win.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(jp.co.welvelix.growsnap.db.model.ProductCalendarData.class);
        long tableNativePtr = table.getNativePtr();
        ProductCalendarDataColumnInfo columnInfo = (ProductCalendarDataColumnInfo) realm.getSchema().getColumnInfo(jp.co.welvelix.growsnap.db.model.ProductCalendarData.class);
        long pkColumnIndex = columnInfo.accountListIdIndex;
        jp.co.welvelix.growsnap.db.model.ProductCalendarData object = null;
        while (objects.hasNext()) {
            object = (jp.co.welvelix.growsnap.db.model.ProductCalendarData) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) object).realmGet$accountListId();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) object).realmGet$accountListId());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) object).realmGet$accountListId());
                }
                // The cache is keyed by object identity through the map, not by the primary key,
                // so two different objects with one key both end up mapped to the same row.
                cache.put(object, rowIndex);
                Integer realmGet$orderListId = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$orderListId();
                if (realmGet$orderListId != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.orderListIdIndex, rowIndex, realmGet$orderListId.longValue(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.orderListIdIndex, rowIndex, false);
                }
                Integer realmGet$accountGrowsnapId = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$accountGrowsnapId();
                if (realmGet$accountGrowsnapId != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.accountGrowsnapIdIndex, rowIndex, realmGet$accountGrowsnapId.longValue(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.accountGrowsnapIdIndex, rowIndex, false);
                }
                String realmGet$gsThumbnail = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$gsThumbnail();
                if (realmGet$gsThumbnail != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.gsThumbnailIndex, rowIndex, realmGet$gsThumbnail, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.gsThumbnailIndex, rowIndex, false);
                }
                String realmGet$niOrderGsThumb = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$niOrderGsThumb();
                if (realmGet$niOrderGsThumb != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.niOrderGsThumbIndex, rowIndex, realmGet$niOrderGsThumb, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.niOrderGsThumbIndex, rowIndex, false);
                }
                java.util.Date realmGet$registerDate = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$registerDate();
                if (realmGet$registerDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.registerDateIndex, rowIndex, realmGet$registerDate.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.registerDateIndex, rowIndex, false);
                }
                java.util.Date realmGet$calendarOrderLimit = ((jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface)object).realmGet$calendarOrderLimit();
                if (realmGet$calendarOrderLimit != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.calendarOrderLimitIndex, rowIndex, realmGet$calendarOrderLimit.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.calendarOrderLimitIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Copies a managed row into a new unmanaged ProductCalendarData. When currentDepth is above
     * maxDepth, or the object is null, it returns null. The cache stores each copy with the
     * smallest depth at which it was reached.
     */
    public static jp.co.welvelix.growsnap.db.model.ProductCalendarData createDetachedCopy(jp.co.welvelix.growsnap.db.model.ProductCalendarData realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        jp.co.welvelix.growsnap.db.model.ProductCalendarData unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new jp.co.welvelix.growsnap.db.model.ProductCalendarData();
            // Reference the unmanagedObject in cache before populating it to ensure that
            // circular references can be handled.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Reached again at the same or a greater depth: the existing copy is returned as
                // is.
                return (jp.co.welvelix.growsnap.db.model.ProductCalendarData)cachedObject.object;
            }
            // Reached at a smaller depth than before: the cached copy is filled in again and its
            // recorded depth lowered. For example, a copy first made at depth 3 and met again at
            // depth 1 is refilled and stored with minDepth 1.
            unmanagedObject = (jp.co.welvelix.growsnap.db.model.ProductCalendarData)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface unmanagedCopy = (jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) unmanagedObject;
        jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface realmSource = (jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) realmObject;
        // The key can be set here because the target is unmanaged, so the proxy setter's rule
        // against changing the key does not apply.
        unmanagedCopy.realmSet$accountListId(realmSource.realmGet$accountListId());
        unmanagedCopy.realmSet$orderListId(realmSource.realmGet$orderListId());
        unmanagedCopy.realmSet$accountGrowsnapId(realmSource.realmGet$accountGrowsnapId());
        unmanagedCopy.realmSet$gsThumbnail(realmSource.realmGet$gsThumbnail());
        unmanagedCopy.realmSet$niOrderGsThumb(realmSource.realmGet$niOrderGsThumb());
        unmanagedCopy.realmSet$registerDate(realmSource.realmGet$registerDate());
        unmanagedCopy.realmSet$calendarOrderLimit(realmSource.realmGet$calendarOrderLimit());

        return unmanagedObject;
    }

    /**
     * Overwrites the six non-key fields of an existing managed row with the source's values. The
     * key is left alone because both rows already share it and its setter would throw. The cache
     * argument is not consulted.
     */
    static jp.co.welvelix.growsnap.db.model.ProductCalendarData update(Realm realm, jp.co.welvelix.growsnap.db.model.ProductCalendarData realmObject, jp.co.welvelix.growsnap.db.model.ProductCalendarData newObject, Map<RealmModel, RealmObjectProxy> cache) {
        jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface realmObjectTarget = (jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) realmObject;
        jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface realmObjectSource = (jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxyInterface) newObject;
        realmObjectTarget.realmSet$orderListId(realmObjectSource.realmGet$orderListId());
        realmObjectTarget.realmSet$accountGrowsnapId(realmObjectSource.realmGet$accountGrowsnapId());
        realmObjectTarget.realmSet$gsThumbnail(realmObjectSource.realmGet$gsThumbnail());
        realmObjectTarget.realmSet$niOrderGsThumb(realmObjectSource.realmGet$niOrderGsThumb());
        realmObjectTarget.realmSet$registerDate(realmObjectSource.realmGet$registerDate());
        realmObjectTarget.realmSet$calendarOrderLimit(realmObjectSource.realmGet$calendarOrderLimit());
        return realmObject;
    }

    /**
     * Builds a readable dump of all seven fields, or "Invalid object" once the row is no longer
     * valid. Nullable fields print the word null, while gsThumbnail and accountListId are appended
     * directly.
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ProductCalendarData = proxy[");
        stringBuilder.append("{accountListId:");
        stringBuilder.append(realmGet$accountListId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{orderListId:");
        stringBuilder.append(realmGet$orderListId() != null ? realmGet$orderListId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{accountGrowsnapId:");
        stringBuilder.append(realmGet$accountGrowsnapId() != null ? realmGet$accountGrowsnapId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{gsThumbnail:");
        stringBuilder.append(realmGet$gsThumbnail());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{niOrderGsThumb:");
        stringBuilder.append(realmGet$niOrderGsThumb() != null ? realmGet$niOrderGsThumb() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{registerDate:");
        stringBuilder.append(realmGet$registerDate() != null ? realmGet$registerDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{calendarOrderLimit:");
        stringBuilder.append(realmGet$calendarOrderLimit() != null ? realmGet$calendarOrderLimit() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the realm path, the table name and the row index, so two proxies for the same row
     * hash alike. The XOR with the shifted value folds the high 32 bits of the index into the int:
     * for row index 5 that term is just 5.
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

    /**
     * Two proxies are equal only if they share the realm path, the table name and the row index.
     * Field values are not compared, so two rows with identical data are still unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass must match exactly, so an unmanaged ProductCalendarData never equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxy aProductCalendarData = (jp_co_welvelix_growsnap_db_model_ProductCalendarDataRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aProductCalendarData.proxyState.getRealm$realm().getPath();
        // Null paths count as equal only when both are null.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aProductCalendarData.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is checked last, after the path and table have matched.
        if (proxyState.getRow$realm().getIndex() != aProductCalendarData.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }
}
