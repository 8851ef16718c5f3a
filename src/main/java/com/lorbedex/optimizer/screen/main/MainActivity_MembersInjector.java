/*
 * Fills the dataRepository field of an existing MainActivity: the constructor or create stores a
 * DataRepository provider, and each injectMembers call asks that provider for a value and assigns
 * it.
 */
package com.lorbedex.optimizer.screen.main;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public MainActivity_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<DataRepository> dataRepositoryProvider) {
    return new MainActivity_MembersInjector(dataRepositoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null target fails fast with NullPointerException before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataRepository = dataRepositoryProvider.get();
  }
}
