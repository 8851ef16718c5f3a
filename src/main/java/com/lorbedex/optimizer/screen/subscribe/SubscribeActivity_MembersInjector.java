/*
 * Assigns the injected repository field of a SubscribeActivity that already exists. The injector
 * holds the repository provider it was built with and asks it once per injectMembers call.
 */
package com.lorbedex.optimizer.screen.subscribe;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the dataRepository field of SubscribeActivity from the component's repository provider.
 */
public final class SubscribeActivity_MembersInjector implements MembersInjector<SubscribeActivity> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public SubscribeActivity_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<SubscribeActivity> create(Provider<DataRepository> dataRepositoryProvider) {
    return new SubscribeActivity_MembersInjector(dataRepositoryProvider);
  }

  @Override
  public void injectMembers(SubscribeActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // SubscribeActivity reads this field inside its billing callbacks, and it calls injection
    // first in onCreate, so the field is set before those callbacks run.
    instance.dataRepository = dataRepositoryProvider.get();
  }
}
