/*
 * A Dagger factory for ProductViewModel, which is built from four repositories: credit, product,
 * top seller and favorite. get() resolves each provider in that order and hands the instances to
 * the constructor. newInstance lets callers that already hold the repositories build the view
 * model without providers.
 */
package de.rendavia.mticket.buyticket.product;

import dagger.internal.Factory;
import de.rendavia.mticket.buyticket.credit.CreditRepository;
import de.rendavia.mticket.buyticket.dashboard.topseller.TopSellerRepository;
import de.rendavia.mticket.buyticket.favorite.FavoriteRepository;

import javax.inject.Provider;

public final class ProductViewModel_Factory implements Factory<ProductViewModel> {
  private final Provider<CreditRepository> creditRepositoryProvider;

  private final Provider<ProductRepository> productRepositoryProvider;

  private final Provider<TopSellerRepository> topSellerRepositoryProvider;

  private final Provider<FavoriteRepository> favoriteRepositoryProvider;

  /**
   * The constructor only stores the providers and resolves nothing until get(). Building the
   * factory is therefore cheap, and a provider that fails does so only when get() runs.
   */
  public ProductViewModel_Factory(Provider<CreditRepository> creditRepositoryProvider,
      Provider<ProductRepository> productRepositoryProvider,
      Provider<TopSellerRepository> topSellerRepositoryProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider) {
    this.creditRepositoryProvider = creditRepositoryProvider;
    this.productRepositoryProvider = productRepositoryProvider;
    this.topSellerRepositoryProvider = topSellerRepositoryProvider;
    this.favoriteRepositoryProvider = favoriteRepositoryProvider;
  }

  @Override
  public ProductViewModel get() {
    // Every call produces a new ProductViewModel. Keeping one instance per screen is left to
    // whatever calls this factory.
    return newInstance(creditRepositoryProvider.get(), productRepositoryProvider.get(), topSellerRepositoryProvider.get(), favoriteRepositoryProvider.get());
  }

  public static ProductViewModel_Factory create(
      Provider<CreditRepository> creditRepositoryProvider,
      Provider<ProductRepository> productRepositoryProvider,
      Provider<TopSellerRepository> topSellerRepositoryProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider) {
    return new ProductViewModel_Factory(creditRepositoryProvider, productRepositoryProvider, topSellerRepositoryProvider, favoriteRepositoryProvider);
  }

  public static ProductViewModel newInstance(CreditRepository creditRepository,
      ProductRepository productRepository, TopSellerRepository topSellerRepository,
      FavoriteRepository favoriteRepository) {
    // Each parameter has a distinct type, so passing them in the wrong order fails to compile
    // rather than handing a repository to the wrong slot.
    return new ProductViewModel(creditRepository, productRepository, topSellerRepository, favoriteRepository);
  }
}
