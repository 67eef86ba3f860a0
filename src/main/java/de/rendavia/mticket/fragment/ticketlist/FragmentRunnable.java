package de.rendavia.mticket.fragment.ticketlist;

/**
 * Kind 0 needs an UpdateTimer and fires its tick. Any other value needs a TicketListFragment and
 * shows claiming progress.
 */
public final class FragmentRunnable implements Runnable {

    public final int kind;
    public final Object fragment;

    public FragmentRunnable(Object obj, int i) {
        this.kind = i;
        this.fragment = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                TicketListPagerFragment.UpdateTimer.onTimerFired((TicketListPagerFragment.UpdateTimer) this.fragment);
                return;
            default:
                TicketListFragment.showClaimingProgress((TicketListFragment) this.fragment);
                return;
        }
    }
}
