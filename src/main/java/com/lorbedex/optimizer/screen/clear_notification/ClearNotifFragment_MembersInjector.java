/*
 * Sets two fields on a ClearNotifFragment, its ViewModel factory and its DataRepository, each
 * taken from its own provider when injection runs. The injector holds only the providers, so one
 * injector can serve many fragments, and create is just another way to call the constructor.
 */
package com.lorbedex.optimizer.screen.clear_notification;

import androidx.lifecycle.ViewModelProvider;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ClearNotifFragment_MembersInjector implements MembersInjector<ClearNotifFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<DataRepository> dataRepositoryProvider;

  public ClearNotifFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<DataRepository> dataRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<ClearNotifFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<DataRepository> dataRepositoryProvider) {
    return new ClearNotifFragment_MembersInjector(viewModelFactoryProvider, dataRepositoryProvider);
  }

  @Override
  public void injectMembers(ClearNotifFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The factory field is assigned before the repository, so if the first provider throws,
    // dataRepository is left unchanged.
    instance.viewModelFactory = viewModelFactoryProvider.get();
    instance.dataRepository = dataRepositoryProvider.get();
  }
}
