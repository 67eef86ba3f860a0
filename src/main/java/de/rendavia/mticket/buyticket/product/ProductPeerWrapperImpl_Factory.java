/*
 * A Dagger factory that creates a ProductPeerWrapperImpl around a ProductPeer taken from its
 * provider.
 */
package de.rendavia.mticket.buyticket.product;

import dagger.internal.Factory;
import de.rendavia.mticket.peer.product.ProductPeer;

import javax.inject.Provider;

public final class ProductPeerWrapperImpl_Factory implements Factory<ProductPeerWrapperImpl> {
  private final Provider<ProductPeer> productPeerProvider;

  public ProductPeerWrapperImpl_Factory(Provider<ProductPeer> productPeerProvider) {
    this.productPeerProvider = productPeerProvider;
  }

  @Override
  public ProductPeerWrapperImpl get() {
    // Nothing is cached here: each get() fetches a peer and constructs a fresh wrapper.
    return newInstance(productPeerProvider.get());
  }

  public static ProductPeerWrapperImpl_Factory create(Provider<ProductPeer> productPeerProvider) {
    return new ProductPeerWrapperImpl_Factory(productPeerProvider);
  }

  /**
   * A static entry point for callers that already hold a ProductPeer and do not need the provider.
   */
  public static ProductPeerWrapperImpl newInstance(ProductPeer productPeer) {
    return new ProductPeerWrapperImpl(productPeer);
  }
}
