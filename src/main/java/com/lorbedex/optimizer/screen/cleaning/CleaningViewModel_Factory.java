/*
 * Builds CleaningViewModel instances: get asks the repository provider for a DataRepository,
 * passes it to the constructor, then runs the members injector over the new object before
 * returning it.
 */
package com.lorbedex.optimizer.screen.cleaning;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CleaningViewModel_Factory implements Factory<CleaningViewModel> {
  private final MembersInjector<CleaningViewModel> cleaningViewModelMembersInjector;

  private final Provider<DataRepository> repositoryProvider;

  public CleaningViewModel_Factory(
      MembersInjector<CleaningViewModel> cleaningViewModelMembersInjector,
      Provider<DataRepository> repositoryProvider) {
    this.cleaningViewModelMembersInjector = cleaningViewModelMembersInjector;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CleaningViewModel get() {
    // Every call constructs a new view model. The constructor runs first and member injection
    // second, so the constructor cannot rely on any injected fields.
    return MembersInjectors.injectMembers(cleaningViewModelMembersInjector, new CleaningViewModel(repositoryProvider.get()));
  }

  public static Factory<CleaningViewModel> create(
      MembersInjector<CleaningViewModel> cleaningViewModelMembersInjector,
      Provider<DataRepository> repositoryProvider) {
    return new CleaningViewModel_Factory(cleaningViewModelMembersInjector, repositoryProvider);
  }
}
