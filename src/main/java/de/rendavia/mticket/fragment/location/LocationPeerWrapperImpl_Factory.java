/*
 * Builds a LocationPeerWrapperImpl around a LocationPeer: get pulls a peer from the provider and
 * passes it to newInstance, which calls the constructor, while create only stores the provider.
 */
package de.rendavia.mticket.fragment.location;

import de.rendavia.mticket.peer.location.LocationPeer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationPeerWrapperImpl_Factory implements Factory<LocationPeerWrapperImpl> {
  private final Provider<LocationPeer> locationPeerProvider;

  public LocationPeerWrapperImpl_Factory(Provider<LocationPeer> locationPeerProvider) {
    this.locationPeerProvider = locationPeerProvider;
  }

  @Override
  public LocationPeerWrapperImpl get() {
    // Each get call builds a new wrapper.
    return newInstance(locationPeerProvider.get());
  }

  public static LocationPeerWrapperImpl_Factory create(Provider<LocationPeer> locationPeerProvider) {
    return new LocationPeerWrapperImpl_Factory(locationPeerProvider);
  }

  public static LocationPeerWrapperImpl newInstance(LocationPeer locationPeer) {
    return new LocationPeerWrapperImpl(locationPeer);
  }
}
