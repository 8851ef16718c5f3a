/*
 * Injects a ClearNotifIgnoreActivity with a ViewModel factory and a DataRepository, reading both
 * from providers each time injectMembers runs rather than caching them at construction. Callers
 * get an injector through create, then apply it to an activity before the activity uses either
 * field.
 */
package com.lorbedex.optimizer.screen.clear_notification;

import androidx.lifecycle.ViewModelProvider;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ClearNotifIgnoreActivity_MembersInjector implements MembersInjector<ClearNotifIgnoreActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<DataRepository> dataRepositoryProvider;

  public ClearNotifIgnoreActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<DataRepository> dataRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<ClearNotifIgnoreActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<DataRepository> dataRepositoryProvider) {
    return new ClearNotifIgnoreActivity_MembersInjector(viewModelFactoryProvider, dataRepositoryProvider);
  }

  @Override
  public void injectMembers(ClearNotifIgnoreActivity instance) {
    // A null target is rejected with a NullPointerException before either provider's get is
    // called, so neither provider is invoked on a bad call.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.viewModelFactory = viewModelFactoryProvider.get();
    instance.dataRepository = dataRepositoryProvider.get();
  }
}
