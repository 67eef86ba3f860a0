package de.rendavia.mticket.buyticket.favorite;

import de.rendavia.mticket.peer.product.FavoritePeer;

import t.d_2;

import v.a_2;

/**
 * Each get reads the peer provider and returns a new FavoritePeerWrapperImpl around it.
 */
public final class FavoritePeerWrapperImpl_Factory implements d_2<FavoritePeerWrapperImpl> {
    private final a_2<FavoritePeer> favoritePeerProvider;

    public FavoritePeerWrapperImpl_Factory(a_2<FavoritePeer> favoritePeerProvider) {
        this.favoritePeerProvider = favoritePeerProvider;
    }

    public static FavoritePeerWrapperImpl_Factory create(a_2<FavoritePeer> favoritePeerProvider) {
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
