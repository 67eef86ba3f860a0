/*
 * Injects FavoriteListFragment by assigning a MobileShopViewModelFactory to its public
 * viewModelFactoryProvider field. injectMembers fetches the value from the provider and hands it
 * to the static injectViewModelFactoryProvider. That static method can also be called directly
 * with a ready value.
 */
package de.rendavia.mticket.buyticket.favorite;

import javax.inject.Provider;

import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;

import dagger.MembersInjector;

public final class FavoriteListFragment_MembersInjector implements MembersInjector<FavoriteListFragment> {
    private final Provider<MobileShopViewModelFactory> viewModelFactoryProvider;

    public FavoriteListFragment_MembersInjector(Provider<MobileShopViewModelFactory> viewModelFactoryProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    public static MembersInjector<FavoriteListFragment> create(Provider<MobileShopViewModelFactory> viewModelFactoryProvider) {
        return new FavoriteListFragment_MembersInjector(viewModelFactoryProvider);
    }

    public static void injectViewModelFactoryProvider(FavoriteListFragment favoriteListFragment, MobileShopViewModelFactory mobileShopViewModelFactory) {
        favoriteListFragment.viewModelFactoryProvider = mobileShopViewModelFactory;
    }

    @Override // MembersInjector
    public void injectMembers(FavoriteListFragment favoriteListFragment) {
        // A value is taken from the provider on every call, so injecting the same fragment twice
        // asks the provider twice.
        injectViewModelFactoryProvider(favoriteListFragment, this.viewModelFactoryProvider.get());
    }
}
