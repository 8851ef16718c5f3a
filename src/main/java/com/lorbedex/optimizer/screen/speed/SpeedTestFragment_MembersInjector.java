/*
 * Gives a SpeedTestFragment its viewModelFactory field, read from a ViewModelProvider.Factory
 * provider held since construction; unlike the DataRepository injectors nearby, this one sets no
 * repository.
 */
package com.lorbedex.optimizer.screen.speed;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SpeedTestFragment_MembersInjector implements MembersInjector<SpeedTestFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public SpeedTestFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<SpeedTestFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new SpeedTestFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(SpeedTestFragment instance) {
    // The null check runs first, so a null fragment fails here with a clear message rather than at
    // the field assignment below.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.viewModelFactory = viewModelFactoryProvider.get();
  }
}
