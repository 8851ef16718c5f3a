/*
 * Creates AppViewModel instances on demand: get fetches a DataRepository, passes it to the
 * constructor, then lets the members injector finish the object. Each call yields a fresh view
 * model, while whether the repository is shared depends on the provider.
 */
package com.lorbedex.optimizer.screen.common;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class AppViewModel_Factory implements Factory<AppViewModel> {
  private final MembersInjector<AppViewModel> appViewModelMembersInjector;

  private final Provider<DataRepository> repositoryProvider;

  public AppViewModel_Factory(MembersInjector<AppViewModel> appViewModelMembersInjector,
      Provider<DataRepository> repositoryProvider) {
    this.appViewModelMembersInjector = appViewModelMembersInjector;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AppViewModel get() {
    // MembersInjectors.injectMembers returns the instance it injected, which lets construction and
    // field injection fit in one expression.
    return MembersInjectors.injectMembers(appViewModelMembersInjector, new AppViewModel(repositoryProvider.get()));
  }

  public static Factory<AppViewModel> create(
      MembersInjector<AppViewModel> appViewModelMembersInjector,
      Provider<DataRepository> repositoryProvider) {
    return new AppViewModel_Factory(appViewModelMembersInjector, repositoryProvider);
  }
}
