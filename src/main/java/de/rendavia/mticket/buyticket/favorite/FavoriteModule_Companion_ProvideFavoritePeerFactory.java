/*
 * Supplies a FavoritePeer for dependency injection. get() fetches a DatabaseProvider from the
 * injected provider on every call and passes it to FavoriteModule.Companion.provideFavoritePeer.
 * The static methods allow building the factory, or calling the module method, without an
 * instance.
 */
package de.rendavia.mticket.buyticket.favorite;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.peer.product.FavoritePeer;

import java.util.Objects;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FavoriteModule_Companion_ProvideFavoritePeerFactory implements Factory<FavoritePeer> {
    private final Provider<DatabaseProvider> databaseProvider;

    public FavoriteModule_Companion_ProvideFavoritePeerFactory(Provider<DatabaseProvider> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public static FavoriteModule_Companion_ProvideFavoritePeerFactory create(Provider<DatabaseProvider> databaseProvider) {
        return new FavoriteModule_Companion_ProvideFavoritePeerFactory(databaseProvider);
    }

    public static FavoritePeer provideFavoritePeer(DatabaseProvider provider) {
        FavoritePeer peer = FavoriteModule.Companion.provideFavoritePeer(provider);
        // A null from the module method ends here with a NullPointerException carrying this
        // message.
        Objects.requireNonNull(peer, "Cannot return null from a non-@Nullable @Provides method");
        return peer;
    }

    @Override
    public FavoritePeer get() {
        return provideFavoritePeer(this.databaseProvider.get());
    }
}
