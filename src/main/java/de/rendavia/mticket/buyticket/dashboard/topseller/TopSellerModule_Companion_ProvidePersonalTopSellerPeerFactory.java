/*
 * Supplies a PersonalTopSellerPeer for dependency injection. get() fetches a DatabaseProvider from
 * the injected provider on every call and passes it to
 * TopSellerModule.Companion.providePersonalTopSellerPeer. The static create and
 * providePersonalTopSellerPeer methods let callers build the factory, or run the module method,
 * without an instance. No result is kept between calls.
 */
package de.rendavia.mticket.buyticket.dashboard.topseller;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.peer.product.PersonalTopSellerPeer;

import java.util.Objects;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TopSellerModule_Companion_ProvidePersonalTopSellerPeerFactory implements Factory<PersonalTopSellerPeer> {
    private final Provider<DatabaseProvider> databaseProvider;

    public TopSellerModule_Companion_ProvidePersonalTopSellerPeerFactory(Provider<DatabaseProvider> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public static TopSellerModule_Companion_ProvidePersonalTopSellerPeerFactory create(Provider<DatabaseProvider> databaseProvider) {
        return new TopSellerModule_Companion_ProvidePersonalTopSellerPeerFactory(databaseProvider);
    }

    public static PersonalTopSellerPeer providePersonalTopSellerPeer(DatabaseProvider provider) {
        PersonalTopSellerPeer peer = TopSellerModule.Companion.providePersonalTopSellerPeer(provider);
        // A null from the module method stops here with a NullPointerException carrying this
        // message, instead of reaching the code that asked for the peer.
        Objects.requireNonNull(peer, "Cannot return null from a non-@Nullable @Provides method");
        return peer;
    }

    @Override
    public PersonalTopSellerPeer get() {
        return providePersonalTopSellerPeer(this.databaseProvider.get());
    }
}
