/*
 * Supplies one Realm instance per component, taken from the application object.
 */
package jp.co.welvelix.growsnap.di

import dagger.Module
import dagger.Provides
import io.realm.Realm
import javax.inject.Singleton
import jp.co.welvelix.growsnap.common.GrowsnapApplication

@Module
class DatabaseModule {
    @Singleton
    @Provides
    fun provideRealm(app: GrowsnapApplication): Realm = app.realm()
}
