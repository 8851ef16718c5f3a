/*
 * Populates the dataRepository field of a SafetyFragment instance that already exists, drawing the
 * value from a DataRepository provider fixed at construction; create only forwards to the
 * constructor.
 */
package com.lorbedex.optimizer.screen.safety;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SafetyFragment_MembersInjector implements MembersInjector<SafetyFragment> {
    private final Provider<DataRepository> dataRepositoryProvider;

    public SafetyFragment_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
        this.dataRepositoryProvider = dataRepositoryProvider;
    }

    public static MembersInjector<SafetyFragment> create(
            Provider<DataRepository> dataRepositoryProvider) {
        return new SafetyFragment_MembersInjector(dataRepositoryProvider);
    }

    @Override
    public void injectMembers(SafetyFragment instance) {
        // A null fragment triggers NullPointerException, and the provider is then never asked for
        // a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.dataRepository = dataRepositoryProvider.get();
    }
}
