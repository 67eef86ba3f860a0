/*
 * Creates a FavoriteListViewModel from a FavoriteRepository. get() asks the provider for the
 * repository each time and passes it to newInstance, so each call yields a new view model object.
 * newInstance can be called directly when a repository is already at hand.
 */
package de.rendavia.mticket.buyticket.favorite;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FavoriteListViewModel_Factory implements Factory<FavoriteListViewModel> {
    private final Provider<FavoriteRepository> favoriteRepositoryProvider;

    public FavoriteListViewModel_Factory(Provider<FavoriteRepository> favoriteRepositoryProvider) {
        this.favoriteRepositoryProvider = favoriteRepositoryProvider;
    }

    public static FavoriteListViewModel_Factory create(Provider<FavoriteRepository> favoriteRepositoryProvider) {
        return new FavoriteListViewModel_Factory(favoriteRepositoryProvider);
    }

    public static FavoriteListViewModel newInstance(FavoriteRepository favoriteRepository) {
        return new FavoriteListViewModel(favoriteRepository);
    }

    @Override
    public FavoriteListViewModel get() {
        return newInstance(this.favoriteRepositoryProvider.get());
    }
}
