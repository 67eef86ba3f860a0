/*
 * Implements the assisted TicketListViewModelFactory by passing the runtime tab id straight to
 * TicketListViewModel_Factory.get. create wraps one instance in an InstanceFactory, so every
 * lookup through that provider returns this same object.
 */
package de.rendavia.mticket.fragment.ticketlist;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class TicketViewModelModule_TicketListViewModelFactory_Impl implements TicketViewModelModule.TicketListViewModelFactory {
    private final TicketListViewModel_Factory delegateFactory;

    TicketViewModelModule_TicketListViewModelFactory_Impl(TicketListViewModel_Factory ticketListViewModel_Factory) {
        this.delegateFactory = ticketListViewModel_Factory;
    }

    public static Provider<TicketViewModelModule.TicketListViewModelFactory> create(TicketListViewModel_Factory ticketListViewModel_Factory) {
        return InstanceFactory.create(new TicketViewModelModule_TicketListViewModelFactory_Impl(ticketListViewModel_Factory));
    }

    @Override // de.rendavia.mticket.fragment.ticketlist.TicketViewModelModule.TicketListViewModelFactory
    public TicketListViewModel create(TicketListTabId ticketListTabId) {
        // The tab id is the only argument supplied at call time, and the delegate builds the view
        // model from it.
        return this.delegateFactory.get(ticketListTabId);
    }
}
