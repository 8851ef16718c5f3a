/*
 * Hands a CompleteActivity its DataRepository through its dataRepository field, taking the value
 * from a provider when injection runs. The injector keeps no per-activity state, so one instance
 * can inject any number of activities.
 */
package com.lorbedex.optimizer.screen.complete;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CompleteActivity_MembersInjector implements MembersInjector<CompleteActivity> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public CompleteActivity_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<CompleteActivity> create(
      Provider<DataRepository> dataRepositoryProvider) {
    return new CompleteActivity_MembersInjector(dataRepositoryProvider);
  }

  @Override
  public void injectMembers(CompleteActivity instance) {
    // Throws before the provider is touched when no target is given.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataRepository = dataRepositoryProvider.get();
  }
}
