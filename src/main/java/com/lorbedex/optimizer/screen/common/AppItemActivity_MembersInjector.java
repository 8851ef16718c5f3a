/*
 * Supplies an AppItemActivity with its ViewModel factory by field assignment. The provider is
 * stored at construction and is consulted only when injectMembers runs, once per activity.
 */
package com.lorbedex.optimizer.screen.common;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppItemActivity_MembersInjector implements MembersInjector<AppItemActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public AppItemActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<AppItemActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new AppItemActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(AppItemActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider's get runs on every injection, so whether activities share one factory depends
    // on how that provider is bound.
    instance.viewModelFactory = viewModelFactoryProvider.get();
  }
}
