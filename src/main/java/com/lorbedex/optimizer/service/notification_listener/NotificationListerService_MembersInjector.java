/*
 * Fills two fields of a NotificationListerService that already exists, dataRepository and
 * keyStorage, from the single repository provider held since construction.
 */
package com.lorbedex.optimizer.service.notification_listener;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the dataRepository field of NotificationListerService from the component's repository provider.
 */
public final class NotificationListerService_MembersInjector implements MembersInjector<NotificationListerService> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public NotificationListerService_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<NotificationListerService> create(Provider<DataRepository> dataRepositoryProvider) {
    return new NotificationListerService_MembersInjector(dataRepositoryProvider);
  }

  @Override
  public void injectMembers(NotificationListerService instance) {
    // A null service is rejected before either field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each of the two fields gets the result of its own get() call; whether they hold the same
    // object depends on how the provider is scoped.
    instance.dataRepository = dataRepositoryProvider.get();
    instance.keyStorage = dataRepositoryProvider.get();
  }
}
