/*
 * Sets the dataRepository field on a ReopenActivity that was built elsewhere, using a
 * DataRepository provider captured at construction; create is a static shortcut for the
 * constructor and adds no behaviour.
 */
package com.lorbedex.optimizer.screen.reopen;

import com.lorbedex.optimizer.repository.DataRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReopenActivity_MembersInjector implements MembersInjector<ReopenActivity> {
    private final Provider<DataRepository> dataRepositoryProvider;

    public ReopenActivity_MembersInjector(Provider<DataRepository> dataRepositoryProvider) {
        this.dataRepositoryProvider = dataRepositoryProvider;
    }

    public static MembersInjector<ReopenActivity> create(
            Provider<DataRepository> dataRepositoryProvider) {
        return new ReopenActivity_MembersInjector(dataRepositoryProvider);
    }

    @Override
    public void injectMembers(ReopenActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is queried anew on each injection, and this direct assignment needs
        // dataRepository to be visible within this package.
        instance.dataRepository = dataRepositoryProvider.get();
    }
}
