package de.rendavia.mticket.buyticket.favorite;

import de.rendavia.mticket.utils.CoDispatchers;

import t.d_2;

import v.a_2;

public final class FavoriteRepositoryImpl_Factory implements d_2<FavoriteRepositoryImpl> {
    private final a_2<CoDispatchers> coDispatchersProvider;
    /**
     * Despite its name, this field holds FavoritePeerWrapper providers; the order is wrapper then
     * dispatchers everywhere.
     */
    private final a_2<FavoritePeerWrapper> favoritePeerProvider;

    public FavoriteRepositoryImpl_Factory(a_2<FavoritePeerWrapper> favoritePeerProvider, a_2<CoDispatchers> coDispatchersProvider) {
        this.favoritePeerProvider = favoritePeerProvider;
        this.coDispatchersProvider = coDispatchersProvider;
    }

    public static FavoriteRepositoryImpl_Factory create(a_2<FavoritePeerWrapper> favoritePeerProvider, a_2<CoDispatchers> coDispatchersProvider) {
        return new FavoriteRepositoryImpl_Factory(favoritePeerProvider, coDispatchersProvider);
    }

    public static FavoriteRepositoryImpl newInstance(FavoritePeerWrapper favoritePeerWrapper, CoDispatchers coDispatchers) {
        return new FavoriteRepositoryImpl(favoritePeerWrapper, coDispatchers);
    }

    @Override
    public FavoriteRepositoryImpl get() {
        // Both providers are read on every get, so each call builds a new FavoriteRepositoryImpl.
        return newInstance(this.favoritePeerProvider.get(), this.coDispatchersProvider.get());
    }
}
