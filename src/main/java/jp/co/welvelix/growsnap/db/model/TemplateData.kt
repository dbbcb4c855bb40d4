/*
 * Turns one template entry of a theme, received as a ThemeTemplatesModel, into a Realm row keyed
 * by templateId and grouped by themeListId. The secondary constructor converts the model's fields,
 * and the instance methods then write, read or delete rows through a RealmWrapper.
 * ThemeData.upsert calls upsertNoTransaction for each of its templates inside its own transaction.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.co.welvelix.growsnap.api.model.ThemeTemplatesModel
import jp.co.welvelix.growsnap.common.RealmWrapper

open class TemplateData (): RealmObject() {
    @PrimaryKey
    var templateId :Int? = null
    var themeListId :Int? = null
    var templateUpdateDate :Date? = null
    var thumbnail :String? = null
    var thumbnailUpdateDate :Date? = null
    var favoriteFlg :Int? = null

    /**
     * Runs after the null property initializers, so a bare TemplateData() has -1 ids and a -1 flag
     * rather than null.
     */
    init {
        this.templateId = -1
        this.themeListId = -1
        this.favoriteFlg = -1
    }

    /**
     * Both arguments must be non-null for anything to be copied; otherwise the object keeps the -1
     * defaults set in init.
     */
    constructor(themeListId: Int? = null, themeTemplatesModel: ThemeTemplatesModel? = null) : this() {
        if(themeListId != null && themeTemplatesModel != null) {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE)
            this.themeListId = themeListId
            templateId = themeTemplatesModel.template_id
            // An empty string, or text that does not match yyyy-MM-dd, leaves the date null
            // instead of throwing.
            templateUpdateDate = if(themeTemplatesModel.template_update_date != "") try { sdf.parse(themeTemplatesModel.template_update_date) } catch(e:Exception) { null } else null
            thumbnail = themeTemplatesModel.thumbnail
            thumbnailUpdateDate = if(themeTemplatesModel.thumbnail_update_date != "") try { sdf.parse(themeTemplatesModel.thumbnail_update_date) } catch(e:Exception) { null } else null
            favoriteFlg = themeTemplatesModel.favorite_flg
        }
    }

    fun upsert(db: RealmWrapper) {
        db.executeTransaction { realm -> realm.copyToRealmOrUpdate(this) }
    }

    /**
     * Opens no transaction, so the caller must already be inside one, as ThemeData.upsert is.
     */
    fun upsertNoTransaction(db: RealmWrapper) {
        db.copyToRealmOrUpdate(this)
    }

    /**
     * Deletes every template of the theme, not just this row; the argument overrides this object's
     * themeListId, so with neither set the query matches -1.
     */
    fun delete(db: RealmWrapper, themeListId: Int? = null) {
        val queryId = themeListId ?: this.themeListId
        db.executeTransaction { db.where(TemplateData::class.java).equalTo("themeListId", queryId).findAll().deleteAllFromRealm() }
    }

    /**
     * With a null id this returns every stored template, otherwise only that theme's templates, as
     * Realm results rather than copies.
     */
    fun select(db: RealmWrapper, themeListId: Int? = null): List<TemplateData> {
        val result = if(themeListId == null) {
            db.where(TemplateData::class.java).findAll()
        } else {
            db.where(TemplateData::class.java).equalTo("themeListId", themeListId).findAll()
        }
        return result
    }

    fun selectOne(db: RealmWrapper, themeListId: Int): ThemeData? {
        return db.where(ThemeData::class.java).equalTo("themeListId", themeListId).findFirst()
    }

    /**
     * Passing false skips the wrapping transaction, so the call can run inside a transaction the
     * caller already holds.
     */
    fun deleteAll(db: RealmWrapper, transaction: Boolean = true) {
        if(transaction) {
            db.executeTransaction { realm ->
                realm.delete(TemplateData::class.java)
            }
        } else {
            db.delete(TemplateData::class.java)
        }
    }
}
