/*
 * Dagger factory that builds a CreditListViewModel from three repository providers. The fragment's
 * MobileShopViewModelFactory can use it to create the view model that ViewModelProvider then
 * keeps. The static create and newInstance methods allow construction either from providers or
 * from repositories already resolved.
 */
package de.rendavia.mticket.fragment.credit;

import de.rendavia.mticket.buyticket.category.CategoryRepository;
import de.rendavia.mticket.buyticket.credit.CreditRepository;
import de.rendavia.mticket.buyticket.product.ProductRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreditListViewModel_Factory implements Factory<CreditListViewModel> {
  private final Provider<CreditRepository> creditRepositoryProvider;

  private final Provider<ProductRepository> productRepositoryProvider;

  private final Provider<CategoryRepository> categoryRepositoryProvider;

  public CreditListViewModel_Factory(Provider<CreditRepository> creditRepositoryProvider,
      Provider<ProductRepository> productRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider) {
    this.creditRepositoryProvider = creditRepositoryProvider;
    this.productRepositoryProvider = productRepositoryProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
  }

  @Override
  public CreditListViewModel get() {
    // Each call resolves all three providers in the order credit, product, category, and builds a
    // new view model; whether the repositories are shared depends on their bindings.
    return newInstance(creditRepositoryProvider.get(), productRepositoryProvider.get(), categoryRepositoryProvider.get());
  }

  /**
   * Only wraps the providers; no provider is queried until get is called.
   */
  public static CreditListViewModel_Factory create(
      Provider<CreditRepository> creditRepositoryProvider,
      Provider<ProductRepository> productRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider) {
    return new CreditListViewModel_Factory(creditRepositoryProvider, productRepositoryProvider, categoryRepositoryProvider);
  }

  /**
   * Argument order must match the CreditListViewModel constructor: credit, product, then category
   * repository.
   */
  public static CreditListViewModel newInstance(CreditRepository creditRepository,
      ProductRepository productRepository, CategoryRepository categoryRepository) {
    return new CreditListViewModel(creditRepository, productRepository, categoryRepository);
  }
}
