package de.rendavia.mticket.fragment.ticketlist;

/**
 * Kind 0 needs a TicketChangeTimerTask and fires its tick. Any other value needs a TicketListFragment and
 * shows claiming progress.
 */
public final class FragmentRunnable implements Runnable {

    public final int kind;
    public final Object fragment;

    public FragmentRunnable(Object fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((TicketChangeTimerTask) this.fragment).run();
                return;
            default:
                ((TicketListFragment) this.fragment).showClaimingProgress();
                return;
        }
    }
}
