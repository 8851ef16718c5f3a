/*
 * Gives an ExitAppDialog its DataRepository by writing the dialog's dataRepository field from a
 * stored provider. The create method wraps the constructor, and injectMembers must run before the
 * dialog reads that field.
 */
package com.lorbedex.optimizer.screen.exit;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExitAppDialog_MembersInjector implements MembersInjector<ExitAppDialog> {
  private final Provider<DataRepository> dataRepositoryProvider;

  public ExitAppDialog_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
  }

  public static MembersInjector<ExitAppDialog> create(
      Provider<DataRepository> dataRepositoryProvider) {
    return new ExitAppDialog_MembersInjector(dataRepositoryProvider);
  }

  @Override
  public void injectMembers(ExitAppDialog instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A new get call is made for each injection, not once per injector.
    instance.dataRepository = dataRepositoryProvider.get();
  }
}
