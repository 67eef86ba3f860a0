/*
 * Builds a FavoriteRepositoryImpl from a FavoritePeerWrapper and CoDispatchers for dependency
 * injection. get() pulls a value from both providers and passes them to newInstance, which calls
 * the constructor. Each call therefore yields a new repository, and no instance is cached here.
 */
package de.rendavia.mticket.buyticket.favorite;

import de.rendavia.mticket.utils.CoDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FavoriteRepositoryImpl_Factory implements Factory<FavoriteRepositoryImpl> {
    private final Provider<CoDispatchers> coDispatchersProvider;
    private final Provider<FavoritePeerWrapper> favoritePeerProvider;

    /**
     * The wrapper comes first and the dispatchers second, matching newInstance and the
     * constructor. The field named favoritePeerProvider holds the wrapper provider.
     */
    public FavoriteRepositoryImpl_Factory(Provider<FavoritePeerWrapper> favoritePeerProvider, Provider<CoDispatchers> coDispatchersProvider) {
        this.favoritePeerProvider = favoritePeerProvider;
        this.coDispatchersProvider = coDispatchersProvider;
    }

    public static FavoriteRepositoryImpl_Factory create(Provider<FavoritePeerWrapper> favoritePeerProvider, Provider<CoDispatchers> coDispatchersProvider) {
        return new FavoriteRepositoryImpl_Factory(favoritePeerProvider, coDispatchersProvider);
    }

    public static FavoriteRepositoryImpl newInstance(FavoritePeerWrapper favoritePeerWrapper, CoDispatchers coDispatchers) {
        return new FavoriteRepositoryImpl(favoritePeerWrapper, coDispatchers);
    }

    @Override
    public FavoriteRepositoryImpl get() {
        return newInstance(this.favoritePeerProvider.get(), this.coDispatchersProvider.get());
    }
}
