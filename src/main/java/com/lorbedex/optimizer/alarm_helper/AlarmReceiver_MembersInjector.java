/*
 * Assigns the dataRepository field of an AlarmReceiver that already exists. The injector keeps the
 * repository provider given to create or the constructor, and asks it for a value each time
 * injectMembers runs.
 */
package com.lorbedex.optimizer.alarm_helper;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the dataRepository field of AlarmReceiver from the component's repository provider.
 */
public final class AlarmReceiver_MembersInjector implements MembersInjector<AlarmReceiver> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public AlarmReceiver_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<AlarmReceiver> create(Provider<DataRepository> dataRepositoryProvider) {
    return new AlarmReceiver_MembersInjector(dataRepositoryProvider);
  }

  @Override
  public void injectMembers(AlarmReceiver instance) {
    // A null receiver fails here with a NullPointerException that carries a clear message, before
    // the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataRepository = dataRepositoryProvider.get();
  }
}
