/*
 * Builds SpeedTestViewModel instances: get passes a DataRepository from repositoryProvider to the
 * constructor, then hands the new object to the stored members injector and returns it.
 * Constructor arguments are therefore resolved before any member injection runs.
 */
package com.lorbedex.optimizer.screen.speed;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SpeedTestViewModel_Factory implements Factory<SpeedTestViewModel> {
  private final MembersInjector<SpeedTestViewModel> speedTestViewModelMembersInjector;

  private final Provider<DataRepository> repositoryProvider;

  public SpeedTestViewModel_Factory(
      MembersInjector<SpeedTestViewModel> speedTestViewModelMembersInjector,
      Provider<DataRepository> repositoryProvider) {
    this.speedTestViewModelMembersInjector = speedTestViewModelMembersInjector;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SpeedTestViewModel get() {
    // Because of new, every get call yields a separate view model; the repository provider is also
    // read once per call.
    return MembersInjectors.injectMembers(
        speedTestViewModelMembersInjector, new SpeedTestViewModel(repositoryProvider.get()));
  }

  public static Factory<SpeedTestViewModel> create(
      MembersInjector<SpeedTestViewModel> speedTestViewModelMembersInjector,
      Provider<DataRepository> repositoryProvider) {
    return new SpeedTestViewModel_Factory(speedTestViewModelMembersInjector, repositoryProvider);
  }
}
