/*
 * Reads and writes WeatherData rows through an injected Realm. Queries return Realm results
 * directly, and each write runs in its own transaction.
 */
package jp.co.welvelix.growsnap.db.dao

import io.realm.Realm
import jp.co.welvelix.growsnap.db.model.WeatherData
import javax.inject.Inject

class WeatherDao @Inject constructor(private val realm: Realm) {

    fun selectAll(): List<WeatherData> {
        return realm.where(WeatherData::class.java).findAll()
    }

    fun selectByName(name: String): WeatherData? {
        // Returns null when no row has that name. When several rows match, only the first found is
        // returned.
        return realm.where(WeatherData::class.java).equalTo("name", name).findFirst()
    }

    fun insertOrUpdate(weatherData: WeatherData) {
        realm.executeTransaction { realm -> realm.copyToRealmOrUpdate(weatherData) }
    }

    fun deleteAll() {
        realm.executeTransaction { realm -> realm.delete(WeatherData::class.java) }
    }
}
