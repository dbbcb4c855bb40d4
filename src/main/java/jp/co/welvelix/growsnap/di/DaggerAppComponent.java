/*
 * Wires the app's dependency graph: a builder takes the application, build() supplies a default
 * database module and creates the component, and initialize() sets up one memoized Realm provider
 * fed by the application instance. Every DAO accessor draws on that provider, so the first DAO
 * request opens the Realm through the module and all later DAOs share that same Realm. inject()
 * fills the application's fragment injector, which here carries no bindings.
 */
package jp.co.welvelix.growsnap.di;

import androidx.fragment.app.Fragment;

import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import io.realm.Realm;

import java.util.Collections;

import javax.inject.Provider;

import jp.co.welvelix.growsnap.common.GrowsnapApplication;
import jp.co.welvelix.growsnap.common.GrowsnapApplication_MembersInjector;
import jp.co.welvelix.growsnap.db.dao.CalendarDao;
import jp.co.welvelix.growsnap.db.dao.CampaignBannerDao;
import jp.co.welvelix.growsnap.db.dao.ChildDao;
import jp.co.welvelix.growsnap.db.dao.CommonCalendarDao;
import jp.co.welvelix.growsnap.db.dao.CustomerNotificationDao;
import jp.co.welvelix.growsnap.db.dao.FamilyDao;
import jp.co.welvelix.growsnap.db.dao.FileUploadQueueDataDao;
import jp.co.welvelix.growsnap.db.dao.GrowsnapListDao;
import jp.co.welvelix.growsnap.db.dao.GrowsnapListPhotoDao;
import jp.co.welvelix.growsnap.db.dao.GrowsnapListTagDataDao;
import jp.co.welvelix.growsnap.db.dao.GrowsnapReactionDao;
import jp.co.welvelix.growsnap.db.dao.HolidayDao;
import jp.co.welvelix.growsnap.db.dao.LatelyCalendarDao;
import jp.co.welvelix.growsnap.db.dao.LocalPushDao;
import jp.co.welvelix.growsnap.db.dao.LocalPushTicketDao;
import jp.co.welvelix.growsnap.db.dao.NewsNotificationDao;
import jp.co.welvelix.growsnap.db.dao.NotificationSettingDao;
import jp.co.welvelix.growsnap.db.dao.ProductCalendarDao;
import jp.co.welvelix.growsnap.db.dao.SharedGrowsnapDao;
import jp.co.welvelix.growsnap.db.dao.TagDao;
import jp.co.welvelix.growsnap.db.dao.UserDao;
import jp.co.welvelix.growsnap.db.dao.WeatherDao;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Wraps the instance passed to the builder; it must be set before the Realm factory is built,
   * since that factory reads the application through it.
   */
  private Provider<GrowsnapApplication> applicationProvider;

  /**
   * Memoized by DoubleCheck, so provideRealm runs at most once per component, on the first get(),
   * and every later get() returns that same Realm.
   */
  private Provider<Realm> provideRealmProvider;

  /**
   * Private: instances come only from Builder.build(), which has already checked that the
   * application is non-null.
   */
  private DaggerAppComponent(DatabaseModule databaseModuleParam,
      GrowsnapApplication applicationParam) {

    initialize(databaseModuleParam, applicationParam);
  }

  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Both maps are empty, so the returned injector holds no fragment injector factories; a new
   * injector is built on each call.
   */
  private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
    return DispatchingAndroidInjector_Factory.newInstance(
        Collections.emptyMap(),
        Collections.emptyMap());
  }

  private void initialize(
      final DatabaseModule databaseModuleParam, final GrowsnapApplication applicationParam) {
    // Assigned first because the next step captures this provider; reversing the two would hand a
    // null provider to the Realm factory.
    this.applicationProvider = InstanceFactory.create(applicationParam);

    // Wrapping in DoubleCheck is what turns the per-call factory into one shared Realm; without it
    // every DAO accessor would open its own Realm through the module.
    this.provideRealmProvider = DoubleCheck.provider(
        DatabaseModule_ProvideRealmFactory.create(databaseModuleParam, applicationProvider));
  }

  @Override
  public void inject(GrowsnapApplication application) {
    injectGrowsnapApplication(application);
  }

  @Override
  public UserDao userDao() {
    // Each call returns a new UserDao, but the Realm inside it is the one shared instance; the
    // other accessors below follow the same pattern.
    return new UserDao(provideRealmProvider.get());
  }

  @Override
  public FamilyDao familyDao() {
    return new FamilyDao(provideRealmProvider.get());
  }

  @Override
  public ChildDao childDao() {
    return new ChildDao(provideRealmProvider.get());
  }

  @Override
  public GrowsnapListDao growsnapListDao() {
    return new GrowsnapListDao(provideRealmProvider.get());
  }

  @Override
  public GrowsnapListTagDataDao growsnapListTagDataDao() {
    return new GrowsnapListTagDataDao(provideRealmProvider.get());
  }

  @Override
  public GrowsnapListPhotoDao growsnapListPhotoDao() {
    return new GrowsnapListPhotoDao(provideRealmProvider.get());
  }

  @Override
  public CalendarDao calendarDao() {
    return new CalendarDao(provideRealmProvider.get());
  }

  @Override
  public LatelyCalendarDao latelyCalendarDao() {
    return new LatelyCalendarDao(provideRealmProvider.get());
  }

  @Override
  public CommonCalendarDao commonCalendarDao() {
    return new CommonCalendarDao(provideRealmProvider.get());
  }

  @Override
  public HolidayDao holidayDao() {
    return new HolidayDao(provideRealmProvider.get());
  }

  @Override
  public TagDao tagDao() {
    return new TagDao(provideRealmProvider.get());
  }

  @Override
  public NotificationSettingDao notificationSettingDao() {
    return new NotificationSettingDao(provideRealmProvider.get());
  }

  @Override
  public CustomerNotificationDao customerNotificationDao() {
    return new CustomerNotificationDao(provideRealmProvider.get());
  }

  @Override
  public NewsNotificationDao newsNotificationDao() {
    return new NewsNotificationDao(provideRealmProvider.get());
  }

  @Override
  public WeatherDao weatherDao() {
    return new WeatherDao(provideRealmProvider.get());
  }

  @Override
  public FileUploadQueueDataDao fileUploadQueueDataDao() {
    return new FileUploadQueueDataDao(provideRealmProvider.get());
  }

  @Override
  public LocalPushDao localPushDao() {
    return new LocalPushDao(provideRealmProvider.get());
  }

  @Override
  public LocalPushTicketDao localPushTicketDao() {
    return new LocalPushTicketDao(provideRealmProvider.get());
  }

  @Override
  public ProductCalendarDao productCalendarDao() {
    return new ProductCalendarDao(provideRealmProvider.get());
  }

  @Override
  public CampaignBannerDao campaignBannerDao() {
    return new CampaignBannerDao(provideRealmProvider.get());
  }

  @Override
  public SharedGrowsnapDao sharedGrowsnapDao() {
    return new SharedGrowsnapDao(provideRealmProvider.get());
  }

  @Override
  public GrowsnapReactionDao growsnapReactionDao() {
    // Like the other accessors, this builds a fresh DAO on every call around the shared Realm, so
    // callers may hold several DAO objects over one database handle.
    return new GrowsnapReactionDao(provideRealmProvider.get());
  }

  /**
   * Sets the application's dispatching fragment injector and returns the same instance; inject()
   * ignores the return value.
   */
  private GrowsnapApplication injectGrowsnapApplication(GrowsnapApplication instance) {
    GrowsnapApplication_MembersInjector.injectDispatchingFragmentInjector(instance,
        getDispatchingAndroidInjectorOfFragment());
    return instance;
  }

  /**
   * Collects the application before build(); calling application() again replaces the earlier
   * value.
   */
  private static final class Builder implements AppComponent.Builder {
    private DatabaseModule databaseModule;

    private GrowsnapApplication application;

    @Override
    public Builder application(GrowsnapApplication applicationParam) {
      // Fails fast with a NullPointerException on null, so the error surfaces at the call site
      // rather than later in build().
      this.application = Preconditions.checkNotNull(applicationParam);
      return this;
    }

    @Override
    public AppComponent build() {
      // The builder has no method that sets the module, so build() always creates a default
      // DatabaseModule here.
      if (databaseModule == null) {
        this.databaseModule = new DatabaseModule();
      }
      // Throws IllegalStateException naming GrowsnapApplication if application() was never called,
      // so a component cannot exist without one.
      Preconditions.checkBuilderRequirement(application, GrowsnapApplication.class);
      return new DaggerAppComponent(databaseModule, application);
    }
  }
}
