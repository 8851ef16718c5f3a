/*
 * Injects the dataRepository field of a SafetyCleanActivity: the DataRepository provider given to
 * the constructor, or to create, is kept and read on each injectMembers call.
 */
package com.lorbedex.optimizer.screen.safety;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SafetyCleanActivity_MembersInjector implements MembersInjector<SafetyCleanActivity> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public SafetyCleanActivity_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<SafetyCleanActivity> create(
      Provider<DataRepository> dataRepositoryProvider) {
    return new SafetyCleanActivity_MembersInjector(dataRepositoryProvider);
  }

  @Override
  public void injectMembers(SafetyCleanActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whatever the provider returns is assigned as is, since no check is made on the value itself.
    instance.dataRepository = dataRepositoryProvider.get();
  }
}
