/*
 * A Dagger factory for FillCategoryTreeWithProductsUseCaseImpl, combining a CategoryRepository, a
 * ProductRepository and a CoDispatchers. The providers are held but not resolved until get().
 * get() then fetches one instance of each, in that order, and passes them positionally to the
 * constructor.
 */
package de.rendavia.mticket.buyticket.productlist;

import dagger.internal.Factory;
import de.rendavia.mticket.buyticket.category.CategoryRepository;
import de.rendavia.mticket.buyticket.product.ProductRepository;
import de.rendavia.mticket.utils.CoDispatchers;

import javax.inject.Provider;

public final class FillCategoryTreeWithProductsUseCaseImpl_Factory implements Factory<FillCategoryTreeWithProductsUseCaseImpl> {
  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<ProductRepository> productRepositoryProvider;

  private final Provider<CoDispatchers> coDispatchersProvider;

  /**
   * All three providers are stored as given, and none is checked for null here, so a null provider
   * fails only when get() runs.
   */
  public FillCategoryTreeWithProductsUseCaseImpl_Factory(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<ProductRepository> productRepositoryProvider,
      Provider<CoDispatchers> coDispatchersProvider) {
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.productRepositoryProvider = productRepositoryProvider;
    this.coDispatchersProvider = coDispatchersProvider;
  }

  @Override
  public FillCategoryTreeWithProductsUseCaseImpl get() {
    // Each call yields a new use case. If the repositories are unscoped, each use case also
    // receives its own repository instances.
    return newInstance(categoryRepositoryProvider.get(), productRepositoryProvider.get(), coDispatchersProvider.get());
  }

  public static FillCategoryTreeWithProductsUseCaseImpl_Factory create(
      Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<ProductRepository> productRepositoryProvider,
      Provider<CoDispatchers> coDispatchersProvider) {
    return new FillCategoryTreeWithProductsUseCaseImpl_Factory(categoryRepositoryProvider, productRepositoryProvider, coDispatchersProvider);
  }

  /**
   * Lets callers that already hold the three dependencies construct the use case directly.
   */
  public static FillCategoryTreeWithProductsUseCaseImpl newInstance(
      CategoryRepository categoryRepository, ProductRepository productRepository,
      CoDispatchers coDispatchers) {
    return new FillCategoryTreeWithProductsUseCaseImpl(categoryRepository, productRepository, coDispatchers);
  }
}
