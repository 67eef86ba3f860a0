/*
 * Builds ExternalProductViewModel instances for Dagger from a FavoriteRepository provider, which
 * is asked again on each get.
 */
package de.rendavia.mticket.buyticket.product;

import dagger.internal.Factory;
import de.rendavia.mticket.buyticket.favorite.FavoriteRepository;

import javax.inject.Provider;

public final class ExternalProductViewModel_Factory implements Factory<ExternalProductViewModel> {
  private final Provider<FavoriteRepository> favoriteRepositoryProvider;

  public ExternalProductViewModel_Factory(Provider<FavoriteRepository> favoriteRepositoryProvider) {
    this.favoriteRepositoryProvider = favoriteRepositoryProvider;
  }

  @Override
  public ExternalProductViewModel get() {
    // Each call asks the provider, so whether view models share a repository depends on the
    // provider's scope.
    return newInstance(favoriteRepositoryProvider.get());
  }

  public static ExternalProductViewModel_Factory create(Provider<FavoriteRepository> favoriteRepositoryProvider) {
    return new ExternalProductViewModel_Factory(favoriteRepositoryProvider);
  }

  /**
   * Builds the view model from a repository already at hand, with no provider involved.
   */
  public static ExternalProductViewModel newInstance(FavoriteRepository favoriteRepository) {
    return new ExternalProductViewModel(favoriteRepository);
  }
}
