/*
 * Stores one child record in Realm, keyed by accountChildrenId and tied to an account through
 * accountListId, together with screen-only values that Realm does not persist. An instance comes
 * from the ChildModel constructor, which parses the birthday text, or from copyData, which clones
 * the seven stored columns. upsert writes the object inside a transaction run through
 * RealmWrapper. The select methods read rows back: the list select builds fresh copies, while
 * selectOne and the id-list select hand back the query results themselves.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import jp.co.welvelix.growsnap.api.model.ChildModel
import jp.co.welvelix.growsnap.common.RealmWrapper

open class ChildData() : RealmObject() {
    /**
     * Const
     */
    companion object {
        /*
         * Method
         * copy
         */
        fun copyData(data: ChildData): ChildData {
            // Only the seven stored columns are copied. The @Ignore fields, such as selected and
            // growsnapList, keep their defaults in the new object.
            val result: ChildData = ChildData()
            result.setAccountChildrenId(data.getAccountChildrenId())
            result.setName(data.getName())
            result.setAlphabet(data.getAlphabet())
            result.setBirthday(data.getBirthday())
            result.setGender(data.getGender())
            result.setPhoto(data.getPhoto())
            result.setAccountListId(data.getAccountListId())

            return result
        }
    }

    /*
     * Column
     */
    @PrimaryKey
    @get:JvmName("accountChildrenId") @set:JvmName("accountChildrenId") var accountChildrenId: Int = 0

    /**
     * Each column gives its JVM getter and setter the property's own name. Otherwise the generated
     * getX and setX would share a JVM signature with the explicit methods below and fail to
     * compile.
     */
    @get:JvmName("accountListId") @set:JvmName("accountListId") var accountListId: Int = 0

    /**
     * Non-null with no initializer. The init block gives name, alphabet and gender their first
     * values, so they are never read unset.
     */
    @get:JvmName("name") @set:JvmName("name") var name: String

    @get:JvmName("alphabet") @set:JvmName("alphabet") var alphabet: String

    @get:JvmName("birthday") @set:JvmName("birthday") var birthday: Date? = null

    @get:JvmName("gender") @set:JvmName("gender") var gender: String

    @get:JvmName("photo") @set:JvmName("photo") var photo: String? = null

    /**
     *  Ignore
     */
    @Ignore
    public var selected : Boolean = false;

    @Ignore
    public var unselectedImageNumber : Int = 1

    // GrowSnap list（メイン画面表示対応）
    class GrowsnapMainData(growsnapListData: GrowsnapListData, growsnapListPhotoData: ArrayList<GrowsnapListPhotoData>, growsnapListChildData: ArrayList<GrowsnapListChildData>, valid: Boolean) {
        /**
         * Plain holder, not a Realm object. It groups one list record with its photo entries,
         * child entries and a valid flag, all passed in through the constructor.
         */
        var growsnapListData: GrowsnapListData = growsnapListData
        var growsnapListPhotoData: ArrayList<GrowsnapListPhotoData> = growsnapListPhotoData
        var growsnapListChildData: ArrayList<GrowsnapListChildData> = growsnapListChildData
        var valid: Boolean = valid
    }

    @Ignore
    public var growsnapList: List<GrowsnapMainData>? = null

    @Ignore
    public var photoCount : Int? = null

    @Ignore
    public var gsCount : Int? = null

    /*
     * Initializer
     */
    init {
        // Runs before the ChildModel constructor body, because that constructor delegates to the
        // primary one. A ChildData keeps ids of -1, empty texts and gender "N" when nothing else
        // is set.
        accountChildrenId = -1
        accountListId = -1
        name = ""
        alphabet = ""
        gender = "N"
    }

    /*
     * Getter/Setter
     */
    /**
     * @return accountChildrenId
     */
    fun getAccountChildrenId(): Int {
        return accountChildrenId
    }

    fun setAccountChildrenId(accountChildrenId: Int) {
        this.accountChildrenId = accountChildrenId
    }

    /**
     * @return accountListId
     */
    fun getAccountListId(): Int {
        return accountListId
    }

    fun setAccountListId(accountListId: Int) {
        this.accountListId = accountListId
    }

    /**
     * @return name
     */
    fun getName(): String {
        return name
    }

    fun setName(name: String) {
        this.name = name
    }

    /**
     * @return alphabet
     */
    fun getAlphabet(): String {
        return alphabet
    }

    fun setAlphabet(alphabet: String) {
        this.alphabet = alphabet
    }

    /**
     * @return birthday
     */
    fun getBirthday(): Date? {
        return birthday
    }

    fun setBirthday(birthday: Date?) {
        this.birthday = birthday
    }

    /**
     * @return gender
     */
    fun getGender(): String {
        return gender
    }

    fun setGender(gender: String) {
        this.gender = gender
    }

    /**
     * @return photo
     */
    fun getPhoto(): String? {
        return photo
    }

    fun setPhoto(photo: String?) {
        this.photo = photo
    }

    /*
     * Modelクラスから変換
     */
    constructor(childModel: ChildModel) : this() {
        this.setAccountChildrenId(childModel.account_children_id)
        this.setAccountListId(childModel.account_list_id)
        this.setName(childModel.name)
        this.setAlphabet(childModel.alphabet)

        // Birthday text is read with a date-only pattern, and an empty string skips parsing. Text
        // that fails to parse leaves birthday null instead of throwing. DateFormat.parse reads
        // only as far as the pattern, so extra text after the date is not read.
        val df: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE)
        var birthday: Date? = null
        if (childModel.birthday != "") {
            try {
                birthday = df.parse(childModel.birthday)
            } catch (e: Exception) {
            }
        }
        this.setBirthday(birthday)

        this.setGender(childModel.gender)
        this.setPhoto(childModel.photo)
    }

    /**
     * Method
     */
    /**
     * 登録/更新
     */
    fun upsert(db: RealmWrapper): Unit {

        // Realm処理
        db.executeTransaction(
                object : Realm.Transaction {
                    // this@ChildData is needed because a bare this here would be the anonymous
                    // Transaction. copyToRealmOrUpdate inserts a new row or replaces the row with
                    // the same accountChildrenId.
                    override fun execute(realm: Realm): Unit {
                        // Realm登録/更新
                        realm.copyToRealmOrUpdate(this@ChildData)
                    }
                }
        );
    }

    /**
     * Select
     * 全件取得(accountListId指定、null時は全件)
     */
    fun select(db: RealmWrapper, accountListId: Int? = null): List<ChildData> {
        // A null accountListId returns every child; any other value returns only that account's
        // children. Both cases sort ascending by accountChildrenId. Each row is copied into a new
        // ChildData, so changing a returned object writes nothing until upsert is called. The
        // @Ignore fields of the copies hold their defaults.
        val result: ArrayList<ChildData> = ArrayList<ChildData>()
        val selectData: RealmResults<ChildData>
        if (accountListId == null) {
            selectData = db.where(ChildData::class.java).findAll().sort("accountChildrenId")
        } else {
            selectData = db.where(ChildData::class.java).equalTo("accountListId", accountListId).findAll().sort("accountChildrenId")
        }
        selectData.forEach {
            val add: ChildData = ChildData()
            add.setAccountChildrenId(it.getAccountChildrenId())
            add.setAccountListId(it.getAccountListId())
            add.setName(it.getName())
            add.setAlphabet(it.getAlphabet())
            add.setBirthday(it.getBirthday())
            add.setGender(it.getGender())
            add.setPhoto(it.getPhoto())

            // Add
            result.add(add)
        }

        return result
    }

    /**
     * Select
     * 1件取得(accountChildrenId ⇒ 子どもID指定)
     */
    fun selectOne(db: RealmWrapper, accountChildrenId: Int): ChildData? {
        // Returns the first match, or null when no child has that id. The found object is returned
        // as is, not copied as in the list select.
        val selectData: ChildData? = db.where(ChildData::class.java).equalTo("accountChildrenId", accountChildrenId).findFirst()

        return selectData
    }

    /**
     * Select
     * 全件取得(accountChildrenId ⇒ 複数の子どもID指定)
     */
    fun select(db: RealmWrapper, accountChildrenIdList: List<Int>): List<ChildData> {
        val result: ArrayList<ChildData> = ArrayList<ChildData>()
        // Runs one selectOne query per id, in input order. Ids with no stored child are skipped,
        // and a repeated id appears again. For example, ids 3, 99, 3 with no child 99 give two
        // results, both child 3.
        accountChildrenIdList.forEach {
            val childData: ChildData? = this.selectOne(db, it)
            if (childData != null) {
                // Add
                result.add(childData);
            }
        }

        return result
    }
}
