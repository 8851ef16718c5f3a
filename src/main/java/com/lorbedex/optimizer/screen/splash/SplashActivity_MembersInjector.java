/*
 * Puts a DataRepository into the dataRepository field of a SplashActivity, reading it from a
 * provider that is captured once and kept in a final field.
 */
package com.lorbedex.optimizer.screen.splash;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public SplashActivity_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<DataRepository> dataRepositoryProvider) {
    return new SplashActivity_MembersInjector(dataRepositoryProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // Null targets are refused with NullPointerException, and the field assignment below relies on
    // that check having passed.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataRepository = dataRepositoryProvider.get();
  }
}
