/*
 * Opens the app's Realm database and wraps it in RealmWrapper, building one shared configuration
 * the first time it is needed.
 */
package jp.co.welvelix.growsnap.common

import android.content.Context
import io.realm.Realm
import io.realm.RealmConfiguration

object DataManager {
        var defaultConfig: RealmConfiguration? = null

        fun getDataBase(context: Context? = null): RealmWrapper {
                // Realm must be initialized before getInstance, so the first caller has to pass a
                // context.
                if (context != null) {
                        Realm.init(context)
                }
                if (defaultConfig == null) {
                        defaultConfig = RealmConfiguration.Builder()
                                .deleteRealmIfMigrationNeeded()
                                .schemaVersion(0)
                                .build()
                }
                return RealmWrapper(Realm.getInstance(defaultConfig!!))

        }

}
