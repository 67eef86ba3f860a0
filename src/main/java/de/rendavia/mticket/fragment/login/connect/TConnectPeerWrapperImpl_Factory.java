/*
 * Dagger factory that wraps a TConnectServerPeer in a new TConnectPeerWrapperImpl. Nothing is
 * cached here: each get() call asks the provider for a peer and passes it to newInstance.
 */
package de.rendavia.mticket.fragment.login.connect;

import de.rendavia.mticket.peer.tconnect.TConnectServerPeer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TConnectPeerWrapperImpl_Factory implements Factory<TConnectPeerWrapperImpl> {
  private final Provider<TConnectServerPeer> tConnectServerPeerProvider;

  public TConnectPeerWrapperImpl_Factory(Provider<TConnectServerPeer> tConnectServerPeerProvider) {
    this.tConnectServerPeerProvider = tConnectServerPeerProvider;
  }

  @Override
  public TConnectPeerWrapperImpl get() {
    // Whether the peer is shared across wrappers depends on the scope of the injected provider,
    // not on this factory.
    return newInstance(tConnectServerPeerProvider.get());
  }

  public static TConnectPeerWrapperImpl_Factory create(
      Provider<TConnectServerPeer> tConnectServerPeerProvider) {
    return new TConnectPeerWrapperImpl_Factory(tConnectServerPeerProvider);
  }

  public static TConnectPeerWrapperImpl newInstance(TConnectServerPeer tConnectServerPeer) {
    return new TConnectPeerWrapperImpl(tConnectServerPeer);
  }
}
