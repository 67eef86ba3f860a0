/*
 * Builds PersonalTopSellerWrapperImpl instances for Dagger from a PersonalTopSellerPeer provider,
 * which is asked again on each get.
 */
package de.rendavia.mticket.buyticket.product;

import dagger.internal.Factory;
import de.rendavia.mticket.peer.product.PersonalTopSellerPeer;

import javax.inject.Provider;

public final class PersonalTopSellerWrapperImpl_Factory implements Factory<PersonalTopSellerWrapperImpl> {
  private final Provider<PersonalTopSellerPeer> topSellerPeerProvider;

  public PersonalTopSellerWrapperImpl_Factory(Provider<PersonalTopSellerPeer> topSellerPeerProvider) {
    this.topSellerPeerProvider = topSellerPeerProvider;
  }

  @Override
  public PersonalTopSellerWrapperImpl get() {
    // Each call asks the provider, so whether wrappers share a peer depends on the provider's
    // scope.
    return newInstance(topSellerPeerProvider.get());
  }

  public static PersonalTopSellerWrapperImpl_Factory create(Provider<PersonalTopSellerPeer> topSellerPeerProvider) {
    return new PersonalTopSellerWrapperImpl_Factory(topSellerPeerProvider);
  }

  /**
   * Builds the wrapper from a peer already at hand, with no provider involved.
   */
  public static PersonalTopSellerWrapperImpl newInstance(PersonalTopSellerPeer topSellerPeer) {
    return new PersonalTopSellerWrapperImpl(topSellerPeer);
  }
}
