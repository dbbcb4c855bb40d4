/*
 * Defines a Realm-stored record for a family member or tag, keyed by accountTagId, along with
 * helpers that look it up. A record can be built empty, from a type and a name, or from an API
 * TagModel, whose yyyy-MM-dd date strings are parsed into Date. The lookups read through
 * RealmWrapper: selectOne and select(tagIdList) return the objects found in the database, while
 * select(accountListId) and copyData build new unmanaged copies.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.co.welvelix.growsnap.api.model.TagModel
import jp.co.welvelix.growsnap.common.RealmWrapper

open class TagData : RealmObject {

    /**
     * The no-argument constructor sets this to -1 instead of the declared 0.
     */
    @PrimaryKey
    var accountTagId: Int = 0

    var registerDate: String = ""
    var updateDate: String = ""
    var deleteDate: String = ""
    var accountListId: Int = 0
    var type: Int = TYPE_FAMILY
    var lastName: String = ""
    var firstName: String = ""
    var name: String = ""
    var alphabet: String = ""
    var gender: Int = 0
    var relationship: Int = 0
    var birthday: Date? = null
    var anniversary: Date? = null
    var photo: String = ""
    var userFlg: Int = 0
    var childrenFlg: Int = 0
    var deleteFlg: Int = 0

    // realmには保存しない
    @Ignore
    open var growsnapList: List<GrowsnapMainData>? = null

    // realmには保存しない
    @Ignore
    open var unselectedImageNumber: Int = 1

    @Ignore
    open var selected: Boolean = false

    /**
     * Every other constructor calls this one first, so -1 ids, empty strings and
     * unselectedImageNumber 1 are the starting values.
     */
    constructor() {
        accountTagId = -1
        registerDate = ""
        updateDate = ""
        deleteDate = ""
        accountListId = -1
        type = TYPE_FAMILY
        lastName = ""
        firstName = ""
        name = ""
        alphabet = ""
        photo = ""
        unselectedImageNumber = 1
    }

    /**
     * Fields not set here keep the defaults from the base constructor, so accountTagId stays -1.
     */
    constructor(type: Int, name: String): this() {
        this.type = type
        this.name = name
    }

    constructor(tagModel: TagModel): this() {
        accountTagId = tagModel.accountTagId
        accountListId = tagModel.accountListId
        registerDate = tagModel.registerDate
        updateDate = tagModel.updateDate
        deleteDate = tagModel.deleteDate
        type = tagModel.type
        lastName = tagModel.lastName
        firstName = tagModel.firstName
        name = tagModel.name
        alphabet = tagModel.alphabet
        gender = tagModel.gender
        relationship = tagModel.relationship
        photo = tagModel.photo
        userFlg = tagModel.userFlg
        childrenFlg = tagModel.childrenFlg
        deleteFlg = tagModel.deleteFlg

        // "0000-00-00" は日付なしとして扱う
        val mFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        // "0000-00-00" gives null without parsing, and a string that fails to parse, such as
        // "abc", also gives null through the catch.
        birthday =  if (tagModel.birthday != "0000-00-00") {
            try { mFormatter.parse(tagModel.birthday) } catch (e: Exception) { null }
        } else null

        anniversary = if (tagModel.anniversary != "0000-00-00") {
             try { mFormatter.parse(tagModel.anniversary) } catch (e: Exception) { null }
        } else null
    }

    /**
     * Returns the first match, or null when no row has that id.
     */
    fun selectOne(db: RealmWrapper, accountTagId: Int): TagData? {
        return db.where(TagData::class.java).equalTo("accountTagId", accountTagId).findFirst()
    }

    fun select(db: RealmWrapper, tagIdList: List<Int>): List<TagData> {
        // Ids with no row are dropped and the result keeps the order of tagIdList, so [3, 99, 1]
        // with no row for 99 gives the tags for 3 and 1.
        return tagIdList.map { selectOne(db, it) }.filter { it != null }.mapNotNull { it }
    }

    fun select(db: RealmWrapper, accountListId: Int? = null): List<TagData> {
        // With an account list, rows are sorted by type and then by id, which puts TYPE_FAMILY (1)
        // before TYPE_TAG (2); with no account list, all rows are sorted by id alone.
        val result: RealmResults<TagData>  = if (accountListId != null) {
            db.where(TagData::class.java).equalTo("accountListId", accountListId).findAll()
                .sort(arrayOf("type", "accountTagId"), arrayOf(Sort.ASCENDING, Sort.ASCENDING))
        } else {
            db.where(TagData::class.java).findAll().sort("accountTagId")
        }

        var mList = arrayListOf<TagData>()
        result.forEach {
            // The copy leaves out registerDate, updateDate, deleteDate and relationship, so those
            // keep the constructor defaults.
            val tagData = TagData().apply {
                accountTagId    = it.accountTagId
                this.accountListId   = it.accountListId
                type            = it.type
                lastName        = it.lastName
                firstName       = it.firstName
                name            = it.name
                alphabet        = it.alphabet
                gender          = it.gender
                birthday        = it.birthday
                anniversary     = it.anniversary
                photo           = it.photo
                userFlg         = it.userFlg
                childrenFlg     = it.childrenFlg
                deleteFlg       = it.deleteFlg
            }
            mList.add(tagData)
        }
        return mList
    }

    companion object {
        const val TYPE_FAMILY = 1
        const val TYPE_TAG = 2
        /**
         * These are the values stored in childrenFlg.
         */
        const val CHILDREN_FLG_ON = 1
        const val CHILDREN_FLG_OFF = 0

        fun copyData(data: TagData): TagData {
            return TagData().apply {
                accountTagId = data.accountTagId
                registerDate = data.registerDate
                updateDate = data.updateDate
                deleteDate = data.deleteDate
                accountListId = data.accountListId
                type = data.type
                lastName = data.lastName
                firstName = data.firstName
                name = data.name
                alphabet = data.alphabet
                gender = data.gender
                relationship = data.relationship
                birthday = data.birthday
                anniversary = data.anniversary
                photo = data.photo
                userFlg = data.userFlg
                childrenFlg = data.childrenFlg
                deleteFlg = data.deleteFlg
            }
        }
    }

}
