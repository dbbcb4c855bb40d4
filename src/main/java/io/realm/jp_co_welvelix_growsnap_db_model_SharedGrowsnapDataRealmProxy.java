/*
 * Maps a model class for shared entries onto one Realm table row: each realmGet$ and realmSet$
 * accessor reads or writes one of 30 columns through proxyState's Row. The column positions come
 * from the nested ColumnInfo subclass, which looks them up by name in the live schema. The static
 * methods move data into and out of that table: from a JSONObject or a streaming JsonReader, by
 * copying or updating an unmanaged instance, by bulk native inserts that build no proxies, and by
 * detaching a managed row into a plain object. A proxy can only be built while the thread-local
 * BaseRealm object context holds a realm, row and column info, which realm$injectObjectContext
 * copies into proxyState. Rows are keyed by a required integer primary key that cannot be changed
 * once the row exists.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Property;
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

import jp.co.welvelix.growsnap.db.model.SharedGrowsnapData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class extends the model so it can be passed wherever the model type is expected, and it
 * implements the accessor interface. Static helpers cast both plain and managed instances to that
 * interface, so one code path reads or writes either kind of object.
 */
@SuppressWarnings("all")
public class jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxy extends SharedGrowsnapData
        implements RealmObjectProxy, jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface {

    /**
     * Holds the native column index of every persisted field. Accessors use these numbers instead
     * of fixed positions, so a different file layout changes only the values stored here and not
     * the accessor code.
     */
    static final class SharedGrowsnapDataColumnInfo extends ColumnInfo {
        /**
         * Holds one index per persisted property, 30 in all, matching the count passed to super
         * and to the schema builder. Each holds the value addColumnDetails returned for the column
         * of the same name.
         */
        long accountGrowsnapIdIndex;
        long accountListIdIndex;
        long connectAccountNameIndex;
        long connectAccountS3DirIndex;
        long registerDateIndex;
        long updateDateIndex;
        long niShareDateIndex;
        long designCategoriesIdIndex;
        long typeIndex;
        long titleIndex;
        long eventDateIndex;
        long endDateIndex;
        long gsThumbnailIndex;
        long movieIndex;
        long movieThumbnailIndex;
        long audioIndex;
        long messageIndex;
        long weatherIndex;
        long placeIndex;
        long maskChangeFlgIndex;
        long gsThumbnailFileIndex;
        long movieFileIndex;
        long movieThumbnail_fileIndex;
        long audioFileIndex;
        long nameIndex;
        long ageIndex;
        long ageMonthIndex;
        long reactionIndex;
        long tagSearchIndex;
        long saveFlgIndex;

        /**
         * Resolves every index from the schema of an open Realm. The object schema is fetched by
         * its table name string, which must match the name used in createExpectedObjectSchemaInfo,
         * getSimpleClassName and ClassNameHelper.
         */
        SharedGrowsnapDataColumnInfo(OsSchemaInfo schemaInfo) {
            // Sizes the base map for 30 column entries, one per addColumnDetails call below.
            // Change this number together with the field list when a property is added or removed.
            super(30);
            // Every lookup below reads from this one object schema, so all 30 indexes describe the
            // same table.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("SharedGrowsnapData");
            // Both name arguments are the same string because, for every property in this class,
            // the Java field name and the stored column name are identical.
            this.accountGrowsnapIdIndex = addColumnDetails("accountGrowsnapId", "accountGrowsnapId", objectSchemaInfo);
            this.accountListIdIndex = addColumnDetails("accountListId", "accountListId", objectSchemaInfo);
            this.connectAccountNameIndex = addColumnDetails("connectAccountName", "connectAccountName", objectSchemaInfo);
            this.connectAccountS3DirIndex = addColumnDetails("connectAccountS3Dir", "connectAccountS3Dir", objectSchemaInfo);
            this.registerDateIndex = addColumnDetails("registerDate", "registerDate", objectSchemaInfo);
            this.updateDateIndex = addColumnDetails("updateDate", "updateDate", objectSchemaInfo);
            this.niShareDateIndex = addColumnDetails("niShareDate", "niShareDate", objectSchemaInfo);
            this.designCategoriesIdIndex = addColumnDetails("designCategoriesId", "designCategoriesId", objectSchemaInfo);
            this.typeIndex = addColumnDetails("type", "type", objectSchemaInfo);
            this.titleIndex = addColumnDetails("title", "title", objectSchemaInfo);
            this.eventDateIndex = addColumnDetails("eventDate", "eventDate", objectSchemaInfo);
            this.endDateIndex = addColumnDetails("endDate", "endDate", objectSchemaInfo);
            this.gsThumbnailIndex = addColumnDetails("gsThumbnail", "gsThumbnail", objectSchemaInfo);
            this.movieIndex = addColumnDetails("movie", "movie", objectSchemaInfo);
            this.movieThumbnailIndex = addColumnDetails("movieThumbnail", "movieThumbnail", objectSchemaInfo);
            this.audioIndex = addColumnDetails("audio", "audio", objectSchemaInfo);
            this.messageIndex = addColumnDetails("message", "message", objectSchemaInfo);
            this.weatherIndex = addColumnDetails("weather", "weather", objectSchemaInfo);
            this.placeIndex = addColumnDetails("place", "place", objectSchemaInfo);
            this.maskChangeFlgIndex = addColumnDetails("maskChangeFlg", "maskChangeFlg", objectSchemaInfo);
            this.gsThumbnailFileIndex = addColumnDetails("gsThumbnailFile", "gsThumbnailFile", objectSchemaInfo);
            this.movieFileIndex = addColumnDetails("movieFile", "movieFile", objectSchemaInfo);
            this.movieThumbnail_fileIndex = addColumnDetails("movieThumbnail_file", "movieThumbnail_file", objectSchemaInfo);
            this.audioFileIndex = addColumnDetails("audioFile", "audioFile", objectSchemaInfo);
            this.nameIndex = addColumnDetails("name", "name", objectSchemaInfo);
            this.ageIndex = addColumnDetails("age", "age", objectSchemaInfo);
            this.ageMonthIndex = addColumnDetails("ageMonth", "ageMonth", objectSchemaInfo);
            this.reactionIndex = addColumnDetails("reaction", "reaction", objectSchemaInfo);
            this.tagSearchIndex = addColumnDetails("tagSearch", "tagSearch", objectSchemaInfo);
            this.saveFlgIndex = addColumnDetails("saveFlg", "saveFlg", objectSchemaInfo);
        }

        /**
         * The copy constructor used by copy(boolean). The base constructor handles the mutability
         * flag, and the override below fills in the subclass's own index fields from src.
         */
        SharedGrowsnapDataColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            // Without this call every index field would keep its default of zero, because the base
            // class cannot see fields declared in this subclass. Every accessor would then read
            // and write column 0.
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new SharedGrowsnapDataColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final SharedGrowsnapDataColumnInfo src = (SharedGrowsnapDataColumnInfo) rawSrc;
            final SharedGrowsnapDataColumnInfo dst = (SharedGrowsnapDataColumnInfo) rawDst;
            dst.accountGrowsnapIdIndex = src.accountGrowsnapIdIndex;
            dst.accountListIdIndex = src.accountListIdIndex;
            dst.connectAccountNameIndex = src.connectAccountNameIndex;
            dst.connectAccountS3DirIndex = src.connectAccountS3DirIndex;
            dst.registerDateIndex = src.registerDateIndex;
            dst.updateDateIndex = src.updateDateIndex;
            dst.niShareDateIndex = src.niShareDateIndex;
            dst.designCategoriesIdIndex = src.designCategoriesIdIndex;
            dst.typeIndex = src.typeIndex;
            dst.titleIndex = src.titleIndex;
            dst.eventDateIndex = src.eventDateIndex;
            dst.endDateIndex = src.endDateIndex;
            dst.gsThumbnailIndex = src.gsThumbnailIndex;
            dst.movieIndex = src.movieIndex;
            dst.movieThumbnailIndex = src.movieThumbnailIndex;
            dst.audioIndex = src.audioIndex;
            dst.messageIndex = src.messageIndex;
            dst.weatherIndex = src.weatherIndex;
            dst.placeIndex = src.placeIndex;
            dst.maskChangeFlgIndex = src.maskChangeFlgIndex;
            dst.gsThumbnailFileIndex = src.gsThumbnailFileIndex;
            dst.movieFileIndex = src.movieFileIndex;
            dst.movieThumbnail_fileIndex = src.movieThumbnail_fileIndex;
            dst.audioFileIndex = src.audioFileIndex;
            dst.nameIndex = src.nameIndex;
            dst.ageIndex = src.ageIndex;
            dst.ageMonthIndex = src.ageMonthIndex;
            dst.reactionIndex = src.reactionIndex;
            dst.tagSearchIndex = src.tagSearchIndex;
            dst.saveFlgIndex = src.saveFlgIndex;
        }
    }

    /**
     * Built once when the class is loaded, and every later call to getExpectedObjectSchemaInfo
     * returns this same object.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Per-instance column indexes taken from the object context in realm$injectObjectContext.
     * Every accessor reads an index from here on each call rather than caching it.
     */
    private SharedGrowsnapDataColumnInfo columnInfo;
    /**
     * Links this proxy to its Realm and Row. It is assigned only in realm$injectObjectContext, so
     * it stays null until that method runs, and any accessor called earlier fails with
     * NullPointerException.
     */
    private ProxyState<SharedGrowsnapData> proxyState;

    /**
     * Package-private. Inside this class, instances are constructed only between objectContext.set
     * and objectContext.clear, as in copyOrUpdate and createOrUpdateUsingJsonObject, so a realm
     * and row are available while the object is being built.
     */
    jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxy() {
        // proxyState is assigned only in realm$injectObjectContext, so that method must already
        // have run for this instance. Until this line, isUnderConstruction is true and every
        // setter treats its write as a possible default value.
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // A second call finds proxyState already set and returns at once, so an instance is never
        // rebound to another row.
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast assumes the context was filled with this class's column info, as every
        // objectContext.set call in this class does; any other ColumnInfo type would throw
        // ClassCastException here.
        this.columnInfo = (SharedGrowsnapDataColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<SharedGrowsnapData>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // Decides whether values written during construction reach the row. copy, copyOrUpdate and
        // the update branch of the JSON import pass false, so the model's initial values cannot
        // overwrite a row before the real values are applied.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        // The list of field names to leave out. Every call in this class passes an empty list, so
        // no field is excluded.
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$accountGrowsnapId() {
        proxyState.getRealm$realm().checkIfValid();
        // The column stores a 64-bit integer, and the cast keeps only the low 32 bits, so a stored
        // value of 4294967297 reads back as 1.
        return (int) proxyState.getRow$realm().getLong(columnInfo.accountGrowsnapIdIndex);
    }

    @Override
    public void realmSet$accountGrowsnapId(int value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        // The primary key of an existing object can never be changed.
        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'accountGrowsnapId' cannot be changed after object was created.");
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$accountListId() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.accountListIdIndex);
    }

    @Override
    public void realmSet$accountListId(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // The write goes through the Table with the row index because the Row is still being
            // set up. The trailing true marks the value as a default rather than an explicit
            // write.
            row.getTable().setLong(columnInfo.accountListIdIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // After construction the Row is written directly, which Realm accepts only inside a write
        // transaction; outside one, Realm raises an exception.
        proxyState.getRow$realm().setLong(columnInfo.accountListIdIndex, value);
    }

    @Override
    public String realmGet$connectAccountName() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.connectAccountNameIndex);
    }

    @Override
    public void realmSet$connectAccountName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                // Passing true marks the null as a default written during construction, just as
                // the non-null branch does with setString.
                row.getTable().setNull(columnInfo.connectAccountNameIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.connectAccountNameIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.connectAccountNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.connectAccountNameIndex, value);
    }

    @Override
    public String realmGet$connectAccountS3Dir() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.connectAccountS3DirIndex);
    }

    @Override
    public void realmSet$connectAccountS3Dir(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.connectAccountS3DirIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.connectAccountS3DirIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.connectAccountS3DirIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.connectAccountS3DirIndex, value);
    }

    @Override
    public Date realmGet$registerDate() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.registerDateIndex)) {
            return null;
        }
        return proxyState.getRow$realm().getDate(columnInfo.registerDateIndex);
    }

    @Override
    public void realmSet$registerDate(Date value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.registerDateIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setDate(columnInfo.registerDateIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.registerDateIndex);
            return;
        }
        proxyState.getRow$realm().setDate(columnInfo.registerDateIndex, value);
    }

    @Override
    public Date realmGet$updateDate() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.updateDateIndex)) {
            return null;
        }
        return proxyState.getRow$realm().getDate(columnInfo.updateDateIndex);
    }

    @Override
    public void realmSet$updateDate(Date value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.updateDateIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setDate(columnInfo.updateDateIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.updateDateIndex);
            return;
        }
        proxyState.getRow$realm().setDate(columnInfo.updateDateIndex, value);
    }

    @Override
    public Date realmGet$niShareDate() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.niShareDateIndex)) {
            return null;
        }
        return proxyState.getRow$realm().getDate(columnInfo.niShareDateIndex);
    }

    @Override
    public void realmSet$niShareDate(Date value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.niShareDateIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setDate(columnInfo.niShareDateIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.niShareDateIndex);
            return;
        }
        proxyState.getRow$realm().setDate(columnInfo.niShareDateIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public Integer realmGet$designCategoriesId() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.designCategoriesIdIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.designCategoriesIdIndex);
    }

    @Override
    public void realmSet$designCategoriesId(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.designCategoriesIdIndex, row.getIndex(), true);
                return;
            }
            // Reached only with a non-null value, so the implicit unboxing to long cannot throw
            // NullPointerException; the same holds at the setLong call below.
            row.getTable().setLong(columnInfo.designCategoriesIdIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.designCategoriesIdIndex);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.designCategoriesIdIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$type() {
        // A required integer column. There is no null branch because the schema forbids null in
        // this column.
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.typeIndex);
    }

    @Override
    public void realmSet$type(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.typeIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.typeIndex, value);
    }

    @Override
    public String realmGet$title() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.titleIndex);
    }

    @Override
    public void realmSet$title(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.titleIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.titleIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.titleIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.titleIndex, value);
    }

    @Override
    public Date realmGet$eventDate() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.eventDateIndex)) {
            return null;
        }
        return proxyState.getRow$realm().getDate(columnInfo.eventDateIndex);
    }

    @Override
    public void realmSet$eventDate(Date value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.eventDateIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setDate(columnInfo.eventDateIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.eventDateIndex);
            return;
        }
        proxyState.getRow$realm().setDate(columnInfo.eventDateIndex, value);
    }

    @Override
    public Date realmGet$endDate() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.endDateIndex)) {
            return null;
        }
        return proxyState.getRow$realm().getDate(columnInfo.endDateIndex);
    }

    @Override
    public void realmSet$endDate(Date value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.endDateIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setDate(columnInfo.endDateIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.endDateIndex);
            return;
        }
        proxyState.getRow$realm().setDate(columnInfo.endDateIndex, value);
    }

    @Override
    public String realmGet$gsThumbnail() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.gsThumbnailIndex);
    }

    @Override
    public void realmSet$gsThumbnail(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.gsThumbnailIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.gsThumbnailIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.gsThumbnailIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.gsThumbnailIndex, value);
    }

    @Override
    public String realmGet$movie() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.movieIndex);
    }

    @Override
    public void realmSet$movie(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.movieIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.movieIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.movieIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.movieIndex, value);
    }

    @Override
    public String realmGet$movieThumbnail() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.movieThumbnailIndex);
    }

    @Override
    public void realmSet$movieThumbnail(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.movieThumbnailIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.movieThumbnailIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.movieThumbnailIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.movieThumbnailIndex, value);
    }

    @Override
    public String realmGet$audio() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.audioIndex);
    }

    @Override
    public void realmSet$audio(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.audioIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.audioIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.audioIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.audioIndex, value);
    }

    @Override
    public String realmGet$message() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.messageIndex);
    }

    @Override
    public void realmSet$message(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.messageIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.messageIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.messageIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.messageIndex, value);
    }

    @Override
    public String realmGet$weather() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.weatherIndex);
    }

    @Override
    public void realmSet$weather(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                // This check comes after the acceptDefaultValue test, so a refused default is
                // dropped silently even when it is null. Only an accepted null default throws.
                throw new IllegalArgumentException("Trying to set non-nullable field 'weather' to null.");
            }
            row.getTable().setString(columnInfo.weatherIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            // After construction the Realm is validated first, so a closed Realm is reported
            // before a null value is.
            throw new IllegalArgumentException("Trying to set non-nullable field 'weather' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.weatherIndex, value);
    }

    @Override
    public String realmGet$place() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.placeIndex);
    }

    @Override
    public void realmSet$place(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.placeIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.placeIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.placeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.placeIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public Integer realmGet$maskChangeFlg() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.maskChangeFlgIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.maskChangeFlgIndex);
    }

    @Override
    public void realmSet$maskChangeFlg(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.maskChangeFlgIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setLong(columnInfo.maskChangeFlgIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.maskChangeFlgIndex);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.maskChangeFlgIndex, value);
    }

    @Override
    public String realmGet$gsThumbnailFile() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.gsThumbnailFileIndex);
    }

    @Override
    public void realmSet$gsThumbnailFile(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.gsThumbnailFileIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.gsThumbnailFileIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.gsThumbnailFileIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.gsThumbnailFileIndex, value);
    }

    @Override
    public String realmGet$movieFile() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.movieFileIndex);
    }

    @Override
    public void realmSet$movieFile(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.movieFileIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.movieFileIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.movieFileIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.movieFileIndex, value);
    }

    @Override
    public String realmGet$movieThumbnail_file() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.movieThumbnail_fileIndex);
    }

    @Override
    public void realmSet$movieThumbnail_file(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.movieThumbnail_fileIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.movieThumbnail_fileIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.movieThumbnail_fileIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.movieThumbnail_fileIndex, value);
    }

    @Override
    public String realmGet$audioFile() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.audioFileIndex);
    }

    @Override
    public void realmSet$audioFile(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.audioFileIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.audioFileIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.audioFileIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.audioFileIndex, value);
    }

    @Override
    public String realmGet$name() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.nameIndex);
    }

    @Override
    public void realmSet$name(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.nameIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.nameIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.nameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.nameIndex, value);
    }

    @Override
    public String realmGet$age() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.ageIndex);
    }

    @Override
    public void realmSet$age(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.ageIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.ageIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.ageIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.ageIndex, value);
    }

    @Override
    public String realmGet$ageMonth() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.ageMonthIndex);
    }

    @Override
    public void realmSet$ageMonth(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.ageMonthIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.ageMonthIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.ageMonthIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.ageMonthIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$reaction() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.reactionIndex);
    }

    @Override
    public void realmSet$reaction(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.reactionIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.reactionIndex, value);
    }

    @Override
    public String realmGet$tagSearch() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.tagSearchIndex);
    }

    @Override
    public void realmSet$tagSearch(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.tagSearchIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.tagSearchIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.tagSearchIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.tagSearchIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$saveFlg() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.saveFlgIndex);
    }

    @Override
    public void realmSet$saveFlg(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.saveFlgIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.saveFlgIndex, value);
    }

    /**
     * Declares the table layout that Realm checks the file against: 30 persisted properties in the
     * same order as the column info fields. Only the primary key is indexed; six properties are
     * required and the other 24 may hold null.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The numbers give the expected counts: 30 persisted properties added below and 0 computed
        // properties.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("SharedGrowsnapData", 30, 0);
        // The primary key column, which is indexed, required and INTEGER. Both findFirstLong and
        // nativeFindFirstInt search this column to find an existing row.
        builder.addPersistedProperty("accountGrowsnapId", RealmFieldType.INTEGER, Property.PRIMARY_KEY, Property.INDEXED, Property.REQUIRED);
        // Required, so the accessors use primitive int and the JSON readers throw on null for this
        // field.
        builder.addPersistedProperty("accountListId", RealmFieldType.INTEGER, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("connectAccountName", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("connectAccountS3Dir", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("registerDate", RealmFieldType.DATE, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("updateDate", RealmFieldType.DATE, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("niShareDate", RealmFieldType.DATE, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("designCategoriesId", RealmFieldType.INTEGER, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        // Required integer, handled like accountListId in every reader and writer below.
        builder.addPersistedProperty("type", RealmFieldType.INTEGER, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("title", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("eventDate", RealmFieldType.DATE, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("endDate", RealmFieldType.DATE, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("gsThumbnail", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("movie", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("movieThumbnail", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("audio", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("message", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        // The only REQUIRED STRING column, which is why its setter rejects null while every other
        // string setter accepts it.
        builder.addPersistedProperty("weather", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("place", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("maskChangeFlg", RealmFieldType.INTEGER, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("gsThumbnailFile", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("movieFile", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("movieThumbnail_file", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("audioFile", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("name", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("age", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty("ageMonth", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        // Required integer; it has no null branch in the getter or in the native writers.
        builder.addPersistedProperty("reaction", RealmFieldType.INTEGER, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty("tagSearch", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        // Required integer and the last property; its position here matches the last column info
        // field.
        builder.addPersistedProperty("saveFlg", RealmFieldType.INTEGER, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        return builder.build();
    }

    /**
     * Returns the object built at class load; callers get the same instance every time.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Called with the schema of an open Realm; the indexes in the result are valid for that schema
     * only.
     */
    public static SharedGrowsnapDataColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new SharedGrowsnapDataColumnInfo(schemaInfo);
    }

    /**
     * Returns the same table name string used by the schema builder, the column info constructor
     * and ClassNameHelper; all four must agree.
     */
    public static String getSimpleClassName() {
        return "SharedGrowsnapData";
    }

    /**
     * Exposes the table name as a compile-time constant, so code can use it without calling a
     * method.
     */
    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "SharedGrowsnapData";
    }

    /**
     * With update true, it looks for a row whose key equals the JSON key and binds a proxy to it.
     * Otherwise it creates a row keyed by that value, or by null when the key is JSON null. Each
     * field present in the JSON is then written through the setters. A missing key throws
     * IllegalArgumentException, and so does JSON null for any other required field.
     */
    @SuppressWarnings("cast")
    public static SharedGrowsnapData createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        // An empty list, so no field is excluded from the created object.
        final List<String> excludeFields = Collections.<String> emptyList();
        SharedGrowsnapData obj = null;
        if (update) {
            Table table = realm.getTable(SharedGrowsnapData.class);
            SharedGrowsnapDataColumnInfo columnInfo = (SharedGrowsnapDataColumnInfo) realm.getSchema().getColumnInfo(SharedGrowsnapData.class);
            long pkColumnIndex = columnInfo.accountGrowsnapIdIndex;
            // Starts as NO_MATCH, so when the key is JSON null the lookup is skipped and the
            // method goes on to create a row.
            long rowIndex = Table.NO_MATCH;
            if (!json.isNull("accountGrowsnapId")) {
                // The key is read as a long for the search. On a match, the proxy below is bound
                // to that row instead of a new one being created.
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("accountGrowsnapId"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // Defaults are refused here, so values the model assigns while it is being
                    // built cannot overwrite the existing row before the JSON values are applied.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(SharedGrowsnapData.class), false, Collections.<String> emptyList());
                    // Constructed inside the context, so realm$injectObjectContext picks up this
                    // row and column info.
                    obj = new io.realm.jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxy();
                } finally {
                    // Cleared even when construction throws, so this row does not carry over into
                    // the next proxy created on the thread.
                    objectContext.clear();
                }
            }
        }
        // Reached when update is false, when the key was JSON null, or when no row matched; a new
        // object is created in each case.
        if (obj == null) {
            if (json.has("accountGrowsnapId")) {
                if (json.isNull("accountGrowsnapId")) {
                    // A JSON null key is passed on as null to createObjectInternal, which decides
                    // whether it is accepted.
                    obj = (io.realm.jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxy) realm.createObjectInternal(SharedGrowsnapData.class, null, true, excludeFields);
                } else {
                    // The key is read with getInt for creation, and true lets the model's default
                    // values be written into the new row.
                    obj = (io.realm.jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxy) realm.createObjectInternal(SharedGrowsnapData.class, json.getInt("accountGrowsnapId"), true, excludeFields);
                }
            } else {
                // Thrown before any row is touched when the key name is missing altogether.
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'accountGrowsnapId'.");
            }
        }
        // All later writes go through the accessor interface, so the setters' construction and
        // null rules also apply to JSON input.
        jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface objProxy = (jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) obj;
        // Each block runs only when its key is present. An absent key leaves the field untouched,
        // while an explicit JSON null clears a nullable field or throws for a required one.
        if (json.has("accountListId")) {
            if (json.isNull("accountListId")) {
                // A required integer cannot take null, so the method fails here, after the row has
                // already been created or found.
                throw new IllegalArgumentException("Trying to set non-nullable field 'accountListId' to null.");
            } else {
                objProxy.realmSet$accountListId((int) json.getInt("accountListId"));
            }
        }
        // A nullable string: JSON null clears the field, and any other value is read with
        // getString.
        if (json.has("connectAccountName")) {
            if (json.isNull("connectAccountName")) {
                objProxy.realmSet$connectAccountName(null);
            } else {
                objProxy.realmSet$connectAccountName((String) json.getString("connectAccountName"));
            }
        }
        if (json.has("connectAccountS3Dir")) {
            if (json.isNull("connectAccountS3Dir")) {
                objProxy.realmSet$connectAccountS3Dir(null);
            } else {
                objProxy.realmSet$connectAccountS3Dir((String) json.getString("connectAccountS3Dir"));
            }
        }
        if (json.has("registerDate")) {
            if (json.isNull("registerDate")) {
                objProxy.realmSet$registerDate(null);
            } else {
                // Dates accept two JSON forms. A String goes to JsonUtils.stringToDate, and
                // anything else is read as epoch milliseconds, so 1500 becomes a Date 1.5 seconds
                // after the epoch.
                Object timestamp = json.get("registerDate");
                if (timestamp instanceof String) {
                    objProxy.realmSet$registerDate(JsonUtils.stringToDate((String) timestamp));
                } else {
                    objProxy.realmSet$registerDate(new Date(json.getLong("registerDate")));
                }
            }
        }
        if (json.has("updateDate")) {
            if (json.isNull("updateDate")) {
                objProxy.realmSet$updateDate(null);
            } else {
                // Same two forms as registerDate: an ISO-style string through JsonUtils, or a
                // number of milliseconds.
                Object timestamp = json.get("updateDate");
                if (timestamp instanceof String) {
                    objProxy.realmSet$updateDate(JsonUtils.stringToDate((String) timestamp));
                } else {
                    objProxy.realmSet$updateDate(new Date(json.getLong("updateDate")));
                }
            }
        }
        if (json.has("niShareDate")) {
            if (json.isNull("niShareDate")) {
                objProxy.realmSet$niShareDate(null);
            } else {
                // A string is parsed; a number such as 0 gives the epoch instant itself.
                Object timestamp = json.get("niShareDate");
                if (timestamp instanceof String) {
                    objProxy.realmSet$niShareDate(JsonUtils.stringToDate((String) timestamp));
                } else {
                    objProxy.realmSet$niShareDate(new Date(json.getLong("niShareDate")));
                }
            }
        }
        // Integer column: JSON null clears it, and a number is read with getInt and boxed for the
        // Integer setter.
        if (json.has("designCategoriesId")) {
            if (json.isNull("designCategoriesId")) {
                objProxy.realmSet$designCategoriesId(null);
            } else {
                objProxy.realmSet$designCategoriesId((int) json.getInt("designCategoriesId"));
            }
        }
        // Required integer: JSON null throws here, and otherwise the value is read with getInt.
        if (json.has("type")) {
            if (json.isNull("type")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'type' to null.");
            } else {
                objProxy.realmSet$type((int) json.getInt("type"));
            }
        }
        if (json.has("title")) {
            if (json.isNull("title")) {
                objProxy.realmSet$title(null);
            } else {
                objProxy.realmSet$title((String) json.getString("title"));
            }
        }
        // Nullable date: JSON null clears it, and a string or number is converted as for
        // registerDate.
        if (json.has("eventDate")) {
            if (json.isNull("eventDate")) {
                objProxy.realmSet$eventDate(null);
            } else {
                Object timestamp = json.get("eventDate");
                if (timestamp instanceof String) {
                    objProxy.realmSet$eventDate(JsonUtils.stringToDate((String) timestamp));
                } else {
                    objProxy.realmSet$eventDate(new Date(json.getLong("eventDate")));
                }
            }
        }
        // Nullable date handled the same way: null clears it, a string is parsed, and a number is
        // taken as milliseconds.
        if (json.has("endDate")) {
            if (json.isNull("endDate")) {
                objProxy.realmSet$endDate(null);
            } else {
                Object timestamp = json.get("endDate");
                if (timestamp instanceof String) {
                    objProxy.realmSet$endDate(JsonUtils.stringToDate((String) timestamp));
                } else {
                    objProxy.realmSet$endDate(new Date(json.getLong("endDate")));
                }
            }
        }
        if (json.has("gsThumbnail")) {
            if (json.isNull("gsThumbnail")) {
                objProxy.realmSet$gsThumbnail(null);
            } else {
                objProxy.realmSet$gsThumbnail((String) json.getString("gsThumbnail"));
            }
        }
        if (json.has("movie")) {
            if (json.isNull("movie")) {
                objProxy.realmSet$movie(null);
            } else {
                objProxy.realmSet$movie((String) json.getString("movie"));
            }
        }
        if (json.has("movieThumbnail")) {
            if (json.isNull("movieThumbnail")) {
                objProxy.realmSet$movieThumbnail(null);
            } else {
                objProxy.realmSet$movieThumbnail((String) json.getString("movieThumbnail"));
            }
        }
        if (json.has("audio")) {
            if (json.isNull("audio")) {
                objProxy.realmSet$audio(null);
            } else {
                objProxy.realmSet$audio((String) json.getString("audio"));
            }
        }
        if (json.has("message")) {
            if (json.isNull("message")) {
                objProxy.realmSet$message(null);
            } else {
                objProxy.realmSet$message((String) json.getString("message"));
            }
        }
        // weather is required, but JSON null is still passed to realmSet$weather, so the
        // IllegalArgumentException comes from the setter rather than from this method.
        if (json.has("weather")) {
            if (json.isNull("weather")) {
                objProxy.realmSet$weather(null);
            } else {
                objProxy.realmSet$weather((String) json.getString("weather"));
            }
        }
        if (json.has("place")) {
            if (json.isNull("place")) {
                objProxy.realmSet$place(null);
            } else {
                objProxy.realmSet$place((String) json.getString("place"));
            }
        }
        // Nullable integer: JSON null clears the field, and a number is read with getInt.
        if (json.has("maskChangeFlg")) {
            if (json.isNull("maskChangeFlg")) {
                objProxy.realmSet$maskChangeFlg(null);
            } else {
                objProxy.realmSet$maskChangeFlg((int) json.getInt("maskChangeFlg"));
            }
        }
        if (json.has("gsThumbnailFile")) {
            if (json.isNull("gsThumbnailFile")) {
                objProxy.realmSet$gsThumbnailFile(null);
            } else {
                objProxy.realmSet$gsThumbnailFile((String) json.getString("gsThumbnailFile"));
            }
        }
        if (json.has("movieFile")) {
            if (json.isNull("movieFile")) {
                objProxy.realmSet$movieFile(null);
            } else {
                objProxy.realmSet$movieFile((String) json.getString("movieFile"));
            }
        }
        if (json.has("movieThumbnail_file")) {
            if (json.isNull("movieThumbnail_file")) {
                objProxy.realmSet$movieThumbnail_file(null);
            } else {
                objProxy.realmSet$movieThumbnail_file((String) json.getString("movieThumbnail_file"));
            }
        }
        if (json.has("audioFile")) {
            if (json.isNull("audioFile")) {
                objProxy.realmSet$audioFile(null);
            } else {
                objProxy.realmSet$audioFile((String) json.getString("audioFile"));
            }
        }
        if (json.has("name")) {
            if (json.isNull("name")) {
                objProxy.realmSet$name(null);
            } else {
                objProxy.realmSet$name((String) json.getString("name"));
            }
        }
        if (json.has("age")) {
            if (json.isNull("age")) {
                objProxy.realmSet$age(null);
            } else {
                objProxy.realmSet$age((String) json.getString("age"));
            }
        }
        if (json.has("ageMonth")) {
            if (json.isNull("ageMonth")) {
                objProxy.realmSet$ageMonth(null);
            } else {
                objProxy.realmSet$ageMonth((String) json.getString("ageMonth"));
            }
        }
        // Required integer: JSON null throws, matching the REQUIRED flag in the schema.
        if (json.has("reaction")) {
            if (json.isNull("reaction")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'reaction' to null.");
            } else {
                objProxy.realmSet$reaction((int) json.getInt("reaction"));
            }
        }
        if (json.has("tagSearch")) {
            if (json.isNull("tagSearch")) {
                objProxy.realmSet$tagSearch(null);
            } else {
                objProxy.realmSet$tagSearch((String) json.getString("tagSearch"));
            }
        }
        // The last required integer; the same null rule applies.
        if (json.has("saveFlg")) {
            if (json.isNull("saveFlg")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'saveFlg' to null.");
            } else {
                objProxy.realmSet$saveFlg((int) json.getInt("saveFlg"));
            }
        }
        // Returns the managed object: either the proxy bound to the matched row or the one
        // createObjectInternal returned.
        return obj;
    }

    /**
     * Reads one JSON object token by token into an unmanaged instance, then copies it into the
     * Realm with copyToRealm, so no row is touched until the whole object has been parsed. Unknown
     * names are skipped, and the key must appear and be non-null.
     */
    @SuppressWarnings("cast")
    public static SharedGrowsnapData createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        // Set once the key name has been read. It is checked after endObject, so the key may
        // appear anywhere in the object.
        boolean jsonHasPrimaryKey = false;
        // An unmanaged model instance collects the values; nothing is written to the Realm until
        // copyToRealm at the end.
        final SharedGrowsnapData obj = new SharedGrowsnapData();
        final jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface objProxy = (jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("accountGrowsnapId")) {
                // peek looks at the next token without consuming it, so each branch can choose
                // between null handling and reading a value.
                if (reader.peek() == JsonToken.NULL) {
                    // skipValue consumes the null token before the exception for the required key
                    // is thrown.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'accountGrowsnapId' to null.");
                } else {
                    objProxy.realmSet$accountGrowsnapId((int) reader.nextInt());
                }
                // Set only after a non-null key has been stored, because the null branch has
                // already thrown.
                jsonHasPrimaryKey = true;
            } else if (name.equals("accountListId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'accountListId' to null.");
                } else {
                    objProxy.realmSet$accountListId((int) reader.nextInt());
                }
            } else if (name.equals("connectAccountName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$connectAccountName(null);
                } else {
                    objProxy.realmSet$connectAccountName((String) reader.nextString());
                }
            } else if (name.equals("connectAccountS3Dir")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$connectAccountS3Dir(null);
                } else {
                    objProxy.realmSet$connectAccountS3Dir((String) reader.nextString());
                }
            } else if (name.equals("registerDate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$registerDate(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        objProxy.realmSet$registerDate(new Date(timestamp));
                    }
                } else {
                    // Any token that is neither null nor a number is read as a string and parsed
                    // by JsonUtils.stringToDate.
                    objProxy.realmSet$registerDate(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("updateDate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$updateDate(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        objProxy.realmSet$updateDate(new Date(timestamp));
                    }
                } else {
                    objProxy.realmSet$updateDate(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("niShareDate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$niShareDate(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        objProxy.realmSet$niShareDate(new Date(timestamp));
                    }
                } else {
                    objProxy.realmSet$niShareDate(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("designCategoriesId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$designCategoriesId(null);
                } else {
                    // A nullable integer read with nextInt; a JSON null token clears it instead.
                    objProxy.realmSet$designCategoriesId((int) reader.nextInt());
                }
            } else if (name.equals("type")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'type' to null.");
                } else {
                    objProxy.realmSet$type((int) reader.nextInt());
                }
            } else if (name.equals("title")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$title(null);
                } else {
                    objProxy.realmSet$title((String) reader.nextString());
                }
            } else if (name.equals("eventDate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$eventDate(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        objProxy.realmSet$eventDate(new Date(timestamp));
                    }
                } else {
                    objProxy.realmSet$eventDate(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("endDate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$endDate(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    if (timestamp > -1) {
                        objProxy.realmSet$endDate(new Date(timestamp));
                    }
                } else {
                    objProxy.realmSet$endDate(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("gsThumbnail")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$gsThumbnail(null);
                } else {
                    objProxy.realmSet$gsThumbnail((String) reader.nextString());
                }
            } else if (name.equals("movie")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$movie(null);
                } else {
                    objProxy.realmSet$movie((String) reader.nextString());
                }
            } else if (name.equals("movieThumbnail")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$movieThumbnail(null);
                } else {
                    objProxy.realmSet$movieThumbnail((String) reader.nextString());
                }
            } else if (name.equals("audio")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$audio(null);
                } else {
                    objProxy.realmSet$audio((String) reader.nextString());
                }
            } else if (name.equals("message")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$message(null);
                } else {
                    objProxy.realmSet$message((String) reader.nextString());
                }
            } else if (name.equals("weather")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // A JSON null for weather goes to the setter of the unmanaged instance rather
                    // than throwing in this method.
                    objProxy.realmSet$weather(null);
                } else {
                    objProxy.realmSet$weather((String) reader.nextString());
                }
            } else if (name.equals("place")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$place(null);
                } else {
                    objProxy.realmSet$place((String) reader.nextString());
                }
            } else if (name.equals("maskChangeFlg")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$maskChangeFlg(null);
                } else {
                    objProxy.realmSet$maskChangeFlg((int) reader.nextInt());
                }
            } else if (name.equals("gsThumbnailFile")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$gsThumbnailFile(null);
                } else {
                    objProxy.realmSet$gsThumbnailFile((String) reader.nextString());
                }
            } else if (name.equals("movieFile")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$movieFile(null);
                } else {
                    objProxy.realmSet$movieFile((String) reader.nextString());
                }
            } else if (name.equals("movieThumbnail_file")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$movieThumbnail_file(null);
                } else {
                    objProxy.realmSet$movieThumbnail_file((String) reader.nextString());
                }
            } else if (name.equals("audioFile")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$audioFile(null);
                } else {
                    objProxy.realmSet$audioFile((String) reader.nextString());
                }
            } else if (name.equals("name")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$name(null);
                } else {
                    objProxy.realmSet$name((String) reader.nextString());
                }
            } else if (name.equals("age")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$age(null);
                } else {
                    objProxy.realmSet$age((String) reader.nextString());
                }
            } else if (name.equals("ageMonth")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$ageMonth(null);
                } else {
                    objProxy.realmSet$ageMonth((String) reader.nextString());
                }
            } else if (name.equals("reaction")) {
                // A null token for this required integer throws after being consumed.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'reaction' to null.");
                } else {
                    objProxy.realmSet$reaction((int) reader.nextInt());
                }
            } else if (name.equals("tagSearch")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$tagSearch(null);
                } else {
                    objProxy.realmSet$tagSearch((String) reader.nextString());
                }
            } else if (name.equals("saveFlg")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'saveFlg' to null.");
                } else {
                    objProxy.realmSet$saveFlg((int) reader.nextInt());
                }
            } else {
                // An unknown name has its value skipped, including nested objects and arrays, so
                // extra JSON fields do not stop parsing.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked only after the whole object has been consumed, so even on failure the reader is
        // already past this object.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'accountGrowsnapId'.");
        }
        // copyToRealm creates the row and does not update, so a key that already exists in the
        // table makes this call throw.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns the object itself when a Realm at the same path on the same thread already manages
     * it. Returns a cached result when this source was already handled. Otherwise it updates the
     * row with the same key, when update is true and such a row exists, or copies the object into
     * a new row. The cache maps each source to its managed result for one operation.
     */
    public static SharedGrowsnapData copyOrUpdate(Realm realm, SharedGrowsnapData object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            final RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            // A proxy whose realm is null is not managed, so it is treated like a plain object and
            // copied.
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = cachedRealmObject.realmGet$proxyState().getRealm$realm();
                // Objects managed on another thread are rejected before the path comparison, so
                // even a proxy from the same file on another thread throws.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                // The same path means the same Realm file, so the object is returned as is,
                // without copying or updating.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A source already handled in this operation returns the same managed object, so one
        // source never produces two rows.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (SharedGrowsnapData) cachedRealmObject;
        }
        SharedGrowsnapData realmObject = null;
        // Starts as the caller's choice and drops to false when no row has the key, which sends
        // the call to copy instead of update.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(SharedGrowsnapData.class);
            long pkColumnIndex = ((SharedGrowsnapDataColumnInfo) realm.getSchema().getColumnInfo(SharedGrowsnapData.class)).accountGrowsnapIdIndex;
            // Searches by the source's key as read through the accessor interface, whether the
            // source is plain or managed elsewhere.
            long rowIndex = table.findFirstLong(pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$accountGrowsnapId());
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // Defaults are refused so the new proxy does not reset the matched row while
                    // it is being built; update then writes every field from the source.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(SharedGrowsnapData.class), false, Collections.<String> emptyList());
                    realmObject = new io.realm.jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxy();
                    // Cached before update runs, so any later lookup of the same source in this
                    // operation finds the proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }
        // When copy is chosen, update is passed on unchanged even though no matching row was
        // found.
        return (canUpdate) ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
    }

    /**
     * Creates a row keyed by the source's key, caches the pair, then copies the 29 non-key fields
     * through the setters. The key goes to createObjectInternal because the key setter rejects
     * changes after construction.
     */
    public static SharedGrowsnapData copy(Realm realm, SharedGrowsnapData newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (SharedGrowsnapData) cachedRealmObject;
        }
        jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface realmObjectSource = (jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) newObject;
        // false tells the new proxy to ignore the model's initial values, since every field is set
        // from the source right after.
        SharedGrowsnapData realmObjectCopy = (SharedGrowsnapData) realm.createObjectInternal(SharedGrowsnapData.class, realmObjectSource.realmGet$accountGrowsnapId(), false, Collections.<String> emptyList());
        // Cached immediately after creation, before the fields are copied, so a repeated reference
        // to the same source returns this object.
        cache.put(newObject, (RealmObjectProxy) realmObjectCopy);
        jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface realmObjectCopyProxy = (jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) realmObjectCopy;
        // Each setter here runs after construction, so each one checks the Realm's validity and
        // writes directly to the Row.
        realmObjectCopyProxy.realmSet$accountListId(realmObjectSource.realmGet$accountListId());
        realmObjectCopyProxy.realmSet$connectAccountName(realmObjectSource.realmGet$connectAccountName());
        realmObjectCopyProxy.realmSet$connectAccountS3Dir(realmObjectSource.realmGet$connectAccountS3Dir());
        realmObjectCopyProxy.realmSet$registerDate(realmObjectSource.realmGet$registerDate());
        realmObjectCopyProxy.realmSet$updateDate(realmObjectSource.realmGet$updateDate());
        realmObjectCopyProxy.realmSet$niShareDate(realmObjectSource.realmGet$niShareDate());
        realmObjectCopyProxy.realmSet$designCategoriesId(realmObjectSource.realmGet$designCategoriesId());
        realmObjectCopyProxy.realmSet$type(realmObjectSource.realmGet$type());
        realmObjectCopyProxy.realmSet$title(realmObjectSource.realmGet$title());
        realmObjectCopyProxy.realmSet$eventDate(realmObjectSource.realmGet$eventDate());
        realmObjectCopyProxy.realmSet$endDate(realmObjectSource.realmGet$endDate());
        realmObjectCopyProxy.realmSet$gsThumbnail(realmObjectSource.realmGet$gsThumbnail());
        realmObjectCopyProxy.realmSet$movie(realmObjectSource.realmGet$movie());
        realmObjectCopyProxy.realmSet$movieThumbnail(realmObjectSource.realmGet$movieThumbnail());
        realmObjectCopyProxy.realmSet$audio(realmObjectSource.realmGet$audio());
        realmObjectCopyProxy.realmSet$message(realmObjectSource.realmGet$message());
        // Copied through the setter, so a null weather on the source makes this copy throw after
        // the row has been created.
        realmObjectCopyProxy.realmSet$weather(realmObjectSource.realmGet$weather());
        realmObjectCopyProxy.realmSet$place(realmObjectSource.realmGet$place());
        realmObjectCopyProxy.realmSet$maskChangeFlg(realmObjectSource.realmGet$maskChangeFlg());
        realmObjectCopyProxy.realmSet$gsThumbnailFile(realmObjectSource.realmGet$gsThumbnailFile());
        realmObjectCopyProxy.realmSet$movieFile(realmObjectSource.realmGet$movieFile());
        realmObjectCopyProxy.realmSet$movieThumbnail_file(realmObjectSource.realmGet$movieThumbnail_file());
        realmObjectCopyProxy.realmSet$audioFile(realmObjectSource.realmGet$audioFile());
        realmObjectCopyProxy.realmSet$name(realmObjectSource.realmGet$name());
        realmObjectCopyProxy.realmSet$age(realmObjectSource.realmGet$age());
        realmObjectCopyProxy.realmSet$ageMonth(realmObjectSource.realmGet$ageMonth());
        realmObjectCopyProxy.realmSet$reaction(realmObjectSource.realmGet$reaction());
        realmObjectCopyProxy.realmSet$tagSearch(realmObjectSource.realmGet$tagSearch());
        realmObjectCopyProxy.realmSet$saveFlg(realmObjectSource.realmGet$saveFlg());
        return realmObjectCopy;
    }

    /**
     * Writes the object's fields straight into the table with native setters, without creating
     * proxies, and returns the row index. An object that a Realm at the same path already manages
     * is not written again; its current row index is returned. A key already present raises the
     * duplicate key exception.
     */
    public static long insert(Realm realm, SharedGrowsnapData object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            // Only the path is compared here, not the thread, unlike in copyOrUpdate.
            if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return proxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(SharedGrowsnapData.class);
        // The native table pointer is read once and reused by every native setter below.
        long tableNativePtr = table.getNativePtr();
        SharedGrowsnapDataColumnInfo columnInfo = (SharedGrowsnapDataColumnInfo) realm.getSchema().getColumnInfo(SharedGrowsnapData.class);
        long pkColumnIndex = columnInfo.accountGrowsnapIdIndex;
        long rowIndex = Table.NO_MATCH;
        // The key is boxed into an Object so it can be passed to
        // throwDuplicatePrimaryKeyException; the search below reads the int again.
        Object primaryKeyValue = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$accountGrowsnapId();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$accountGrowsnapId());
        }
        if (rowIndex == Table.NO_MATCH) {
            // No row has this key, so a new row holding it is created and its index is used for
            // all writes below.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$accountGrowsnapId());
        } else {
            // An existing row with this key is an error for insert, unlike in insertOrUpdate,
            // which reuses the row.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Cached before the fields are written, so the row index is recorded for this object as
        // soon as the row exists.
        cache.put(object, rowIndex);
        // Required integers are written unconditionally; the trailing false marks them as explicit
        // values rather than defaults.
        Table.nativeSetLong(tableNativePtr, columnInfo.accountListIdIndex, rowIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$accountListId(), false);
        String realmGet$connectAccountName = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$connectAccountName();
        // A null nullable field is skipped: the row was just created, so it keeps the value a
        // fresh row holds for that column.
        if (realmGet$connectAccountName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.connectAccountNameIndex, rowIndex, realmGet$connectAccountName, false);
        }
        String realmGet$connectAccountS3Dir = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$connectAccountS3Dir();
        if (realmGet$connectAccountS3Dir != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.connectAccountS3DirIndex, rowIndex, realmGet$connectAccountS3Dir, false);
        }
        java.util.Date realmGet$registerDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$registerDate();
        if (realmGet$registerDate != null) {
            // Dates are stored as the milliseconds from getTime, so a Date 1500 ms after the epoch
            // is written as 1500.
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.registerDateIndex, rowIndex, realmGet$registerDate.getTime(), false);
        }
        java.util.Date realmGet$updateDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$updateDate();
        if (realmGet$updateDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.updateDateIndex, rowIndex, realmGet$updateDate.getTime(), false);
        }
        java.util.Date realmGet$niShareDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$niShareDate();
        if (realmGet$niShareDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.niShareDateIndex, rowIndex, realmGet$niShareDate.getTime(), false);
        }
        // Read as Number so longValue() can widen it for the native call; a null value skips the
        // write.
        Number realmGet$designCategoriesId = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$designCategoriesId();
        if (realmGet$designCategoriesId != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.designCategoriesIdIndex, rowIndex, realmGet$designCategoriesId.longValue(), false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.typeIndex, rowIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$type(), false);
        String realmGet$title = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$title();
        if (realmGet$title != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.titleIndex, rowIndex, realmGet$title, false);
        }
        java.util.Date realmGet$eventDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$eventDate();
        if (realmGet$eventDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.eventDateIndex, rowIndex, realmGet$eventDate.getTime(), false);
        }
        java.util.Date realmGet$endDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$endDate();
        if (realmGet$endDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.endDateIndex, rowIndex, realmGet$endDate.getTime(), false);
        }
        String realmGet$gsThumbnail = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$gsThumbnail();
        if (realmGet$gsThumbnail != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.gsThumbnailIndex, rowIndex, realmGet$gsThumbnail, false);
        }
        String realmGet$movie = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$movie();
        if (realmGet$movie != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.movieIndex, rowIndex, realmGet$movie, false);
        }
        String realmGet$movieThumbnail = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$movieThumbnail();
        if (realmGet$movieThumbnail != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.movieThumbnailIndex, rowIndex, realmGet$movieThumbnail, false);
        }
        String realmGet$audio = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$audio();
        if (realmGet$audio != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.audioIndex, rowIndex, realmGet$audio, false);
        }
        String realmGet$message = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$message();
        if (realmGet$message != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.messageIndex, rowIndex, realmGet$message, false);
        }
        // Unlike realmGet$weather's setter, this path does not reject a null weather; the write is
        // simply skipped.
        String realmGet$weather = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$weather();
        if (realmGet$weather != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.weatherIndex, rowIndex, realmGet$weather, false);
        }
        String realmGet$place = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$place();
        if (realmGet$place != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.placeIndex, rowIndex, realmGet$place, false);
        }
        // A nullable integer written through longValue(); null leaves the fresh row's cell
        // untouched.
        Number realmGet$maskChangeFlg = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$maskChangeFlg();
        if (realmGet$maskChangeFlg != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.maskChangeFlgIndex, rowIndex, realmGet$maskChangeFlg.longValue(), false);
        }
        String realmGet$gsThumbnailFile = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$gsThumbnailFile();
        if (realmGet$gsThumbnailFile != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.gsThumbnailFileIndex, rowIndex, realmGet$gsThumbnailFile, false);
        }
        String realmGet$movieFile = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$movieFile();
        if (realmGet$movieFile != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.movieFileIndex, rowIndex, realmGet$movieFile, false);
        }
        String realmGet$movieThumbnail_file = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$movieThumbnail_file();
        if (realmGet$movieThumbnail_file != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.movieThumbnail_fileIndex, rowIndex, realmGet$movieThumbnail_file, false);
        }
        String realmGet$audioFile = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$audioFile();
        if (realmGet$audioFile != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.audioFileIndex, rowIndex, realmGet$audioFile, false);
        }
        String realmGet$name = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
        }
        String realmGet$age = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$age();
        if (realmGet$age != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.ageIndex, rowIndex, realmGet$age, false);
        }
        String realmGet$ageMonth = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$ageMonth();
        if (realmGet$ageMonth != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.ageMonthIndex, rowIndex, realmGet$ageMonth, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.reactionIndex, rowIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$reaction(), false);
        String realmGet$tagSearch = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$tagSearch();
        if (realmGet$tagSearch != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tagSearchIndex, rowIndex, realmGet$tagSearch, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.saveFlgIndex, rowIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$saveFlg(), false);
        // Returns the index of the newly created row.
        return rowIndex;
    }

    /**
     * Does the same per-object writes as the single insert, but fetches the table, pointer and
     * column indexes once for the whole iterator, and reports results only through the cache.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(SharedGrowsnapData.class);
        long tableNativePtr = table.getNativePtr();
        SharedGrowsnapDataColumnInfo columnInfo = (SharedGrowsnapDataColumnInfo) realm.getSchema().getColumnInfo(SharedGrowsnapData.class);
        long pkColumnIndex = columnInfo.accountGrowsnapIdIndex;
        SharedGrowsnapData object = null;
        while (objects.hasNext()) {
            object = (SharedGrowsnapData) objects.next();
            // Objects already in the cache were handled earlier and are skipped, so a duplicate
            // reference in the iterator is not inserted twice.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy proxy = (RealmObjectProxy) object;
                    if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        // A managed object at the same path is only recorded with its row index,
                        // and continue skips the field writes.
                        cache.put(object, proxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$accountGrowsnapId();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$accountGrowsnapId());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$accountGrowsnapId());
                } else {
                    // A duplicate key throws here and stops the loop; objects written earlier in
                    // the same call stay in the table.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                // Recorded before the writes, matching the single-object insert.
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.accountListIdIndex, rowIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$accountListId(), false);
                String realmGet$connectAccountName = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$connectAccountName();
                if (realmGet$connectAccountName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.connectAccountNameIndex, rowIndex, realmGet$connectAccountName, false);
                }
                String realmGet$connectAccountS3Dir = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$connectAccountS3Dir();
                if (realmGet$connectAccountS3Dir != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.connectAccountS3DirIndex, rowIndex, realmGet$connectAccountS3Dir, false);
                }
                java.util.Date realmGet$registerDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$registerDate();
                if (realmGet$registerDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.registerDateIndex, rowIndex, realmGet$registerDate.getTime(), false);
                }
                java.util.Date realmGet$updateDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$updateDate();
                if (realmGet$updateDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.updateDateIndex, rowIndex, realmGet$updateDate.getTime(), false);
                }
                java.util.Date realmGet$niShareDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$niShareDate();
                if (realmGet$niShareDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.niShareDateIndex, rowIndex, realmGet$niShareDate.getTime(), false);
                }
                Number realmGet$designCategoriesId = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$designCategoriesId();
                if (realmGet$designCategoriesId != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.designCategoriesIdIndex, rowIndex, realmGet$designCategoriesId.longValue(), false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.typeIndex, rowIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$type(), false);
                String realmGet$title = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$title();
                if (realmGet$title != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.titleIndex, rowIndex, realmGet$title, false);
                }
                java.util.Date realmGet$eventDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$eventDate();
                if (realmGet$eventDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.eventDateIndex, rowIndex, realmGet$eventDate.getTime(), false);
                }
                java.util.Date realmGet$endDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$endDate();
                if (realmGet$endDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.endDateIndex, rowIndex, realmGet$endDate.getTime(), false);
                }
                String realmGet$gsThumbnail = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$gsThumbnail();
                if (realmGet$gsThumbnail != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.gsThumbnailIndex, rowIndex, realmGet$gsThumbnail, false);
                }
                String realmGet$movie = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$movie();
                if (realmGet$movie != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.movieIndex, rowIndex, realmGet$movie, false);
                }
                String realmGet$movieThumbnail = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$movieThumbnail();
                if (realmGet$movieThumbnail != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.movieThumbnailIndex, rowIndex, realmGet$movieThumbnail, false);
                }
                String realmGet$audio = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$audio();
                if (realmGet$audio != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.audioIndex, rowIndex, realmGet$audio, false);
                }
                String realmGet$message = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$message();
                if (realmGet$message != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.messageIndex, rowIndex, realmGet$message, false);
                }
                String realmGet$weather = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$weather();
                if (realmGet$weather != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.weatherIndex, rowIndex, realmGet$weather, false);
                }
                String realmGet$place = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$place();
                if (realmGet$place != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.placeIndex, rowIndex, realmGet$place, false);
                }
                Number realmGet$maskChangeFlg = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$maskChangeFlg();
                if (realmGet$maskChangeFlg != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.maskChangeFlgIndex, rowIndex, realmGet$maskChangeFlg.longValue(), false);
                }
                String realmGet$gsThumbnailFile = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$gsThumbnailFile();
                if (realmGet$gsThumbnailFile != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.gsThumbnailFileIndex, rowIndex, realmGet$gsThumbnailFile, false);
                }
                String realmGet$movieFile = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$movieFile();
                if (realmGet$movieFile != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.movieFileIndex, rowIndex, realmGet$movieFile, false);
                }
                String realmGet$movieThumbnail_file = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$movieThumbnail_file();
                if (realmGet$movieThumbnail_file != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.movieThumbnail_fileIndex, rowIndex, realmGet$movieThumbnail_file, false);
                }
                String realmGet$audioFile = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$audioFile();
                if (realmGet$audioFile != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.audioFileIndex, rowIndex, realmGet$audioFile, false);
                }
                String realmGet$name = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$name();
                if (realmGet$name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
                }
                String realmGet$age = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$age();
                if (realmGet$age != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.ageIndex, rowIndex, realmGet$age, false);
                }
                String realmGet$ageMonth = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$ageMonth();
                if (realmGet$ageMonth != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.ageMonthIndex, rowIndex, realmGet$ageMonth, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.reactionIndex, rowIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$reaction(), false);
                String realmGet$tagSearch = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$tagSearch();
                if (realmGet$tagSearch != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tagSearchIndex, rowIndex, realmGet$tagSearch, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.saveFlgIndex, rowIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$saveFlg(), false);
            }
        }
    }

    /**
     * Like insert, but a row that already has the key is overwritten instead of rejected. Every
     * nullable field is written, using nativeSetNull when the source holds null, so no old value
     * from an existing row is left behind.
     */
    public static long insertOrUpdate(Realm realm, SharedGrowsnapData object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            // A managed object at the same path is returned by row index without being written
            // again.
            if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return proxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(SharedGrowsnapData.class);
        long tableNativePtr = table.getNativePtr();
        SharedGrowsnapDataColumnInfo columnInfo = (SharedGrowsnapDataColumnInfo) realm.getSchema().getColumnInfo(SharedGrowsnapData.class);
        long pkColumnIndex = columnInfo.accountGrowsnapIdIndex;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$accountGrowsnapId();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$accountGrowsnapId());
        }
        // A row is created only when none has the key; otherwise rowIndex keeps pointing at the
        // found row, and the writes below overwrite it.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$accountGrowsnapId());
        }
        // Recorded before the fields are written, so the cache holds the row's index even if a
        // later write throws.
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.accountListIdIndex, rowIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$accountListId(), false);
        String realmGet$connectAccountName = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$connectAccountName();
        if (realmGet$connectAccountName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.connectAccountNameIndex, rowIndex, realmGet$connectAccountName, false);
        } else {
            // An explicit null is needed here because the row may already hold a value in this
            // column from an earlier write.
            Table.nativeSetNull(tableNativePtr, columnInfo.connectAccountNameIndex, rowIndex, false);
        }
        String realmGet$connectAccountS3Dir = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$connectAccountS3Dir();
        if (realmGet$connectAccountS3Dir != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.connectAccountS3DirIndex, rowIndex, realmGet$connectAccountS3Dir, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.connectAccountS3DirIndex, rowIndex, false);
        }
        java.util.Date realmGet$registerDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$registerDate();
        if (realmGet$registerDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.registerDateIndex, rowIndex, realmGet$registerDate.getTime(), false);
        } else {
            // Clears an existing timestamp when the source date is null, so the old date does not
            // survive the update.
            Table.nativeSetNull(tableNativePtr, columnInfo.registerDateIndex, rowIndex, false);
        }
        java.util.Date realmGet$updateDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$updateDate();
        if (realmGet$updateDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.updateDateIndex, rowIndex, realmGet$updateDate.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.updateDateIndex, rowIndex, false);
        }
        java.util.Date realmGet$niShareDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$niShareDate();
        if (realmGet$niShareDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.niShareDateIndex, rowIndex, realmGet$niShareDate.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.niShareDateIndex, rowIndex, false);
        }
        Number realmGet$designCategoriesId = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$designCategoriesId();
        if (realmGet$designCategoriesId != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.designCategoriesIdIndex, rowIndex, realmGet$designCategoriesId.longValue(), false);
        } else {
            // Clears an existing integer when the source Integer is null.
            Table.nativeSetNull(tableNativePtr, columnInfo.designCategoriesIdIndex, rowIndex, false);
        }
        // Required integers are overwritten unconditionally, just as in insert.
        Table.nativeSetLong(tableNativePtr, columnInfo.typeIndex, rowIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$type(), false);
        String realmGet$title = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$title();
        if (realmGet$title != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.titleIndex, rowIndex, realmGet$title, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.titleIndex, rowIndex, false);
        }
        java.util.Date realmGet$eventDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$eventDate();
        if (realmGet$eventDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.eventDateIndex, rowIndex, realmGet$eventDate.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.eventDateIndex, rowIndex, false);
        }
        java.util.Date realmGet$endDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$endDate();
        if (realmGet$endDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.endDateIndex, rowIndex, realmGet$endDate.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.endDateIndex, rowIndex, false);
        }
        String realmGet$gsThumbnail = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$gsThumbnail();
        if (realmGet$gsThumbnail != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.gsThumbnailIndex, rowIndex, realmGet$gsThumbnail, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.gsThumbnailIndex, rowIndex, false);
        }
        String realmGet$movie = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$movie();
        if (realmGet$movie != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.movieIndex, rowIndex, realmGet$movie, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.movieIndex, rowIndex, false);
        }
        String realmGet$movieThumbnail = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$movieThumbnail();
        if (realmGet$movieThumbnail != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.movieThumbnailIndex, rowIndex, realmGet$movieThumbnail, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.movieThumbnailIndex, rowIndex, false);
        }
        String realmGet$audio = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$audio();
        if (realmGet$audio != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.audioIndex, rowIndex, realmGet$audio, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.audioIndex, rowIndex, false);
        }
        String realmGet$message = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$message();
        if (realmGet$message != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.messageIndex, rowIndex, realmGet$message, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.messageIndex, rowIndex, false);
        }
        String realmGet$weather = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$weather();
        if (realmGet$weather != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.weatherIndex, rowIndex, realmGet$weather, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.weatherIndex, rowIndex, false);
        }
        String realmGet$place = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$place();
        if (realmGet$place != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.placeIndex, rowIndex, realmGet$place, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.placeIndex, rowIndex, false);
        }
        Number realmGet$maskChangeFlg = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$maskChangeFlg();
        if (realmGet$maskChangeFlg != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.maskChangeFlgIndex, rowIndex, realmGet$maskChangeFlg.longValue(), false);
        } else {
            // Clears the old value when the source's Integer is null, so an existing row loses its
            // previous number.
            Table.nativeSetNull(tableNativePtr, columnInfo.maskChangeFlgIndex, rowIndex, false);
        }
        String realmGet$gsThumbnailFile = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$gsThumbnailFile();
        if (realmGet$gsThumbnailFile != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.gsThumbnailFileIndex, rowIndex, realmGet$gsThumbnailFile, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.gsThumbnailFileIndex, rowIndex, false);
        }
        String realmGet$movieFile = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$movieFile();
        if (realmGet$movieFile != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.movieFileIndex, rowIndex, realmGet$movieFile, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.movieFileIndex, rowIndex, false);
        }
        String realmGet$movieThumbnail_file = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$movieThumbnail_file();
        if (realmGet$movieThumbnail_file != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.movieThumbnail_fileIndex, rowIndex, realmGet$movieThumbnail_file, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.movieThumbnail_fileIndex, rowIndex, false);
        }
        String realmGet$audioFile = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$audioFile();
        if (realmGet$audioFile != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.audioFileIndex, rowIndex, realmGet$audioFile, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.audioFileIndex, rowIndex, false);
        }
        String realmGet$name = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.nameIndex, rowIndex, false);
        }
        String realmGet$age = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$age();
        if (realmGet$age != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.ageIndex, rowIndex, realmGet$age, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.ageIndex, rowIndex, false);
        }
        String realmGet$ageMonth = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$ageMonth();
        if (realmGet$ageMonth != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.ageMonthIndex, rowIndex, realmGet$ageMonth, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.ageMonthIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.reactionIndex, rowIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$reaction(), false);
        String realmGet$tagSearch = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$tagSearch();
        if (realmGet$tagSearch != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.tagSearchIndex, rowIndex, realmGet$tagSearch, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.tagSearchIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.saveFlgIndex, rowIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$saveFlg(), false);
        // Returns the index of the row that was found or created.
        return rowIndex;
    }

    /**
     * The bulk form of insertOrUpdate. It looks up the table and indexes once, then for each
     * uncached object finds or creates the row by key and overwrites every column, writing nulls
     * explicitly.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(SharedGrowsnapData.class);
        long tableNativePtr = table.getNativePtr();
        SharedGrowsnapDataColumnInfo columnInfo = (SharedGrowsnapDataColumnInfo) realm.getSchema().getColumnInfo(SharedGrowsnapData.class);
        long pkColumnIndex = columnInfo.accountGrowsnapIdIndex;
        SharedGrowsnapData object = null;
        while (objects.hasNext()) {
            object = (SharedGrowsnapData) objects.next();
            // Objects already in the cache are skipped, so repeated references in the iterator are
            // written once.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy proxy = (RealmObjectProxy) object;
                    if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        // A managed object at the same path is recorded with its existing row
                        // index, and its fields are not rewritten.
                        cache.put(object, proxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$accountGrowsnapId();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$accountGrowsnapId());
                }
                // There is no duplicate check: a matching row is reused and overwritten field by
                // field below.
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$accountGrowsnapId());
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.accountListIdIndex, rowIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$accountListId(), false);
                String realmGet$connectAccountName = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$connectAccountName();
                if (realmGet$connectAccountName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.connectAccountNameIndex, rowIndex, realmGet$connectAccountName, false);
                } else {
                    // Explicit null, because an existing row may hold an old value in this column.
                    Table.nativeSetNull(tableNativePtr, columnInfo.connectAccountNameIndex, rowIndex, false);
                }
                String realmGet$connectAccountS3Dir = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$connectAccountS3Dir();
                if (realmGet$connectAccountS3Dir != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.connectAccountS3DirIndex, rowIndex, realmGet$connectAccountS3Dir, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.connectAccountS3DirIndex, rowIndex, false);
                }
                java.util.Date realmGet$registerDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$registerDate();
                if (realmGet$registerDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.registerDateIndex, rowIndex, realmGet$registerDate.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.registerDateIndex, rowIndex, false);
                }
                java.util.Date realmGet$updateDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$updateDate();
                if (realmGet$updateDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.updateDateIndex, rowIndex, realmGet$updateDate.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.updateDateIndex, rowIndex, false);
                }
                java.util.Date realmGet$niShareDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$niShareDate();
                if (realmGet$niShareDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.niShareDateIndex, rowIndex, realmGet$niShareDate.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.niShareDateIndex, rowIndex, false);
                }
                Number realmGet$designCategoriesId = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$designCategoriesId();
                if (realmGet$designCategoriesId != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.designCategoriesIdIndex, rowIndex, realmGet$designCategoriesId.longValue(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.designCategoriesIdIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.typeIndex, rowIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$type(), false);
                String realmGet$title = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$title();
                if (realmGet$title != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.titleIndex, rowIndex, realmGet$title, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.titleIndex, rowIndex, false);
                }
                java.util.Date realmGet$eventDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$eventDate();
                if (realmGet$eventDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.eventDateIndex, rowIndex, realmGet$eventDate.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.eventDateIndex, rowIndex, false);
                }
                java.util.Date realmGet$endDate = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$endDate();
                if (realmGet$endDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.endDateIndex, rowIndex, realmGet$endDate.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.endDateIndex, rowIndex, false);
                }
                String realmGet$gsThumbnail = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$gsThumbnail();
                if (realmGet$gsThumbnail != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.gsThumbnailIndex, rowIndex, realmGet$gsThumbnail, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.gsThumbnailIndex, rowIndex, false);
                }
                String realmGet$movie = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$movie();
                if (realmGet$movie != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.movieIndex, rowIndex, realmGet$movie, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.movieIndex, rowIndex, false);
                }
                String realmGet$movieThumbnail = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$movieThumbnail();
                if (realmGet$movieThumbnail != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.movieThumbnailIndex, rowIndex, realmGet$movieThumbnail, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.movieThumbnailIndex, rowIndex, false);
                }
                String realmGet$audio = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$audio();
                if (realmGet$audio != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.audioIndex, rowIndex, realmGet$audio, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.audioIndex, rowIndex, false);
                }
                String realmGet$message = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$message();
                if (realmGet$message != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.messageIndex, rowIndex, realmGet$message, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.messageIndex, rowIndex, false);
                }
                String realmGet$weather = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$weather();
                if (realmGet$weather != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.weatherIndex, rowIndex, realmGet$weather, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.weatherIndex, rowIndex, false);
                }
                String realmGet$place = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$place();
                if (realmGet$place != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.placeIndex, rowIndex, realmGet$place, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.placeIndex, rowIndex, false);
                }
                Number realmGet$maskChangeFlg = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$maskChangeFlg();
                if (realmGet$maskChangeFlg != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.maskChangeFlgIndex, rowIndex, realmGet$maskChangeFlg.longValue(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.maskChangeFlgIndex, rowIndex, false);
                }
                String realmGet$gsThumbnailFile = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$gsThumbnailFile();
                if (realmGet$gsThumbnailFile != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.gsThumbnailFileIndex, rowIndex, realmGet$gsThumbnailFile, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.gsThumbnailFileIndex, rowIndex, false);
                }
                String realmGet$movieFile = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$movieFile();
                if (realmGet$movieFile != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.movieFileIndex, rowIndex, realmGet$movieFile, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.movieFileIndex, rowIndex, false);
                }
                String realmGet$movieThumbnail_file = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$movieThumbnail_file();
                if (realmGet$movieThumbnail_file != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.movieThumbnail_fileIndex, rowIndex, realmGet$movieThumbnail_file, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.movieThumbnail_fileIndex, rowIndex, false);
                }
                String realmGet$audioFile = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$audioFile();
                if (realmGet$audioFile != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.audioFileIndex, rowIndex, realmGet$audioFile, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.audioFileIndex, rowIndex, false);
                }
                String realmGet$name = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$name();
                if (realmGet$name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.nameIndex, rowIndex, false);
                }
                String realmGet$age = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$age();
                if (realmGet$age != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.ageIndex, rowIndex, realmGet$age, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.ageIndex, rowIndex, false);
                }
                String realmGet$ageMonth = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$ageMonth();
                if (realmGet$ageMonth != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.ageMonthIndex, rowIndex, realmGet$ageMonth, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.ageMonthIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.reactionIndex, rowIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$reaction(), false);
                String realmGet$tagSearch = ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$tagSearch();
                if (realmGet$tagSearch != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.tagSearchIndex, rowIndex, realmGet$tagSearch, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.tagSearchIndex, rowIndex, false);
                }
                // The last column written; after it the loop moves on to the next object.
                Table.nativeSetLong(tableNativePtr, columnInfo.saveFlgIndex, rowIndex, ((jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) object).realmGet$saveFlg(), false);
            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed object, sharing a cache with the caller so each source
     * maps to one standalone copy per call. It returns null past maxDepth or for a null source:
     * currentDepth 2 with maxDepth 1 yields null.
     */
    public static SharedGrowsnapData createDetachedCopy(SharedGrowsnapData realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        SharedGrowsnapData standaloneObject;
        // First visit: a new plain instance is created and cached with the current depth before
        // its fields are filled.
        if (cachedObject == null) {
            standaloneObject = new SharedGrowsnapData();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
        } else {
            // An earlier copy made at the same or a shallower depth is returned as is. If this
            // visit is shallower, for example cached minDepth 2 and currentDepth 1, the same
            // object is filled again and minDepth is lowered to 1.
            if (currentDepth >= cachedObject.minDepth) {
                return (SharedGrowsnapData)cachedObject.object;
            }
            standaloneObject = (SharedGrowsnapData)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface standaloneObjectProxy = (jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface)standaloneObject;
        jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface realmObjectProxy = (jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface)realmObject;
        // The key is copied too, unlike in copy and update, because standaloneObject is a plain
        // model instance, not this proxy class.
        standaloneObjectProxy.realmSet$accountGrowsnapId(realmObjectProxy.realmGet$accountGrowsnapId());
        standaloneObjectProxy.realmSet$accountListId(realmObjectProxy.realmGet$accountListId());
        standaloneObjectProxy.realmSet$connectAccountName(realmObjectProxy.realmGet$connectAccountName());
        standaloneObjectProxy.realmSet$connectAccountS3Dir(realmObjectProxy.realmGet$connectAccountS3Dir());
        standaloneObjectProxy.realmSet$registerDate(realmObjectProxy.realmGet$registerDate());
        standaloneObjectProxy.realmSet$updateDate(realmObjectProxy.realmGet$updateDate());
        standaloneObjectProxy.realmSet$niShareDate(realmObjectProxy.realmGet$niShareDate());
        standaloneObjectProxy.realmSet$designCategoriesId(realmObjectProxy.realmGet$designCategoriesId());
        standaloneObjectProxy.realmSet$type(realmObjectProxy.realmGet$type());
        standaloneObjectProxy.realmSet$title(realmObjectProxy.realmGet$title());
        standaloneObjectProxy.realmSet$eventDate(realmObjectProxy.realmGet$eventDate());
        standaloneObjectProxy.realmSet$endDate(realmObjectProxy.realmGet$endDate());
        standaloneObjectProxy.realmSet$gsThumbnail(realmObjectProxy.realmGet$gsThumbnail());
        standaloneObjectProxy.realmSet$movie(realmObjectProxy.realmGet$movie());
        standaloneObjectProxy.realmSet$movieThumbnail(realmObjectProxy.realmGet$movieThumbnail());
        standaloneObjectProxy.realmSet$audio(realmObjectProxy.realmGet$audio());
        standaloneObjectProxy.realmSet$message(realmObjectProxy.realmGet$message());
        // weather is read from the managed row, where the schema requires a value.
        standaloneObjectProxy.realmSet$weather(realmObjectProxy.realmGet$weather());
        standaloneObjectProxy.realmSet$place(realmObjectProxy.realmGet$place());
        standaloneObjectProxy.realmSet$maskChangeFlg(realmObjectProxy.realmGet$maskChangeFlg());
        standaloneObjectProxy.realmSet$gsThumbnailFile(realmObjectProxy.realmGet$gsThumbnailFile());
        standaloneObjectProxy.realmSet$movieFile(realmObjectProxy.realmGet$movieFile());
        standaloneObjectProxy.realmSet$movieThumbnail_file(realmObjectProxy.realmGet$movieThumbnail_file());
        standaloneObjectProxy.realmSet$audioFile(realmObjectProxy.realmGet$audioFile());
        standaloneObjectProxy.realmSet$name(realmObjectProxy.realmGet$name());
        standaloneObjectProxy.realmSet$age(realmObjectProxy.realmGet$age());
        standaloneObjectProxy.realmSet$ageMonth(realmObjectProxy.realmGet$ageMonth());
        standaloneObjectProxy.realmSet$reaction(realmObjectProxy.realmGet$reaction());
        standaloneObjectProxy.realmSet$tagSearch(realmObjectProxy.realmGet$tagSearch());
        standaloneObjectProxy.realmSet$saveFlg(realmObjectProxy.realmGet$saveFlg());
        // Returns the same instance that the cache holds for this source.
        return standaloneObject;
    }

    /**
     * Overwrites every non-key field of the managed target with the source's values through the
     * setters and returns the target. The key is not copied, because the two already share it and
     * the key setter would throw.
     */
    static SharedGrowsnapData update(Realm realm, SharedGrowsnapData realmObject, SharedGrowsnapData newObject, Map<RealmModel, RealmObjectProxy> cache) {
        jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface realmObjectTarget = (jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) realmObject;
        jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface realmObjectSource = (jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxyInterface) newObject;
        // Each setter runs on a constructed proxy, so each one checks the Realm's validity and
        // needs a write transaction.
        realmObjectTarget.realmSet$accountListId(realmObjectSource.realmGet$accountListId());
        realmObjectTarget.realmSet$connectAccountName(realmObjectSource.realmGet$connectAccountName());
        realmObjectTarget.realmSet$connectAccountS3Dir(realmObjectSource.realmGet$connectAccountS3Dir());
        realmObjectTarget.realmSet$registerDate(realmObjectSource.realmGet$registerDate());
        realmObjectTarget.realmSet$updateDate(realmObjectSource.realmGet$updateDate());
        realmObjectTarget.realmSet$niShareDate(realmObjectSource.realmGet$niShareDate());
        realmObjectTarget.realmSet$designCategoriesId(realmObjectSource.realmGet$designCategoriesId());
        realmObjectTarget.realmSet$type(realmObjectSource.realmGet$type());
        realmObjectTarget.realmSet$title(realmObjectSource.realmGet$title());
        realmObjectTarget.realmSet$eventDate(realmObjectSource.realmGet$eventDate());
        realmObjectTarget.realmSet$endDate(realmObjectSource.realmGet$endDate());
        realmObjectTarget.realmSet$gsThumbnail(realmObjectSource.realmGet$gsThumbnail());
        realmObjectTarget.realmSet$movie(realmObjectSource.realmGet$movie());
        realmObjectTarget.realmSet$movieThumbnail(realmObjectSource.realmGet$movieThumbnail());
        realmObjectTarget.realmSet$audio(realmObjectSource.realmGet$audio());
        realmObjectTarget.realmSet$message(realmObjectSource.realmGet$message());
        // A null weather on the source throws here, leaving any fields already copied in place.
        realmObjectTarget.realmSet$weather(realmObjectSource.realmGet$weather());
        realmObjectTarget.realmSet$place(realmObjectSource.realmGet$place());
        realmObjectTarget.realmSet$maskChangeFlg(realmObjectSource.realmGet$maskChangeFlg());
        realmObjectTarget.realmSet$gsThumbnailFile(realmObjectSource.realmGet$gsThumbnailFile());
        realmObjectTarget.realmSet$movieFile(realmObjectSource.realmGet$movieFile());
        realmObjectTarget.realmSet$movieThumbnail_file(realmObjectSource.realmGet$movieThumbnail_file());
        realmObjectTarget.realmSet$audioFile(realmObjectSource.realmGet$audioFile());
        realmObjectTarget.realmSet$name(realmObjectSource.realmGet$name());
        realmObjectTarget.realmSet$age(realmObjectSource.realmGet$age());
        realmObjectTarget.realmSet$ageMonth(realmObjectSource.realmGet$ageMonth());
        realmObjectTarget.realmSet$reaction(realmObjectSource.realmGet$reaction());
        realmObjectTarget.realmSet$tagSearch(realmObjectSource.realmGet$tagSearch());
        realmObjectTarget.realmSet$saveFlg(realmObjectSource.realmGet$saveFlg());
        return realmObject;
    }

    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("SharedGrowsnapData = proxy[");
        stringBuilder.append("{accountGrowsnapId:");
        stringBuilder.append(realmGet$accountGrowsnapId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{accountListId:");
        stringBuilder.append(realmGet$accountListId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{connectAccountName:");
        // Nullable fields print the text null. The getter is called twice, once for the test and
        // once for the value, so each call repeats the Realm validity check.
        stringBuilder.append(realmGet$connectAccountName() != null ? realmGet$connectAccountName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{connectAccountS3Dir:");
        stringBuilder.append(realmGet$connectAccountS3Dir() != null ? realmGet$connectAccountS3Dir() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{registerDate:");
        // A Date is appended using its own toString, which formats it in the default time zone.
        stringBuilder.append(realmGet$registerDate() != null ? realmGet$registerDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{updateDate:");
        stringBuilder.append(realmGet$updateDate() != null ? realmGet$updateDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{niShareDate:");
        stringBuilder.append(realmGet$niShareDate() != null ? realmGet$niShareDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{designCategoriesId:");
        stringBuilder.append(realmGet$designCategoriesId() != null ? realmGet$designCategoriesId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        stringBuilder.append(realmGet$type());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{title:");
        stringBuilder.append(realmGet$title() != null ? realmGet$title() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{eventDate:");
        stringBuilder.append(realmGet$eventDate() != null ? realmGet$eventDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{endDate:");
        stringBuilder.append(realmGet$endDate() != null ? realmGet$endDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{gsThumbnail:");
        stringBuilder.append(realmGet$gsThumbnail() != null ? realmGet$gsThumbnail() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{movie:");
        stringBuilder.append(realmGet$movie() != null ? realmGet$movie() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{movieThumbnail:");
        stringBuilder.append(realmGet$movieThumbnail() != null ? realmGet$movieThumbnail() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{audio:");
        stringBuilder.append(realmGet$audio() != null ? realmGet$audio() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{message:");
        stringBuilder.append(realmGet$message() != null ? realmGet$message() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{weather:");
        // weather and the primitive fields are appended without a null test; StringBuilder.append
        // would print null for a null String anyway.
        stringBuilder.append(realmGet$weather());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{place:");
        stringBuilder.append(realmGet$place() != null ? realmGet$place() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{maskChangeFlg:");
        stringBuilder.append(realmGet$maskChangeFlg() != null ? realmGet$maskChangeFlg() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{gsThumbnailFile:");
        stringBuilder.append(realmGet$gsThumbnailFile() != null ? realmGet$gsThumbnailFile() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{movieFile:");
        stringBuilder.append(realmGet$movieFile() != null ? realmGet$movieFile() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{movieThumbnail_file:");
        stringBuilder.append(realmGet$movieThumbnail_file() != null ? realmGet$movieThumbnail_file() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{audioFile:");
        stringBuilder.append(realmGet$audioFile() != null ? realmGet$audioFile() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(realmGet$name() != null ? realmGet$name() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{age:");
        stringBuilder.append(realmGet$age() != null ? realmGet$age() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ageMonth:");
        stringBuilder.append(realmGet$ageMonth() != null ? realmGet$ageMonth() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{reaction:");
        stringBuilder.append(realmGet$reaction());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tagSearch:");
        stringBuilder.append(realmGet$tagSearch() != null ? realmGet$tagSearch() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{saveFlg:");
        stringBuilder.append(realmGet$saveFlg());
        stringBuilder.append("}");
        // Closes the bracket opened at the start of the builder.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Starts from a non-zero seed, so a null path and a null table name still mix in a nonzero
        // value.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by XORing its high and low halves before the
        // cast.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        io.realm.jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxy aSharedGrowsnapData = (io.realm.jp_co_welvelix_growsnap_db_model_SharedGrowsnapDataRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aSharedGrowsnapData.proxyState.getRealm$realm().getPath();
        // A null-aware comparison: two null paths count as equal, and exactly one null counts as
        // different.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aSharedGrowsnapData.proxyState.getRow$realm().getTable().getName();
        // Uses the same null-aware rule for table names as for the paths above.
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row index is compared last. Rows in different tables can share an index, which is why
        // the table name is checked first.
        if (proxyState.getRow$realm().getIndex() != aSharedGrowsnapData.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }
}
