/*
 * Supplies a Realm by calling the database module's provideRealm with the application taken from
 * its provider, rejecting a null result. It caches nothing, so each get() calls the module again;
 * sharing comes only from the DoubleCheck wrapper the component puts around it.
 */
package jp.co.welvelix.growsnap.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.realm.Realm;

import javax.inject.Provider;

import jp.co.welvelix.growsnap.common.GrowsnapApplication;

public final class DatabaseModule_ProvideRealmFactory implements Factory<Realm> {
  private final DatabaseModule module;

  private final Provider<GrowsnapApplication> appProvider;

  public DatabaseModule_ProvideRealmFactory(DatabaseModule module,
      Provider<GrowsnapApplication> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public Realm get() {
    return proxyProvideRealm(module, appProvider.get());
  }

  public static DatabaseModule_ProvideRealmFactory create(DatabaseModule module,
      Provider<GrowsnapApplication> appProvider) {
    return new DatabaseModule_ProvideRealmFactory(module, appProvider);
  }

  /**
   * A null from provideRealm throws NullPointerException with this message instead of reaching a
   * DAO.
   */
  public static Realm proxyProvideRealm(DatabaseModule instance, GrowsnapApplication app) {
    return Preconditions.checkNotNull(instance.provideRealm(app),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
