/*
 * Supplies a LocationPeer by taking a Context and a DatabaseProvider from their providers and
 * passing them to LocationModule.Companion.provideLocationPeer. get resolves both providers anew
 * on each call, and the static provideLocationPeer can also be called directly with ready values.
 */
package de.rendavia.mticket.fragment.location;

import android.content.Context;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.peer.location.LocationPeer;

import dagger.internal.Factory;

import java.util.Objects;

import javax.inject.Provider;

public final class LocationModule_Companion_ProvideLocationPeerFactory implements Factory<LocationPeer> {
  private final Provider<Context> contextProvider;

  private final Provider<DatabaseProvider> databaseProvider;

  public LocationModule_Companion_ProvideLocationPeerFactory(Provider<Context> contextProvider,
      Provider<DatabaseProvider> databaseProvider) {
    this.contextProvider = contextProvider;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public LocationPeer get() {
    return provideLocationPeer(contextProvider.get(), databaseProvider.get());
  }

  public static LocationModule_Companion_ProvideLocationPeerFactory create(
      Provider<Context> contextProvider, Provider<DatabaseProvider> databaseProvider) {
    return new LocationModule_Companion_ProvideLocationPeerFactory(contextProvider, databaseProvider);
  }

  public static LocationPeer provideLocationPeer(Context context, DatabaseProvider databaseProvider) {
    // A null result from the module method is turned into a NullPointerException with this
    // message, so get never returns null.
    return Objects.requireNonNull(LocationModule.Companion.provideLocationPeer(context, databaseProvider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
