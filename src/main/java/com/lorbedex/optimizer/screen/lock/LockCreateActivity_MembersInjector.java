/*
 * Provides field injection for LockCreateActivity: injectMembers checks the target, asks the
 * stored provider for a DataRepository and assigns it to dataRepository. Build the injector with
 * create or the constructor, then call injectMembers before the activity uses the repository.
 */
package com.lorbedex.optimizer.screen.lock;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LockCreateActivity_MembersInjector implements MembersInjector<LockCreateActivity> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public LockCreateActivity_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<LockCreateActivity> create(
      Provider<DataRepository> dataRepositoryProvider) {
    return new LockCreateActivity_MembersInjector(dataRepositoryProvider);
  }

  @Override
  public void injectMembers(LockCreateActivity instance) {
    // Rejecting null here keeps the failure at the call site.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataRepository = dataRepositoryProvider.get();
  }
}
