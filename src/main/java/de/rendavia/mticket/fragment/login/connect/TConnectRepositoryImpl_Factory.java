/*
 * Dagger factory that assembles a TConnectRepositoryImpl from a TConnectPeerWrapper and a
 * CoDispatchers, each fetched from its own provider. The static create method wires the factory to
 * those providers. Each get() call resolves both providers again and passes them to newInstance.
 */
package de.rendavia.mticket.fragment.login.connect;

import de.rendavia.mticket.utils.CoDispatchers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TConnectRepositoryImpl_Factory implements Factory<TConnectRepositoryImpl> {
  private final Provider<TConnectPeerWrapper> tConnectPeerProvider;

  private final Provider<CoDispatchers> coDispatchersProvider;

  public TConnectRepositoryImpl_Factory(Provider<TConnectPeerWrapper> tConnectPeerProvider,
      Provider<CoDispatchers> coDispatchersProvider) {
    this.tConnectPeerProvider = tConnectPeerProvider;
    this.coDispatchersProvider = coDispatchersProvider;
  }

  @Override
  public TConnectRepositoryImpl get() {
    // Arguments go in the order the TConnectRepositoryImpl constructor expects, peer wrapper first
    // and dispatchers second.
    return newInstance(tConnectPeerProvider.get(), coDispatchersProvider.get());
  }

  public static TConnectRepositoryImpl_Factory create(
      Provider<TConnectPeerWrapper> tConnectPeerProvider,
      Provider<CoDispatchers> coDispatchersProvider) {
    return new TConnectRepositoryImpl_Factory(tConnectPeerProvider, coDispatchersProvider);
  }

  public static TConnectRepositoryImpl newInstance(TConnectPeerWrapper tConnectPeer,
      CoDispatchers coDispatchers) {
    return new TConnectRepositoryImpl(tConnectPeer, coDispatchers);
  }
}
