/*
 * Forwards each observed list to a TicketListFragment: kind 0 passes it to onTripsLoaded, and any
 * other kind passes it to onTicketListLoaded.
 */
package de.rendavia.mticket.fragment.ticketlist;

import androidx.lifecycle.Observer;

import java.util.List;

public final class TicketListFragmentObserver implements Observer {

    public final int kind;
    public final TicketListFragment fragment;

    public TicketListFragmentObserver(TicketListFragment ticketListFragment, int kind) {
        this.kind = kind;
        this.fragment = ticketListFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // The value is cast to a raw List without checking its elements, so the observed source
        // must emit lists of whatever the chosen handler expects.
        switch (this.kind) {
            case 0:
                this.fragment.onTripsLoaded((List) obj);
                return;
            default:
                this.fragment.onTicketListLoaded((List) obj);
                return;
        }
    }
}
