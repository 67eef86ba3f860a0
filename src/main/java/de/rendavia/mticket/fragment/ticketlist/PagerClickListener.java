/*
 * Sends a click on a pager view to one of two TicketListPagerFragment handlers, chosen by kind, so
 * one listener class serves two buttons.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.view.View;

public final class PagerClickListener implements View.OnClickListener {

    public final int kind;
    public final TicketListPagerFragment fragment;

    public PagerClickListener(TicketListPagerFragment ticketListPagerFragment, int kind) {
        this.kind = kind;
        this.fragment = ticketListPagerFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kind 0 calls onBuyTicketClicked; every other value, not only 1, goes to
        // onJourneyPlannerClicked.
        switch (this.kind) {
            case 0:
                this.fragment.onBuyTicketClicked(view);
                return;
            default:
                this.fragment.onJourneyPlannerClicked(view);
                return;
        }
    }
}
