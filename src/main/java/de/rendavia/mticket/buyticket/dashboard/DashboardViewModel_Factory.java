/*
 * Dagger factory that assembles a DashboardViewModel from eight dependencies: the category,
 * product, top-seller, ticket, trip, favorite and credit repositories, plus the use case that
 * fills the category tree with products. It stores one Provider per dependency. get asks every
 * Provider for a value before calling newInstance, so each call builds a new view model with
 * whatever instances those Providers hand out.
 */
package de.rendavia.mticket.buyticket.dashboard;

import dagger.internal.Factory;
import de.rendavia.mticket.buyticket.category.CategoryRepository;
import de.rendavia.mticket.buyticket.credit.CreditRepository;
import de.rendavia.mticket.buyticket.dashboard.topseller.TopSellerRepository;
import de.rendavia.mticket.buyticket.favorite.FavoriteRepository;
import de.rendavia.mticket.buyticket.product.ProductRepository;
import de.rendavia.mticket.buyticket.productlist.FillCategoryTreeWithProductsUseCase;
import de.rendavia.mticket.fragment.ticketlist.TicketRepository;
import de.rendavia.mticket.peer.trip.TripRepository;

import javax.inject.Provider;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  /**
   * Providers are held rather than values, so no dependency is resolved until get runs.
   */
  private final Provider<CategoryRepository> categoryRepositoryProvider;

  private final Provider<ProductRepository> productRepositoryProvider;

  private final Provider<TopSellerRepository> topSellerRepositoryProvider;

  private final Provider<TicketRepository> ticketRepositoryProvider;

  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<FavoriteRepository> favoriteRepositoryProvider;

  private final Provider<FillCategoryTreeWithProductsUseCase> fillCategoryTreeWithProductsUseCaseProvider;

  private final Provider<CreditRepository> creditRepositoryProvider;

  /**
   * The parameter order here is the one create passes its arguments in; keep both in step when
   * adding a dependency.
   */
  public DashboardViewModel_Factory(Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<ProductRepository> productRepositoryProvider,
      Provider<TopSellerRepository> topSellerRepositoryProvider,
      Provider<TicketRepository> ticketRepositoryProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<FillCategoryTreeWithProductsUseCase> fillCategoryTreeWithProductsUseCaseProvider,
      Provider<CreditRepository> creditRepositoryProvider) {
    this.categoryRepositoryProvider = categoryRepositoryProvider;
    this.productRepositoryProvider = productRepositoryProvider;
    this.topSellerRepositoryProvider = topSellerRepositoryProvider;
    this.ticketRepositoryProvider = ticketRepositoryProvider;
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.favoriteRepositoryProvider = favoriteRepositoryProvider;
    this.fillCategoryTreeWithProductsUseCaseProvider = fillCategoryTreeWithProductsUseCaseProvider;
    this.creditRepositoryProvider = creditRepositoryProvider;
  }

  @Override
  public DashboardViewModel get() {
    // Each get resolves all eight Providers in this order, category first and credit last, then
    // passes the results by position to newInstance.
    return newInstance(categoryRepositoryProvider.get(), productRepositoryProvider.get(),
        topSellerRepositoryProvider.get(), ticketRepositoryProvider.get(), tripRepositoryProvider.get(),
        favoriteRepositoryProvider.get(), fillCategoryTreeWithProductsUseCaseProvider.get(),
        creditRepositoryProvider.get());
  }

  /**
   * create only wraps the Providers and resolves none of them.
   */
  public static DashboardViewModel_Factory create(Provider<CategoryRepository> categoryRepositoryProvider,
      Provider<ProductRepository> productRepositoryProvider,
      Provider<TopSellerRepository> topSellerRepositoryProvider,
      Provider<TicketRepository> ticketRepositoryProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<FillCategoryTreeWithProductsUseCase> fillCategoryTreeWithProductsUseCaseProvider,
      Provider<CreditRepository> creditRepositoryProvider) {
    return new DashboardViewModel_Factory(categoryRepositoryProvider, productRepositoryProvider,
        topSellerRepositoryProvider, ticketRepositoryProvider, tripRepositoryProvider,
        favoriteRepositoryProvider, fillCategoryTreeWithProductsUseCaseProvider, creditRepositoryProvider);
  }

  /**
   * newInstance is the only place the constructor is called, so get and callers that already hold
   * the dependencies build the view model the same way.
   */
  public static DashboardViewModel newInstance(CategoryRepository categoryRepository,
      ProductRepository productRepository, TopSellerRepository topSellerRepository,
      TicketRepository ticketRepository, TripRepository tripRepository,
      FavoriteRepository favoriteRepository,
      FillCategoryTreeWithProductsUseCase fillCategoryTreeWithProductsUseCase,
      CreditRepository creditRepository) {
    // Arguments go in the constructor's declared order; a new dependency means extending the
    // fields, both constructors, get and this call together.
    return new DashboardViewModel(categoryRepository, productRepository, topSellerRepository,
        ticketRepository, tripRepository, favoriteRepository, fillCategoryTreeWithProductsUseCase,
        creditRepository);
  }
}
