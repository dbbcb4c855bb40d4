/*
 * Stores one theme of an account, built from a ThemeModel, as a Realm row keyed by themeListId,
 * with its templates kept as TemplateData rows that share that id. The templates list is not
 * persisted with the theme row: upsert writes each entry as its own row, and select rebuilds the
 * list by querying the templates of each theme. select returns detached copies filled field by
 * field, while selectOne returns the stored object as Realm gives it.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

import java.text.SimpleDateFormat
import java.util.Date

import jp.co.welvelix.growsnap.api.model.ThemeModel
import jp.co.welvelix.growsnap.common.RealmWrapper

open class ThemeData() :RealmObject() {
    @PrimaryKey
    var themeListId :Int? = null
    var accountListId:Int? = null
    var themeFeatureId:Int? = null
    var themeCategoryId:Int? = null
    var updateDate:Date? = null
    var limitStartDate:Date? = null
    var limitFinishDate:Date? = null
    var title:String? = null
    var description:String? = null
    /**
     * Kept only in memory; select refills it and upsert writes its entries out as separate
     * TemplateData rows.
     */
    @Ignore
    var templates:ArrayList<TemplateData> = ArrayList<TemplateData>()
    init {
        this.themeListId = -1
        this.accountListId = -1
        this.themeFeatureId = -1
        this.themeCategoryId = -1
    }

    /**
     * Templates are built after themeListId is assigned so each one carries this theme's id; a
     * null templates list in the model leaves an empty list.
     */
    constructor(accountListId: Int? = null, themeModel: ThemeModel? = null) : this() {
        if(accountListId != null && themeModel != null) {
            // Empty or unparseable date strings become null here, in the same way as in
            // TemplateData.
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            this.accountListId = accountListId
            themeListId = themeModel.theme_list_id
            themeFeatureId = themeModel.theme_feature_id
            themeCategoryId = themeModel.theme_category_id
            updateDate = if(themeModel.update_date != "") try { sdf.parse(themeModel.update_date) } catch(e:Exception) { null } else null
            limitStartDate = if(themeModel.limit_start_date != "") try { sdf.parse(themeModel.limit_start_date) } catch(e:Exception) { null } else null
            limitFinishDate = if(themeModel.limit_finish_date != "") try { sdf.parse(themeModel.limit_finish_date) } catch(e:Exception) { null } else null
            title = themeModel.title
            description = themeModel.description
            templates = ArrayList<TemplateData>()
            themeModel.templates?.forEach {
                templates.add(TemplateData(this.themeListId, it))
            }
        }
    }

    fun upsert(db: RealmWrapper) {
        db.executeTransaction { realm ->
            // drop the stored theme row before writing the current one and its templates
            db.where(ThemeData::class.java).equalTo("themeListId", themeListId).findAll().deleteAllFromRealm()
            // drop stored templates of this theme that the current template list no longer holds
            db.where(TemplateData::class.java).equalTo("themeListId", themeListId).findAll()
                .filter { stored -> templates.none { it.templateId == stored.templateId } }
                .forEach { it.deleteFromRealm() }
            // The theme and then each template are written in one transaction. For theme 5 with
            // stored templates 1, 2 and 3 and a current list of 2, 3 and 4, the filter above
            // deletes 1, and the loop updates 2 and 3 and inserts 4.
            realm.copyToRealmOrUpdate(this)
            templates.forEach {
                it.upsertNoTransaction(db)
            }
        }
    }

    /**
     * Builds unmanaged copies, each with its stored templates attached, so changes to the returned
     * objects are not written back unless upsert is called.
     */
    fun select(db: RealmWrapper, accountListId: Int? = null): List<ThemeData> {
        val result = mutableListOf<ThemeData>()
        val query = if(accountListId == null) {
            db.where(ThemeData::class.java).findAll()
        } else {
            db.where(ThemeData::class.java).equalTo("accountListId", accountListId).findAll()
        }
        query.forEach {
            // ThemeData() starts with -1 ids, and every one of them is overwritten below from the
            // stored row.
            val data = ThemeData()
            data.themeListId = it.themeListId
            data.accountListId = it.accountListId
            data.themeFeatureId = it.themeFeatureId
            data.themeCategoryId = it.themeCategoryId
            data.updateDate = it.updateDate
            data.limitStartDate = it.limitStartDate
            data.limitFinishDate = it.limitFinishDate
            data.title = it.title
            data.description = it.description
            // Runs one template query per theme, so n stored themes cost n extra queries.
            TemplateData().select(db, it.themeListId).forEach {
                val template = TemplateData()
                template.templateId = it.templateId
                template.themeListId = it.themeListId
                template.templateUpdateDate = it.templateUpdateDate
                template.thumbnail = it.thumbnail
                template.thumbnailUpdateDate = it.thumbnailUpdateDate
                template.favoriteFlg = it.favoriteFlg
                data.templates.add(template)
            }
            result.add(data)
        }
        return result
    }

    /**
     * Returns the first matching stored row or null; its templates are not loaded here.
     */
    fun selectOne(db: RealmWrapper, themeListId: Int): ThemeData? {
        return db.where(ThemeData::class.java).equalTo("themeListId", themeListId).findFirst()
    }

    /**
     * Passing false skips the transaction for callers already inside one; template rows are left
     * untouched either way.
     */
    fun deleteAll(db: RealmWrapper, transaction: Boolean = true) {
        if(transaction) {
            db.executeTransaction { realm ->
                realm.delete(ThemeData::class.java)
            }
        } else {
            db.delete(ThemeData::class.java)
        }
    }
}
