/*
 * Builds TicketListViewModel instances with a tab id chosen by the caller and repositories drawn
 * from two providers. get fetches both repositories on every call and passes them, with the tab
 * id, to newInstance, which calls the constructor directly. create is the static way to build the
 * factory itself.
 */
package de.rendavia.mticket.fragment.ticketlist;

import de.rendavia.mticket.peer.trip.TripRepository;

import javax.inject.Provider;

/**
 * Assisted-injection factory in Dagger's generated form: the tab id comes with each call, the
 * repositories from their providers.
 */
public final class TicketListViewModel_Factory {
    private final Provider<TicketRepository> ticketRepositoryProvider;
    private final Provider<TripRepository> tripRepositoryProvider;

    public TicketListViewModel_Factory(Provider<TicketRepository> ticketRepositoryProvider,
                                       Provider<TripRepository> tripRepositoryProvider) {
        this.ticketRepositoryProvider = ticketRepositoryProvider;
        this.tripRepositoryProvider = tripRepositoryProvider;
    }

    /**
     * Each call makes a new view model; whether the repositories are shared depends on the
     * providers.
     */
    public TicketListViewModel get(TicketListTabId tabId) {
        return newInstance(ticketRepositoryProvider.get(), tripRepositoryProvider.get(), tabId);
    }

    public static TicketListViewModel_Factory create(Provider<TicketRepository> ticketRepositoryProvider,
                                                     Provider<TripRepository> tripRepositoryProvider) {
        return new TicketListViewModel_Factory(ticketRepositoryProvider, tripRepositoryProvider);
    }

    public static TicketListViewModel newInstance(TicketRepository ticketRepository, TripRepository tripRepository,
                                                  TicketListTabId tabId) {
        return new TicketListViewModel(ticketRepository, tripRepository, tabId);
    }
}
