/*
 * Injects a LockFragment with two dependencies, a ViewModel factory and a DataRepository, each
 * drawn from its own stored provider whenever injectMembers runs. The constructor and create take
 * the providers in that order, factory first, and swapping them would not compile because the
 * generic types differ.
 */
package com.lorbedex.optimizer.screen.lock;

import androidx.lifecycle.ViewModelProvider;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LockFragment_MembersInjector implements MembersInjector<LockFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<DataRepository> dataRepositoryProvider;

  public LockFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<DataRepository> dataRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<LockFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<DataRepository> dataRepositoryProvider) {
    return new LockFragment_MembersInjector(viewModelFactoryProvider, dataRepositoryProvider);
  }

  @Override
  public void injectMembers(LockFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignments follow the provider order, so an exception from the factory provider leaves
    // dataRepository unchanged.
    instance.viewModelFactory = viewModelFactoryProvider.get();
    instance.dataRepository = dataRepositoryProvider.get();
  }
}
