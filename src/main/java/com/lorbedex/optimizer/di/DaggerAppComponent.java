/*
 * Wires the app's dependency graph. A single context, database and data repository are created
 * lazily and cached, then handed to field injectors for each type that has an inject overload.
 * They also feed a class-keyed map of four view-model providers that sits behind one view-model
 * factory. Callers get the component through builder(), supply both a DataModule and an
 * Application, then call build(), which runs initialize once to set every provider and injector
 * field. After that, each inject overload forwards the given object to its prepared injector,
 * which fills that object's fields from the shared providers.
 */
package com.lorbedex.optimizer.di;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lorbedex.optimizer.Delegate;
import com.lorbedex.optimizer.Delegate_MembersInjector;
import com.lorbedex.optimizer.alarm_helper.AlarmReceiver;
import com.lorbedex.optimizer.alarm_helper.AlarmReceiver_MembersInjector;
import com.lorbedex.optimizer.alarm_helper.BootReceiver;
import com.lorbedex.optimizer.alarm_helper.BootReceiver_MembersInjector;
import com.lorbedex.optimizer.db.AppDatabase;
import com.lorbedex.optimizer.repository.DataRepository;
import com.lorbedex.optimizer.screen.cleaning.CleaningActivity;
import com.lorbedex.optimizer.screen.cleaning.CleaningActivity_MembersInjector;
import com.lorbedex.optimizer.screen.cleaning.CleaningViewModel;
import com.lorbedex.optimizer.screen.cleaning.CleaningViewModel_Factory;
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifFragment;
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifFragment_MembersInjector;
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifIgnoreActivity;
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifIgnoreActivity_MembersInjector;
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifViewModel;
import com.lorbedex.optimizer.screen.clear_notification.ClearNotifViewModel_Factory;
import com.lorbedex.optimizer.screen.common.AppItemActivity;
import com.lorbedex.optimizer.screen.common.AppItemActivity_MembersInjector;
import com.lorbedex.optimizer.screen.common.AppViewModel;
import com.lorbedex.optimizer.screen.common.AppViewModel_Factory;
import com.lorbedex.optimizer.screen.complete.CompleteActivity;
import com.lorbedex.optimizer.screen.complete.CompleteActivity_MembersInjector;
import com.lorbedex.optimizer.screen.exit.ExitAppDialog;
import com.lorbedex.optimizer.screen.exit.ExitAppDialog_MembersInjector;
import com.lorbedex.optimizer.screen.lock.LockActivity;
import com.lorbedex.optimizer.screen.lock.LockActivity_MembersInjector;
import com.lorbedex.optimizer.screen.lock.LockAppActivity;
import com.lorbedex.optimizer.screen.lock.LockAppActivity_MembersInjector;
import com.lorbedex.optimizer.screen.lock.LockCreateActivity;
import com.lorbedex.optimizer.screen.lock.LockCreateActivity_MembersInjector;
import com.lorbedex.optimizer.screen.lock.LockFragment;
import com.lorbedex.optimizer.screen.lock.LockFragment_MembersInjector;
import com.lorbedex.optimizer.screen.main.MainActivity;
import com.lorbedex.optimizer.screen.main.MainActivity_MembersInjector;
import com.lorbedex.optimizer.screen.reopen.ReopenActivity;
import com.lorbedex.optimizer.screen.reopen.ReopenActivity_MembersInjector;
import com.lorbedex.optimizer.screen.safety.SafetyActivity;
import com.lorbedex.optimizer.screen.safety.SafetyActivity_MembersInjector;
import com.lorbedex.optimizer.screen.safety.SafetyCleanActivity;
import com.lorbedex.optimizer.screen.safety.SafetyCleanActivity_MembersInjector;
import com.lorbedex.optimizer.screen.safety.SafetyFragment;
import com.lorbedex.optimizer.screen.safety.SafetyFragment_MembersInjector;
import com.lorbedex.optimizer.screen.settings.SettingsActivity;
import com.lorbedex.optimizer.screen.settings.SettingsActivity_MembersInjector;
import com.lorbedex.optimizer.screen.speed.SpeedTestFragment;
import com.lorbedex.optimizer.screen.speed.SpeedTestFragment_MembersInjector;
import com.lorbedex.optimizer.screen.speed.SpeedTestViewModel;
import com.lorbedex.optimizer.screen.speed.SpeedTestViewModel_Factory;
import com.lorbedex.optimizer.screen.speed_up.SpeedUpActivity;
import com.lorbedex.optimizer.screen.speed_up.SpeedUpActivity_MembersInjector;
import com.lorbedex.optimizer.screen.splash.SplashActivity;
import com.lorbedex.optimizer.screen.splash.SplashActivity_MembersInjector;
import com.lorbedex.optimizer.screen.subscribe.SubscribeActivity;
import com.lorbedex.optimizer.screen.subscribe.SubscribeActivity_MembersInjector;
import com.lorbedex.optimizer.screen.wv.WVActivity;
import com.lorbedex.optimizer.screen.wv.WVActivity_MembersInjector;
import com.lorbedex.optimizer.service.app_locker.AppLockerService;
import com.lorbedex.optimizer.service.app_locker.AppLockerService_MembersInjector;
import com.lorbedex.optimizer.service.general.GeneralService;
import com.lorbedex.optimizer.service.general.GeneralService_MembersInjector;
import com.lorbedex.optimizer.service.notification_listener.NotificationListerService;
import com.lorbedex.optimizer.service.notification_listener.NotificationListerService_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

/**
 * Implements AppComponent by holding one injector field per inject overload; every field is
 * assigned once in the constructor and never reassigned, so the component is ready to use as soon
 * as build() returns.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Wrapped in DoubleCheck, so DataModule's context method runs at most once and later get calls
   * return the same Context.
   */
  private Provider<Context> provideContextProvider;

  /**
   * Cached the same way; its first get pulls the cached Context, so the database is built from the
   * same Context the rest of the graph sees.
   */
  private Provider<AppDatabase> provideAppDatabaseProvider;

  /**
   * Cached repository shared by every injector and view-model provider below; its first get
   * triggers database and context creation if they have not run yet.
   */
  private Provider<DataRepository> provideDataRepositoryProvider;

  /**
   * Each MembersInjector field holds the logic for filling injected fields of one target class,
   * and each is created from providers rather than from ready objects.
   */
  private MembersInjector<Delegate> delegateMembersInjector;

  private MembersInjector<LockCreateActivity> lockCreateActivityMembersInjector;

  /**
   * Typed view-model provider; it is not wrapped in DoubleCheck, so the component itself keeps no
   * cached view-model instance.
   */
  private Provider<AppViewModel> appViewModelProvider;

  /**
   * Same provider object as appViewModelProvider, viewed as a Provider<ViewModel> so it can go
   * into the view-model map; the three later $app_release view-model fields follow the same
   * pattern.
   */
  private Provider<ViewModel> appViewModel$app_releaseProvider;

  private Provider<CleaningViewModel> cleaningViewModelProvider;

  private Provider<ViewModel> cleaningViewModel$app_releaseProvider;

  private Provider<ClearNotifViewModel> clearNotifViewModelProvider;

  private Provider<ViewModel> clearViewModel$app_releaseProvider;

  private Provider<SpeedTestViewModel> speedTestViewModelProvider;

  private Provider<ViewModel> speedViewModel$app_releaseProvider;

  /**
   * Lookup from view-model class to its provider, holding the four entries put in initialize; a
   * class with no entry has no provider here.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>>
      mapOfClassOfAndProviderOfViewModelProvider;

  /**
   * Builds the ViewModelFactory from the map provider; it is also left uncached by the component.
   */
  private Provider<ViewModelFactory> viewModelFactoryProvider;

  /**
   * The same object as viewModelFactoryProvider, typed as ViewModelProvider.Factory, which is the
   * form handed to the injectors that take a view-model factory.
   */
  private Provider<ViewModelProvider.Factory> bindViewModelFactory$app_releaseProvider;

  /**
   * The LockFragment, ClearNotifFragment, ClearNotifIgnoreActivity and SafetyActivity injectors
   * receive both the view-model factory and the repository. SpeedUpActivity, CleaningActivity,
   * AppItemActivity and SpeedTestFragment receive only the factory, and the rest receive only the
   * repository.
   */
  private MembersInjector<LockFragment> lockFragmentMembersInjector;

  private MembersInjector<AppLockerService> appLockerServiceMembersInjector;

  private MembersInjector<LockActivity> lockActivityMembersInjector;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private MembersInjector<NotificationListerService>
      notificationListerServiceMembersInjector;

  private MembersInjector<ClearNotifFragment> clearNotifFragmentMembersInjector;

  private MembersInjector<ClearNotifIgnoreActivity>
      clearNotifIgnoreActivityMembersInjector;

  private MembersInjector<LockAppActivity> lockAppActivityMembersInjector;

  private MembersInjector<SafetyCleanActivity> safetyCleanActivityMembersInjector;

  private MembersInjector<SafetyFragment> safetyFragmentMembersInjector;

  private MembersInjector<SafetyActivity> safetyActivityMembersInjector;

  private MembersInjector<SplashActivity> splashActivityMembersInjector;

  private MembersInjector<SubscribeActivity> subscribeActivityMembersInjector;

  private MembersInjector<CompleteActivity> completeActivityMembersInjector;

  private MembersInjector<ReopenActivity> reopenActivityMembersInjector;

  private MembersInjector<SettingsActivity> settingsActivityMembersInjector;

  private MembersInjector<BootReceiver> bootReceiverMembersInjector;

  private MembersInjector<WVActivity> wVActivityMembersInjector;

  private MembersInjector<GeneralService> generalServiceMembersInjector;

  private MembersInjector<ExitAppDialog> exitAppDialogMembersInjector;

  private MembersInjector<SpeedUpActivity> speedUpActivityMembersInjector;

  private MembersInjector<CleaningActivity> cleaningActivityMembersInjector;

  private MembersInjector<AppItemActivity> appItemActivityMembersInjector;

  private MembersInjector<SpeedTestFragment> speedTestFragmentMembersInjector;

  private MembersInjector<AlarmReceiver> alarmReceiverMembersInjector;

  /**
   * Private, so instances come only from Builder.build, which has already checked both inputs; all
   * wiring is delegated to initialize.
   */
  private DaggerAppComponent(Builder builder) {

    initialize(builder);
  }

  /**
   * Entry point for callers; returns a fresh Builder each time, so separate builds yield separate
   * components with separate DoubleCheck caches.
   */
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Sets every field in dependency order. A provider must be assigned before any later create call
   * reads it, because each field is read by value at that moment and an unassigned one would be
   * passed along as null.
   */
  private void initialize(final Builder builder) {
    // Context comes first because both the database and the repository factories take this
    // provider.
    this.provideContextProvider =
        DoubleCheck.provider(DataModule_ProvideContextFactory.create(builder.dataModule));
    // The database factory captures the cached context provider, so building the database reuses
    // that one Context.
    this.provideAppDatabaseProvider =
        DoubleCheck.provider(
            DataModule_ProvideAppDatabaseFactory.create(
                builder.dataModule, provideContextProvider));
    // The repository depends on both earlier providers; the DoubleCheck wrapper means
    // provideDataRepository runs once even though nearly every injector below shares this
    // provider.
    this.provideDataRepositoryProvider =
        DoubleCheck.provider(
            DataModule_ProvideDataRepositoryFactory.create(
                builder.dataModule, provideAppDatabaseProvider, provideContextProvider));
    this.delegateMembersInjector = Delegate_MembersInjector.create(provideDataRepositoryProvider);
    this.lockCreateActivityMembersInjector =
        LockCreateActivity_MembersInjector.create(provideDataRepositoryProvider);
    // noOp member injection sets nothing on the view model after its factory builds it, so the
    // repository provider is its only other input; the three view models below are wired the same
    // way.
    this.appViewModelProvider =
        AppViewModel_Factory.create(
            MembersInjectors.<AppViewModel>noOp(), provideDataRepositoryProvider);
    // The raw cast reuses the same provider as a Provider<ViewModel>; no new object is made, and
    // this unchecked conversion lets the differently typed providers share one map.
    this.appViewModel$app_releaseProvider = (Provider) appViewModelProvider;
    this.cleaningViewModelProvider =
        CleaningViewModel_Factory.create(
            MembersInjectors.<CleaningViewModel>noOp(), provideDataRepositoryProvider);
    this.cleaningViewModel$app_releaseProvider = (Provider) cleaningViewModelProvider;
    this.clearNotifViewModelProvider =
        ClearNotifViewModel_Factory.create(
            MembersInjectors.<ClearNotifViewModel>noOp(), provideDataRepositoryProvider);
    this.clearViewModel$app_releaseProvider = (Provider) clearNotifViewModelProvider;
    this.speedTestViewModelProvider =
        SpeedTestViewModel_Factory.create(
            MembersInjectors.<SpeedTestViewModel>noOp(), provideDataRepositoryProvider);
    this.speedViewModel$app_releaseProvider = (Provider) speedTestViewModelProvider;
    // builder(4) sizes the map for exactly the four puts that follow; for example, asking the
    // resulting map for CleaningViewModel.class yields cleaningViewModel$app_releaseProvider.
    this.mapOfClassOfAndProviderOfViewModelProvider =
        MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(4)
            .put(AppViewModel.class, appViewModel$app_releaseProvider)
            .put(CleaningViewModel.class, cleaningViewModel$app_releaseProvider)
            .put(ClearNotifViewModel.class, clearViewModel$app_releaseProvider)
            .put(SpeedTestViewModel.class, speedViewModel$app_releaseProvider)
            .build();
    // Must follow the map assignment, since the factory captures
    // mapOfClassOfAndProviderOfViewModelProvider as it stands at this point.
    this.viewModelFactoryProvider =
        ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
    // The raw cast exposes the factory provider as Provider<ViewModelProvider.Factory> for the
    // injectors that take one.
    this.bindViewModelFactory$app_releaseProvider = (Provider) viewModelFactoryProvider;
    // Injectors that need the view-model factory must be created after
    // bindViewModelFactory$app_releaseProvider is set, which is why all of them sit below it.
    this.lockFragmentMembersInjector =
        LockFragment_MembersInjector.create(
            bindViewModelFactory$app_releaseProvider, provideDataRepositoryProvider);
    this.appLockerServiceMembersInjector =
        AppLockerService_MembersInjector.create(provideDataRepositoryProvider);
    this.lockActivityMembersInjector =
        LockActivity_MembersInjector.create(provideDataRepositoryProvider);
    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(provideDataRepositoryProvider);
    this.notificationListerServiceMembersInjector =
        NotificationListerService_MembersInjector.create(provideDataRepositoryProvider);
    this.clearNotifFragmentMembersInjector =
        ClearNotifFragment_MembersInjector.create(
            bindViewModelFactory$app_releaseProvider, provideDataRepositoryProvider);
    this.clearNotifIgnoreActivityMembersInjector =
        ClearNotifIgnoreActivity_MembersInjector.create(
            bindViewModelFactory$app_releaseProvider, provideDataRepositoryProvider);
    this.lockAppActivityMembersInjector =
        LockAppActivity_MembersInjector.create(provideDataRepositoryProvider);
    this.safetyCleanActivityMembersInjector =
        SafetyCleanActivity_MembersInjector.create(provideDataRepositoryProvider);
    this.safetyFragmentMembersInjector =
        SafetyFragment_MembersInjector.create(provideDataRepositoryProvider);
    this.safetyActivityMembersInjector =
        SafetyActivity_MembersInjector.create(
            bindViewModelFactory$app_releaseProvider, provideDataRepositoryProvider);
    this.splashActivityMembersInjector =
        SplashActivity_MembersInjector.create(provideDataRepositoryProvider);
    this.subscribeActivityMembersInjector =
        SubscribeActivity_MembersInjector.create(provideDataRepositoryProvider);
    this.completeActivityMembersInjector =
        CompleteActivity_MembersInjector.create(provideDataRepositoryProvider);
    this.reopenActivityMembersInjector =
        ReopenActivity_MembersInjector.create(provideDataRepositoryProvider);
    this.settingsActivityMembersInjector =
        SettingsActivity_MembersInjector.create(provideDataRepositoryProvider);
    this.bootReceiverMembersInjector =
        BootReceiver_MembersInjector.create(provideDataRepositoryProvider);
    this.wVActivityMembersInjector =
        WVActivity_MembersInjector.create(provideDataRepositoryProvider);
    this.generalServiceMembersInjector =
        GeneralService_MembersInjector.create(provideDataRepositoryProvider);
    this.exitAppDialogMembersInjector =
        ExitAppDialog_MembersInjector.create(provideDataRepositoryProvider);
    this.speedUpActivityMembersInjector =
        SpeedUpActivity_MembersInjector.create(bindViewModelFactory$app_releaseProvider);
    this.cleaningActivityMembersInjector =
        CleaningActivity_MembersInjector.create(bindViewModelFactory$app_releaseProvider);
    this.appItemActivityMembersInjector =
        AppItemActivity_MembersInjector.create(bindViewModelFactory$app_releaseProvider);
    this.speedTestFragmentMembersInjector =
        SpeedTestFragment_MembersInjector.create(bindViewModelFactory$app_releaseProvider);
    this.alarmReceiverMembersInjector =
        AlarmReceiver_MembersInjector.create(provideDataRepositoryProvider);
  }

  /**
   * Java picks an inject overload from the argument's static type, so passing a subclass instance
   * through a parent-typed reference selects the parent's injector.
   */
  @Override
  public void inject(Delegate delegate) {
    delegateMembersInjector.injectMembers(delegate);
  }

  @Override
  public void inject(LockCreateActivity activity) {
    lockCreateActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(LockFragment lockFragment) {
    lockFragmentMembersInjector.injectMembers(lockFragment);
  }

  @Override
  public void inject(AppLockerService appLockerService) {
    appLockerServiceMembersInjector.injectMembers(appLockerService);
  }

  @Override
  public void inject(LockActivity activity) {
    lockActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(NotificationListerService notificationListerService) {
    notificationListerServiceMembersInjector.injectMembers(notificationListerService);
  }

  @Override
  public void inject(ClearNotifFragment fragment) {
    clearNotifFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ClearNotifIgnoreActivity activity) {
    clearNotifIgnoreActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(LockAppActivity activity) {
    lockAppActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(SafetyCleanActivity safetyCleanActivity) {
    safetyCleanActivityMembersInjector.injectMembers(safetyCleanActivity);
  }

  @Override
  public void inject(SafetyFragment safetyFragment) {
    safetyFragmentMembersInjector.injectMembers(safetyFragment);
  }

  @Override
  public void inject(SafetyActivity safetyActivity) {
    safetyActivityMembersInjector.injectMembers(safetyActivity);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    splashActivityMembersInjector.injectMembers(splashActivity);
  }

  @Override
  public void inject(SubscribeActivity activity) {
    subscribeActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(CompleteActivity completeActivity) {
    completeActivityMembersInjector.injectMembers(completeActivity);
  }

  @Override
  public void inject(ReopenActivity reopenActivity) {
    reopenActivityMembersInjector.injectMembers(reopenActivity);
  }

  @Override
  public void inject(SettingsActivity settingsActivity) {
    settingsActivityMembersInjector.injectMembers(settingsActivity);
  }

  @Override
  public void inject(BootReceiver bootReceiver) {
    bootReceiverMembersInjector.injectMembers(bootReceiver);
  }

  @Override
  public void inject(WVActivity wvActivity) {
    wVActivityMembersInjector.injectMembers(wvActivity);
  }

  @Override
  public void inject(GeneralService generalService) {
    generalServiceMembersInjector.injectMembers(generalService);
  }

  @Override
  public void inject(ExitAppDialog dialog) {
    exitAppDialogMembersInjector.injectMembers(dialog);
  }

  @Override
  public void inject(SpeedUpActivity activity) {
    speedUpActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(CleaningActivity activity) {
    cleaningActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(AppItemActivity activity) {
    appItemActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(SpeedTestFragment speedTestFragment) {
    speedTestFragmentMembersInjector.injectMembers(speedTestFragment);
  }

  @Override
  public void inject(AlarmReceiver alarmReceiver) {
    alarmReceiverMembersInjector.injectMembers(alarmReceiver);
  }

  /**
   * Collects the two required inputs; the setters reject null immediately and build rejects a
   * missing input, so initialize never sees a null dataModule.
   */
  private static final class Builder implements AppComponent.Builder {
    private DataModule dataModule;

    private Application withApplication;

    /**
     * The checks run in order, so when both inputs are missing the error names DataModule.
     */
    @Override
    public AppComponent build() {
      if (dataModule == null) {
        throw new IllegalStateException(DataModule.class.getCanonicalName() + " must be set");
      }
      if (withApplication == null) {
        throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    @Override
    public Builder withApplication(Application application) {
      // checkNotNull throws a NullPointerException on null, so a bad argument fails here rather
      // than later in build; the method returns this for chaining.
      this.withApplication = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public Builder dataModule(DataModule module) {
      // Same null rule; calling it twice keeps the last module.
      this.dataModule = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
