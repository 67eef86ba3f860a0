/*
 * Builds a TopSellerRepositoryImpl from a PersonalTopSellerWrapper and CoDispatchers for
 * dependency injection. get() pulls a value from each provider and passes both to newInstance,
 * which calls the constructor. Each call therefore yields a new repository object, and nothing is
 * cached here.
 */
package de.rendavia.mticket.buyticket.dashboard.topseller;

import de.rendavia.mticket.buyticket.product.PersonalTopSellerWrapper;
import de.rendavia.mticket.utils.CoDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TopSellerRepositoryImpl_Factory implements Factory<TopSellerRepositoryImpl> {
    private final Provider<CoDispatchers> coDispatchersProvider;
    private final Provider<PersonalTopSellerWrapper> topSellerPeerProvider;

    /**
     * The wrapper comes first and the dispatchers second, matching newInstance and the repository
     * constructor. The field named topSellerPeerProvider holds the wrapper provider.
     */
    public TopSellerRepositoryImpl_Factory(Provider<PersonalTopSellerWrapper> topSellerPeerProvider, Provider<CoDispatchers> coDispatchersProvider) {
        this.topSellerPeerProvider = topSellerPeerProvider;
        this.coDispatchersProvider = coDispatchersProvider;
    }

    public static TopSellerRepositoryImpl_Factory create(Provider<PersonalTopSellerWrapper> topSellerPeerProvider, Provider<CoDispatchers> coDispatchersProvider) {
        return new TopSellerRepositoryImpl_Factory(topSellerPeerProvider, coDispatchersProvider);
    }

    public static TopSellerRepositoryImpl newInstance(PersonalTopSellerWrapper personalTopSellerWrapper, CoDispatchers coDispatchers) {
        return new TopSellerRepositoryImpl(personalTopSellerWrapper, coDispatchers);
    }

    @Override
    public TopSellerRepositoryImpl get() {
        return newInstance(this.topSellerPeerProvider.get(), this.coDispatchersProvider.get());
    }
}
