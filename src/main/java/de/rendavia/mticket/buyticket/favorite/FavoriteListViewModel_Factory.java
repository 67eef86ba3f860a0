package de.rendavia.mticket.buyticket.favorite;

import t.d_2;

import v.a_2;

/**
 * Each get reads the repository provider and builds a new FavoriteListViewModel; no instance is
 * kept here.
 */
public final class FavoriteListViewModel_Factory implements d_2<FavoriteListViewModel> {
    private final a_2<FavoriteRepository> favoriteRepositoryProvider;

    public FavoriteListViewModel_Factory(a_2<FavoriteRepository> favoriteRepositoryProvider) {
        this.favoriteRepositoryProvider = favoriteRepositoryProvider;
    }

    public static FavoriteListViewModel_Factory create(a_2<FavoriteRepository> favoriteRepositoryProvider) {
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
