/*
 * Fills the dataRepository field of a BootReceiver object that is already built. The repository
 * provider is stored once, at construction, and is read again on every injectMembers call.
 */
package com.lorbedex.optimizer.alarm_helper;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the dataRepository field of BootReceiver from the component's repository provider.
 */
public final class BootReceiver_MembersInjector implements MembersInjector<BootReceiver> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public BootReceiver_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<BootReceiver> create(Provider<DataRepository> dataRepositoryProvider) {
    return new BootReceiver_MembersInjector(dataRepositoryProvider);
  }

  @Override
  public void injectMembers(BootReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field must not be private, because this line writes it directly and no setter is used.
    instance.dataRepository = dataRepositoryProvider.get();
  }
}
