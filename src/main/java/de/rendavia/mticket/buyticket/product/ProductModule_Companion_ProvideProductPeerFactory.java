/*
 * A Dagger factory that builds a ProductPeer by passing a DatabaseProvider to
 * ProductModule.Companion.provideProductPeer.
 */
package de.rendavia.mticket.buyticket.product;

import dagger.internal.Factory;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.peer.product.ProductPeer;

import java.util.Objects;

import javax.inject.Provider;

public final class ProductModule_Companion_ProvideProductPeerFactory implements Factory<ProductPeer> {
  private final Provider<DatabaseProvider> databaseProvider;

  public ProductModule_Companion_ProvideProductPeerFactory(
      Provider<DatabaseProvider> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ProductPeer get() {
    // The database provider is resolved on each call, so a new peer is made per get() unless the
    // surrounding scope caches it.
    return provideProductPeer(databaseProvider.get());
  }

  public static ProductModule_Companion_ProvideProductPeerFactory create(
      Provider<DatabaseProvider> databaseProvider) {
    return new ProductModule_Companion_ProvideProductPeerFactory(databaseProvider);
  }

  public static ProductPeer provideProductPeer(DatabaseProvider databaseProvider) {
    // A null result from the module throws NullPointerException with this message instead of
    // injecting null.
    return Objects.requireNonNull(ProductModule.Companion.provideProductPeer(databaseProvider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
