/*
 * Builds a LocationRepositoryImpl from a LocationPeerWrapper and a CoDispatchers instance. On each
 * call get fetches the peer wrapper first, then the dispatchers, and passes both to newInstance.
 * create and the constructor only store the providers.
 */
package de.rendavia.mticket.fragment.location;

import de.rendavia.mticket.utils.CoDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationRepositoryImpl_Factory implements Factory<LocationRepositoryImpl> {
  /**
   * Supplies LocationPeerWrapper values, which newInstance receives as its locationPeer parameter.
   */
  private final Provider<LocationPeerWrapper> locationPeerProvider;

  private final Provider<CoDispatchers> coDispatchersProvider;

  public LocationRepositoryImpl_Factory(Provider<LocationPeerWrapper> locationPeerProvider,
      Provider<CoDispatchers> coDispatchersProvider) {
    this.locationPeerProvider = locationPeerProvider;
    this.coDispatchersProvider = coDispatchersProvider;
  }

  @Override
  public LocationRepositoryImpl get() {
    return newInstance(locationPeerProvider.get(), coDispatchersProvider.get());
  }

  public static LocationRepositoryImpl_Factory create(
      Provider<LocationPeerWrapper> locationPeerProvider,
      Provider<CoDispatchers> coDispatchersProvider) {
    return new LocationRepositoryImpl_Factory(locationPeerProvider, coDispatchersProvider);
  }

  public static LocationRepositoryImpl newInstance(LocationPeerWrapper locationPeer,
      CoDispatchers coDispatchers) {
    return new LocationRepositoryImpl(locationPeer, coDispatchers);
  }
}
