/*
 * Fills the viewModelFactory field of a CleaningActivity from a provider, so the activity gets its
 * ViewModel factory by field assignment rather than through its constructor. Callers build the
 * injector with create or the constructor, then call injectMembers once per activity instance.
 */
package com.lorbedex.optimizer.screen.cleaning;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CleaningActivity_MembersInjector implements MembersInjector<CleaningActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public CleaningActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<CleaningActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new CleaningActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(CleaningActivity instance) {
    // A null target fails here, before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.viewModelFactory = viewModelFactoryProvider.get();
  }
}
