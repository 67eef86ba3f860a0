/*
 * Creates a FavoritePeerWrapperImpl around a FavoritePeer. get() takes the peer from its provider
 * and passes it to newInstance, which calls the constructor, so each call yields a new wrapper.
 */
package de.rendavia.mticket.buyticket.favorite;

import de.rendavia.mticket.peer.product.FavoritePeer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FavoritePeerWrapperImpl_Factory implements Factory<FavoritePeerWrapperImpl> {
    private final Provider<FavoritePeer> favoritePeerProvider;

    public FavoritePeerWrapperImpl_Factory(Provider<FavoritePeer> favoritePeerProvider) {
        this.favoritePeerProvider = favoritePeerProvider;
    }

    public static FavoritePeerWrapperImpl_Factory create(Provider<FavoritePeer> favoritePeerProvider) {
        return new FavoritePeerWrapperImpl_Factory(favoritePeerProvider);
    }

    public static FavoritePeerWrapperImpl newInstance(FavoritePeer favoritePeer) {
        return new FavoritePeerWrapperImpl(favoritePeer);
    }

    @Override
    public FavoritePeerWrapperImpl get() {
        return newInstance(this.favoritePeerProvider.get());
    }
}
