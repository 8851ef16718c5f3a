/*
 * Assigns the dataRepository field of an existing GeneralService from the repository provider held
 * since construction. The provider is asked for a value once per injectMembers call.
 */
package com.lorbedex.optimizer.service.general;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the dataRepository field of GeneralService from the component's repository provider.
 */
public final class GeneralService_MembersInjector implements MembersInjector<GeneralService> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public GeneralService_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<GeneralService> create(Provider<DataRepository> dataRepositoryProvider) {
    return new GeneralService_MembersInjector(dataRepositoryProvider);
  }

  @Override
  public void injectMembers(GeneralService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The value is fetched at injection time, so nothing is read from the provider before the
    // first injectMembers call.
    instance.dataRepository = dataRepositoryProvider.get();
  }
}
