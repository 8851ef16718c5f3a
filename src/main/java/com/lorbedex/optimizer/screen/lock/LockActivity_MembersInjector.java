/*
 * Injects a LockActivity with a DataRepository. The provider passed to the constructor or to
 * create is stored and read once for each injectMembers call, and the result is written straight
 * into the activity's dataRepository field.
 */
package com.lorbedex.optimizer.screen.lock;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LockActivity_MembersInjector implements MembersInjector<LockActivity> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public LockActivity_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<LockActivity> create(
      Provider<DataRepository> dataRepositoryProvider) {
    return new LockActivity_MembersInjector(dataRepositoryProvider);
  }

  @Override
  public void injectMembers(LockActivity instance) {
    // A null activity is a caller error and is reported at once.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataRepository = dataRepositoryProvider.get();
  }
}
