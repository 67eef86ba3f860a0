package de.rendavia.mticket.fragment.debug.invocation;

import de.rendavia.mticket.peer.invocation.InvocationPeer;

import t.d_2;

import v.a_2;

/**
 * Each get call wraps the InvocationPeer from the provider in a new InvocationPeerWrapperImpl.
 */
public final class InvocationPeerWrapperImpl_Factory implements d_2<InvocationPeerWrapperImpl> {
  private final a_2<InvocationPeer> invocationPeerProvider;

  public InvocationPeerWrapperImpl_Factory(a_2<InvocationPeer> invocationPeerProvider) {
    this.invocationPeerProvider = invocationPeerProvider;
  }

  @Override
  public InvocationPeerWrapperImpl get() {
    return newInstance(invocationPeerProvider.get());
  }

  public static InvocationPeerWrapperImpl_Factory create(
      a_2<InvocationPeer> invocationPeerProvider) {
    return new InvocationPeerWrapperImpl_Factory(invocationPeerProvider);
  }

  /**
   * Lets callers build the wrapper directly from a peer they already hold.
   */
  public static InvocationPeerWrapperImpl newInstance(InvocationPeer invocationPeer) {
    return new InvocationPeerWrapperImpl(invocationPeer);
  }
}
