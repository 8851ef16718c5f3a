/*
 * Supplies a DataRepository by pulling an AppDatabase and a Context from their providers and
 * passing both to DataModule.provideDataRepository, failing with a NullPointerException if the
 * module returns null.
 */
package com.lorbedex.optimizer.di;

import android.content.Context;

import com.lorbedex.optimizer.db.AppDatabase;
import com.lorbedex.optimizer.repository.DataRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideDataRepositoryFactory
    implements Factory<DataRepository> {
  private final DataModule module;

  private final Provider<AppDatabase> appDatabaseProvider;

  private final Provider<Context> contextProvider;

  public DataModule_ProvideDataRepositoryFactory(
      DataModule module,
      Provider<AppDatabase> appDatabaseProvider,
      Provider<Context> contextProvider) {
    this.module = module;
    this.appDatabaseProvider = appDatabaseProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DataRepository get() {
    // Java evaluates arguments left to right, so the database is fetched before the context; that
    // fetch can trigger database creation, which itself asks for the context.
    return Preconditions.checkNotNull(
        module.provideDataRepository(appDatabaseProvider.get(), contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creator used by the component; it stores the module and providers without calling them.
   */
  public static Factory<DataRepository> create(
      DataModule module,
      Provider<AppDatabase> appDatabaseProvider,
      Provider<Context> contextProvider) {
    return new DataModule_ProvideDataRepositoryFactory(
        module, appDatabaseProvider, contextProvider);
  }
}
