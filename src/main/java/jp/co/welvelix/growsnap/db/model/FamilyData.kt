/*
 * Holds one family member as a Realm record tied to an account list, built from a
 * FamilySettingFamilyModel. The constructor maps the model's snake_case fields and parses the
 * birthday string as yyyy-MM-dd, leaving it null when the string is empty or can't be parsed.
 * copyData builds a fresh instance carrying all seven fields of an existing one.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.co.welvelix.growsnap.api.model.FamilySettingFamilyModel

/**
 * 家族
 */
open class FamilyData() : RealmObject() {

    /**
     * 家族リストID
     */
     @PrimaryKey
     var familyListId: Int = -1

    /**
     * アカウントリストID
     */
    var accountListId: Int = -1

    /**
     * 名
     */
    var firstName: String? = null

    /**
     * 姓
     */
    var lastName: String? = null

    /**
     * 氏名
     */
    var name: String? = null

    /**
     * 家族構成
     */
    var relation: Int? = null             // 0 初期値  1 父  2 母  3 祖父  4 祖母  5 親族ほか

    /**
     * 生年月日
     */
    var birthday: Date? = null




    companion object {
        /**
         * Uses the no-arg constructor, so the result is a standalone object separate from any
         * Realm instance that holds data.
         */
        fun copyData(data: FamilyData): FamilyData {
            val obj = FamilyData()
            obj.familyListId = data.familyListId
            obj.lastName = data.lastName
            obj.firstName = data.firstName
            obj.name = data.name
            obj.relation = data.relation
            obj.birthday = data.birthday
            obj.accountListId = data.accountListId
            return obj
        }
    }


    constructor(familyModel: FamilySettingFamilyModel, accountListId: Int) : this() {
        this.accountListId = accountListId
        this.familyListId = familyModel.family_list_id
        this.firstName = familyModel.first_name
        this.lastName = familyModel.last_name
        this.name = familyModel.name
        // The raw code is stored without checking it against Relationship.
        this.relation = familyModel.relationship
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN)
        var date: Date? = null
        // An empty string skips parsing, and any exception from a malformed value is swallowed, so
        // birthday stays null in both cases.
        if (familyModel.birthday != "") {
            try {
                date = df.parse(familyModel.birthday)
            } catch (e: Exception) {
                // 解析できない日付は null とする
            }
        }
        this.birthday = date
    }

    /**
     * The ids 0 to 5 mirror the codes listed beside relation, which stores the bare Int, so any
     * match against this enum is by id.
     */
    enum class Relationship(val id: Int) {
        未設定(0),
        父(1),
        母(2),
        祖父(3),
        祖母(4),
        親族ほか(5)
    }
}
