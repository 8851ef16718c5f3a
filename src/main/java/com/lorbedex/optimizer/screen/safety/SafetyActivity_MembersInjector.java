/*
 * Supplies both dependencies of a SafetyActivity after it exists: two providers, one for a
 * ViewModelProvider.Factory and one for a DataRepository, are held from construction and read once
 * each per injectMembers call. The create arguments follow the constructor's order, factory first.
 */
package com.lorbedex.optimizer.screen.safety;

import androidx.lifecycle.ViewModelProvider;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SafetyActivity_MembersInjector implements MembersInjector<SafetyActivity> {
    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    private final Provider<DataRepository> dataRepositoryProvider;

    public SafetyActivity_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
                                          Provider<DataRepository> dataRepositoryProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.dataRepositoryProvider = dataRepositoryProvider;
    }

    public static MembersInjector<SafetyActivity> create(
            Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
            Provider<DataRepository> dataRepositoryProvider) {
        return new SafetyActivity_MembersInjector(
                viewModelFactoryProvider, dataRepositoryProvider);
    }

    @Override
    public void injectMembers(SafetyActivity instance) {
        // Rejects a null target before either provider is called, so no value is requested for
        // nothing.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The factory is assigned before the repository; if this first get throws, dataRepository
        // stays unset.
        instance.viewModelFactory = viewModelFactoryProvider.get();
        instance.dataRepository = dataRepositoryProvider.get();
    }
}
