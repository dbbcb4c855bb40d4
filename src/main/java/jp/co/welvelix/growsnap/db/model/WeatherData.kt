/*
 * Stores one weather kind in Realm, keyed by its English name, together with an icon value. Both
 * lookup methods are instance members, so the caller needs a WeatherData object to query the
 * table.
 */
package jp.co.welvelix.growsnap.db.model

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey
import jp.co.welvelix.growsnap.common.RealmWrapper

/**
 * Realmに保存するWeatherData
 */

open class WeatherData : RealmObject {

    /**
     * 天気英語名
     */
    @PrimaryKey
    var name: String

    /**
     * 天気アイコン
     */
    var icon: String


    constructor() : super() {
        this.name = ""
        this.icon = ""
    }

    constructor(name: String = "", icon: String = "") : this() {

        this.name = name
        this.icon = icon
    }

    /**
     * 全天気取得
     */
    fun selectAll(db: RealmWrapper): List<WeatherData> {
        val weatherDatas: RealmResults<WeatherData> = db.where(WeatherData::class.java).findAll()
        // This returns the RealmResults itself as the List, not a copy.
        return weatherDatas
    }

    /**
     * 名前で天気を取得
     */
    fun select(db: RealmWrapper, name: String): WeatherData? {
        // name is the primary key, so this returns the single match, or null when the name is
        // unknown.
        return db.where(WeatherData::class.java).equalTo("name", name).findFirst()
    }
}
