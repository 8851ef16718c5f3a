/*
 * Fills the dataRepository field of an AppLockerService object that is already built. The injector
 * keeps only the repository provider, and asks it for a value every time injectMembers is called.
 */
package com.lorbedex.optimizer.service.app_locker;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the dataRepository field of AppLockerService from the component's repository provider.
 */
public final class AppLockerService_MembersInjector implements MembersInjector<AppLockerService> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public AppLockerService_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  /**
   * A static entry point that only calls the constructor; the provider is stored but not read
   * until injection.
   */
  public static MembersInjector<AppLockerService> create(Provider<DataRepository> dataRepositoryProvider) {
    return new AppLockerService_MembersInjector(dataRepositoryProvider);
  }

  @Override
  public void injectMembers(AppLockerService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataRepository = dataRepositoryProvider.get();
  }
}
