/*
 * Sets the dataRepository field of a WVActivity that already exists, using the provider given to
 * create or the constructor. Each injectMembers call asks that provider for a value.
 */
package com.lorbedex.optimizer.screen.wv;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the dataRepository field of WVActivity from the component's repository provider.
 */
public final class WVActivity_MembersInjector implements MembersInjector<WVActivity> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public WVActivity_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<WVActivity> create(Provider<DataRepository> dataRepositoryProvider) {
    return new WVActivity_MembersInjector(dataRepositoryProvider);
  }

  @Override
  public void injectMembers(WVActivity instance) {
    // Fails at once, with a message naming the cause, instead of at the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataRepository = dataRepositoryProvider.get();
  }
}
