package de.rendavia.mticket.buyticket.favorite;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.peer.product.FavoritePeer;

import java.util.Objects;

import t.d_2;

import v.a_2;

/**
 * Builds a FavoritePeer from the DatabaseProvider read at each get call; nothing is cached here.
 */
public final class FavoriteModule_Companion_ProvideFavoritePeerFactory implements d_2<FavoritePeer> {
    private final a_2<DatabaseProvider> databaseProvider;

    public FavoriteModule_Companion_ProvideFavoritePeerFactory(a_2<DatabaseProvider> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public static FavoriteModule_Companion_ProvideFavoritePeerFactory create(a_2<DatabaseProvider> databaseProvider) {
        return new FavoriteModule_Companion_ProvideFavoritePeerFactory(databaseProvider);
    }

    public static FavoritePeer provideFavoritePeer(DatabaseProvider provider) {
        FavoritePeer peer = FavoriteModule.Companion_2.provideFavoritePeer(provider);
        // A null from the module method fails here with a NullPointerException, so get never
        // returns null.
        Objects.requireNonNull(peer, "Cannot return null from a non-@Nullable @Provides method");
        return peer;
    }

    @Override
    public FavoritePeer get() {
        return provideFavoritePeer(this.databaseProvider.get());
    }
}
