package de.rendavia.mticket.buyticket.favorite;

import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;

import s.a_2;

/**
 * Sets the fragment's public viewModelFactoryProvider field, which must happen before onCreateView
 * uses it.
 */
public final class FavoriteListFragment_MembersInjector implements a_2<FavoriteListFragment> {
    private final v.a_2<MobileShopViewModelFactory> viewModelFactoryProvider;

    public FavoriteListFragment_MembersInjector(v.a_2<MobileShopViewModelFactory> viewModelFactoryProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    public static a_2<FavoriteListFragment> create(v.a_2<MobileShopViewModelFactory> viewModelFactoryProvider) {
        return new FavoriteListFragment_MembersInjector(viewModelFactoryProvider);
    }

    public static void injectViewModelFactoryProvider(FavoriteListFragment favoriteListFragment, MobileShopViewModelFactory mobileShopViewModelFactory) {
        favoriteListFragment.viewModelFactoryProvider = mobileShopViewModelFactory;
    }

    @Override // s.a_2
    public void injectMembers(FavoriteListFragment favoriteListFragment) {
        // The provider is read at every injection rather than once.
        injectViewModelFactoryProvider(favoriteListFragment, this.viewModelFactoryProvider.get());
    }
}
