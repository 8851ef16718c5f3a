/*
 * Produces ClearNotifViewModel objects: each get call pulls a DataRepository from its provider,
 * constructs the view model with it, and hands the result to the members injector, which fills any
 * injectable fields before the instance is returned.
 */
package com.lorbedex.optimizer.screen.clear_notification;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ClearNotifViewModel_Factory implements Factory<ClearNotifViewModel> {
  private final MembersInjector<ClearNotifViewModel> clearNotifViewModelMembersInjector;

  private final Provider<DataRepository> repositoryProvider;

  public ClearNotifViewModel_Factory(
      MembersInjector<ClearNotifViewModel> clearNotifViewModelMembersInjector,
      Provider<DataRepository> repositoryProvider) {
    this.clearNotifViewModelMembersInjector = clearNotifViewModelMembersInjector;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ClearNotifViewModel get() {
    return MembersInjectors.injectMembers(clearNotifViewModelMembersInjector, new ClearNotifViewModel(repositoryProvider.get()));
  }

  /**
   * Static entry point equivalent to the constructor; it returns the Factory interface, so callers
   * depend only on Factory.
   */
  public static Factory<ClearNotifViewModel> create(
      MembersInjector<ClearNotifViewModel> clearNotifViewModelMembersInjector,
      Provider<DataRepository> repositoryProvider) {
    return new ClearNotifViewModel_Factory(clearNotifViewModelMembersInjector, repositoryProvider);
  }
}
