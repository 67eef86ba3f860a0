/*
 * Observes values for the ticket list pager, and kind decides what the held object is: a
 * SwipeRefreshLayout whose spinner follows a Boolean, or a TicketListPagerFragment that receives
 * the loaded unexpired ticket list.
 */
package de.rendavia.mticket.fragment.ticketlist;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

public final class PagerLoadObserver implements Observer {

    public final int kind;
    public final Object fragment;

    public PagerLoadObserver(Object fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.kind) {
            // Kind 0 needs a SwipeRefreshLayout and a non-null Boolean value, because a null
            // Boolean throws when it is unboxed.
            case 0:
                ((SwipeRefreshLayout) this.fragment).setRefreshing(((Boolean) obj).booleanValue());
                return;
            default:
                ((TicketListPagerFragment) this.fragment).onUnexpiredTicketListLoaded((List) obj);
                return;
        }
    }
}
