/*
 * Declares the Dagger root component for the application. It combines Android support injection,
 * the fragment bindings and the database module into one singleton-scoped graph. The application
 * instance enters through the builder, and the graph then injects it through inject. The DAO
 * accessors let code that is not injected take data-access objects straight from the graph.
 */
package jp.co.welvelix.growsnap.di

import dagger.BindsInstance
import dagger.Component
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton
import jp.co.welvelix.growsnap.common.GrowsnapApplication
import jp.co.welvelix.growsnap.db.dao.CalendarDao
import jp.co.welvelix.growsnap.db.dao.CampaignBannerDao
import jp.co.welvelix.growsnap.db.dao.ChildDao
import jp.co.welvelix.growsnap.db.dao.CommonCalendarDao
import jp.co.welvelix.growsnap.db.dao.CustomerNotificationDao
import jp.co.welvelix.growsnap.db.dao.FamilyDao
import jp.co.welvelix.growsnap.db.dao.FileUploadQueueDataDao
import jp.co.welvelix.growsnap.db.dao.GrowsnapListDao
import jp.co.welvelix.growsnap.db.dao.GrowsnapListPhotoDao
import jp.co.welvelix.growsnap.db.dao.GrowsnapListTagDataDao
import jp.co.welvelix.growsnap.db.dao.GrowsnapReactionDao
import jp.co.welvelix.growsnap.db.dao.HolidayDao
import jp.co.welvelix.growsnap.db.dao.LatelyCalendarDao
import jp.co.welvelix.growsnap.db.dao.LocalPushDao
import jp.co.welvelix.growsnap.db.dao.LocalPushTicketDao
import jp.co.welvelix.growsnap.db.dao.NewsNotificationDao
import jp.co.welvelix.growsnap.db.dao.NotificationSettingDao
import jp.co.welvelix.growsnap.db.dao.ProductCalendarDao
import jp.co.welvelix.growsnap.db.dao.SharedGrowsnapDao
import jp.co.welvelix.growsnap.db.dao.TagDao
import jp.co.welvelix.growsnap.db.dao.UserDao
import jp.co.welvelix.growsnap.db.dao.WeatherDao

/**
 * Singleton scope here matches the scope on the Realm provider, so one Realm instance is shared
 * for the life of this component.
 */
@Singleton
@Component(modules = [AndroidSupportInjectionModule::class, FragmentModule::class, DatabaseModule::class])
interface AppComponent {
    @Component.Builder
    interface Builder{
        /**
         * Binds the given application into the graph; it must be called before build because the
         * Realm provider takes it as a parameter.
         */
        @BindsInstance
        fun application(application: GrowsnapApplication): AppComponent.Builder

        fun build() : AppComponent
    }

    /**
     * Performs member injection on the application, using the bindings of the listed modules.
     */
    fun inject(app: GrowsnapApplication)

    /**
     * Each accessor returns the DAO bound in the graph, for callers that take dependencies
     * directly from the component.
     */
    fun userDao(): UserDao
    fun familyDao(): FamilyDao
    fun tagDao(): TagDao
    fun growsnapListDao(): GrowsnapListDao
    fun growsnapListPhotoDao(): GrowsnapListPhotoDao
    fun growsnapListTagDataDao(): GrowsnapListTagDataDao
    fun calendarDao(): CalendarDao
    fun latelyCalendarDao(): LatelyCalendarDao
    fun holidayDao(): HolidayDao
    fun weatherDao(): WeatherDao
    fun childDao(): ChildDao
    fun notificationSettingDao(): NotificationSettingDao
    fun newsNotificationDao(): NewsNotificationDao
    fun customerNotificationDao(): CustomerNotificationDao
    fun fileUploadQueueDataDao(): FileUploadQueueDataDao
    fun sharedGrowsnapDao(): SharedGrowsnapDao
    fun growsnapReactionDao(): GrowsnapReactionDao
    fun localPushDao(): LocalPushDao
    fun commonCalendarDao(): CommonCalendarDao
    fun productCalendarDao(): ProductCalendarDao
    fun campaignBannerDao(): CampaignBannerDao
    fun localPushTicketDao(): LocalPushTicketDao
}
