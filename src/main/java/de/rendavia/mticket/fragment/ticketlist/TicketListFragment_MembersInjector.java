package de.rendavia.mticket.fragment.ticketlist;

import dagger.MembersInjector;

/**
 * Writes the injected factory straight into the public field of TicketListFragment.
 */
public final class TicketListFragment_MembersInjector implements MembersInjector<TicketListFragment> {

    private final v.a_2<TicketViewModelModule.TicketListViewModelFactory> viewModelFactoryProvider;

    public TicketListFragment_MembersInjector(v.a_2<TicketViewModelModule.TicketListViewModelFactory> viewModelFactoryProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public void injectMembers(TicketListFragment instance) {
        // The provider is asked again on every injectMembers call.
        injectViewModelFactoryProvider(instance, viewModelFactoryProvider.get());
    }

    public static MembersInjector<TicketListFragment> create(
            v.a_2<TicketViewModelModule.TicketListViewModelFactory> viewModelFactoryProvider) {
        return new TicketListFragment_MembersInjector(viewModelFactoryProvider);
    }

    /**
     * Static so the field can be set without an injector instance.
     */
    public static void injectViewModelFactoryProvider(TicketListFragment instance,
                                                      TicketViewModelModule.TicketListViewModelFactory viewModelFactoryProvider) {
        instance.viewModelFactoryProvider = viewModelFactoryProvider;
    }

}
