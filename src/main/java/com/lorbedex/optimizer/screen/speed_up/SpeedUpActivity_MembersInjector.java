/*
 * Sets the viewModelFactory field of a SpeedUpActivity from a ViewModelProvider.Factory provider
 * that the constructor, or the create wrapper, stores for the injector's lifetime.
 */
package com.lorbedex.optimizer.screen.speed_up;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SpeedUpActivity_MembersInjector implements MembersInjector<SpeedUpActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public SpeedUpActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<SpeedUpActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new SpeedUpActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(SpeedUpActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider's get runs on every injection; whether it hands back a shared factory or a new
    // one depends on that provider, not on this class.
    instance.viewModelFactory = viewModelFactoryProvider.get();
  }
}
