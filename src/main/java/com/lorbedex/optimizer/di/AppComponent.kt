/*
 * Declares the application-wide Dagger graph: one singleton-scoped component assembled from
 * DataModule and ViewModelModule through its builder, which must receive the Application and a
 * DataModule before build(). Activities, fragments, services, receivers and a dialog are created
 * by the framework and cannot get constructor injection. Each listed type therefore has an inject
 * overload that fills its @Inject members from this graph once it is called.
 */
package com.lorbedex.optimizer.di

import android.app.Application

import com.lorbedex.optimizer.Delegate
import com.lorbedex.optimizer.alarm_helper.AlarmReceiver
import com.lorbedex.optimizer.alarm_helper.BootReceiver
import com.lorbedex.optimizer.screen.cleaning.CleaningActivity
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifFragment
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifIgnoreActivity
import com.lorbedex.optimizer.screen.common.AppItemActivity
import com.lorbedex.optimizer.screen.complete.CompleteActivity
import com.lorbedex.optimizer.screen.exit.ExitAppDialog
import com.lorbedex.optimizer.screen.lock.LockActivity
import com.lorbedex.optimizer.screen.lock.LockAppActivity
import com.lorbedex.optimizer.screen.lock.LockCreateActivity
import com.lorbedex.optimizer.screen.lock.LockFragment
import com.lorbedex.optimizer.screen.main.MainActivity
import com.lorbedex.optimizer.screen.reopen.ReopenActivity
import com.lorbedex.optimizer.screen.safety.SafetyActivity
import com.lorbedex.optimizer.screen.safety.SafetyCleanActivity
import com.lorbedex.optimizer.screen.safety.SafetyFragment
import com.lorbedex.optimizer.screen.settings.SettingsActivity
import com.lorbedex.optimizer.screen.speed.SpeedTestFragment
import com.lorbedex.optimizer.screen.speed_up.SpeedUpActivity
import com.lorbedex.optimizer.screen.splash.SplashActivity
import com.lorbedex.optimizer.screen.subscribe.SubscribeActivity
import com.lorbedex.optimizer.screen.wv.WVActivity
import com.lorbedex.optimizer.service.app_locker.AppLockerService
import com.lorbedex.optimizer.service.general.GeneralService
import com.lorbedex.optimizer.service.notification_listener.NotificationListerService

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = arrayOf(DataModule::class, ViewModelModule::class))
interface AppComponent {

    @Component.Builder
    interface Builder {

        /**
         * Binds the Application under its own type; this key is separate from the Context that
         * DataModule provides, so asking for one does not yield the other.
         */
        @BindsInstance
        fun withApplication(application: Application): Builder

        /**
         * DataModule needs a constructor argument, so Dagger cannot create it; build() throws
         * IllegalStateException if this was not called first.
         */
        fun dataModule(dataModule: DataModule): Builder

        fun build(): AppComponent
    }

    fun inject(app: Delegate)
    fun inject(activity: MainActivity)
    fun inject(activity: WVActivity)
    fun inject(activity: SplashActivity)
    fun inject(activity: CleaningActivity)
    fun inject(activity: CompleteActivity)
    fun inject(fragment: LockFragment)
    fun inject(fragment: SpeedTestFragment)
    fun inject(activity: SpeedUpActivity)
    fun inject(activity: AppItemActivity)
    fun inject(alarmReceiver: AlarmReceiver)
    fun inject(bootReceiver: BootReceiver)
    fun inject(service: AppLockerService)
    fun inject(service: NotificationListerService)
    fun inject(fragment: ClearNotifFragment)
    fun inject(safetyFragment: SafetyFragment)
    fun inject(activity: LockActivity)
    fun inject(activity: LockAppActivity)
    fun inject(activity: SafetyCleanActivity)
    fun inject(dialog: ExitAppDialog)
    fun inject(activity: LockCreateActivity)
    fun inject(activity: SafetyActivity)
    fun inject(activity: ReopenActivity)
    fun inject(service: GeneralService)
    fun inject(settingsActivity: SettingsActivity)
    fun inject(subscribeActivity: SubscribeActivity)
    fun inject(clearNotifIgnoreActivity: ClearNotifIgnoreActivity)
}
