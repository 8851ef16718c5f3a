/*
 * Writes a DataRepository into a LockAppActivity's dataRepository field, pulling it from the
 * stored provider each time injectMembers is called. The injector holds no state apart from that
 * provider, so it can be reused across activity instances.
 */
package com.lorbedex.optimizer.screen.lock;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LockAppActivity_MembersInjector implements MembersInjector<LockAppActivity> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public LockAppActivity_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<LockAppActivity> create(
      Provider<DataRepository> dataRepositoryProvider) {
    return new LockAppActivity_MembersInjector(dataRepositoryProvider);
  }

  @Override
  public void injectMembers(LockAppActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Nothing else on the activity is touched; only this one field is set.
    instance.dataRepository = dataRepositoryProvider.get();
  }
}
