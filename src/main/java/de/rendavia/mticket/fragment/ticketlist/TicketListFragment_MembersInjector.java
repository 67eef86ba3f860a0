/*
 * Dagger members injector for the ticket list fragment: each injectMembers call takes a factory
 * from the provider and assigns it to the fragment's public field through the static setter, which
 * can also be called without an injector instance.
 */
package de.rendavia.mticket.fragment.ticketlist;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class TicketListFragment_MembersInjector implements MembersInjector<TicketListFragment> {

    private final Provider<TicketViewModelModule.TicketListViewModelFactory> viewModelFactoryProvider;

    public TicketListFragment_MembersInjector(Provider<TicketViewModelModule.TicketListViewModelFactory> viewModelFactoryProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public void injectMembers(TicketListFragment instance) {
        // Provider.get runs on every injection, so whether fragments share a factory depends on
        // the provider's binding.
        injectViewModelFactoryProvider(instance, viewModelFactoryProvider.get());
    }

    public static MembersInjector<TicketListFragment> create(
            Provider<TicketViewModelModule.TicketListViewModelFactory> viewModelFactoryProvider) {
        return new TicketListFragment_MembersInjector(viewModelFactoryProvider);
    }

    public static void injectViewModelFactoryProvider(TicketListFragment instance,
                                                      TicketViewModelModule.TicketListViewModelFactory viewModelFactoryProvider) {
        instance.viewModelFactoryProvider = viewModelFactoryProvider;
    }

}
