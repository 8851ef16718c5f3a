/*
 * Sets the dataRepository field of a Delegate object that already exists. create and the
 * constructor only store the repository provider, and each injectMembers call asks that provider
 * for the value.
 */
package com.lorbedex.optimizer;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the dataRepository field of Delegate from the component's repository provider.
 */
public final class Delegate_MembersInjector implements MembersInjector<Delegate> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public Delegate_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<Delegate> create(Provider<DataRepository> dataRepositoryProvider) {
    return new Delegate_MembersInjector(dataRepositoryProvider);
  }

  @Override
  public void injectMembers(Delegate instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is read at injection time, not when the injector is built, so every injected
    // instance gets whatever the provider returns at that moment.
    instance.dataRepository = dataRepositoryProvider.get();
  }
}
