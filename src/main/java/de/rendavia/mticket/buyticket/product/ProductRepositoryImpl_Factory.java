/*
 * A Dagger factory that builds a ProductRepositoryImpl from a ProductPeerWrapper and a
 * CoDispatchers.
 */
package de.rendavia.mticket.buyticket.product;

import dagger.internal.Factory;
import de.rendavia.mticket.utils.CoDispatchers;

import javax.inject.Provider;

public final class ProductRepositoryImpl_Factory implements Factory<ProductRepositoryImpl> {
  /**
   * This is typed against the ProductPeerWrapper interface, so the concrete wrapper is whatever
   * this provider supplies.
   */
  private final Provider<ProductPeerWrapper> productPeerProvider;

  private final Provider<CoDispatchers> coroutinesDispatchersProvider;

  public ProductRepositoryImpl_Factory(Provider<ProductPeerWrapper> productPeerProvider,
      Provider<CoDispatchers> coroutinesDispatchersProvider) {
    this.productPeerProvider = productPeerProvider;
    this.coroutinesDispatchersProvider = coroutinesDispatchersProvider;
  }

  @Override
  public ProductRepositoryImpl get() {
    // Both providers are read on every call, peer first and then dispatchers. The arguments to
    // newInstance are positional and must match the constructor's order.
    return newInstance(productPeerProvider.get(), coroutinesDispatchersProvider.get());
  }

  public static ProductRepositoryImpl_Factory create(
      Provider<ProductPeerWrapper> productPeerProvider,
      Provider<CoDispatchers> coroutinesDispatchersProvider) {
    return new ProductRepositoryImpl_Factory(productPeerProvider, coroutinesDispatchersProvider);
  }

  public static ProductRepositoryImpl newInstance(ProductPeerWrapper productPeer,
      CoDispatchers coroutinesDispatchers) {
    return new ProductRepositoryImpl(productPeer, coroutinesDispatchers);
  }
}
