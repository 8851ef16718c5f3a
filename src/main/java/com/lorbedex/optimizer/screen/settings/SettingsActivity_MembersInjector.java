/*
 * Assigns a DataRepository to the dataRepository field of a given SettingsActivity, taking it from
 * a provider stored once when the injector is built by the constructor or by create.
 */
package com.lorbedex.optimizer.screen.settings;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
    private final Provider<DataRepository> dataRepositoryProvider;

    public SettingsActivity_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
        this.dataRepositoryProvider = dataRepositoryProvider;
    }

    public static MembersInjector<SettingsActivity> create(
            Provider<DataRepository> dataRepositoryProvider) {
        return new SettingsActivity_MembersInjector(dataRepositoryProvider);
    }

    @Override
    public void injectMembers(SettingsActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each injectMembers call performs a fresh provider lookup, so running it twice on one
        // activity overwrites the field with the second result.
        instance.dataRepository = dataRepositoryProvider.get();
    }
}
