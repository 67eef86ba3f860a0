/*
 * Carries two strings to a claim result handler when run. Index 0 sends them to
 * DashboardFragment's static forwarder, and any other index sends them to a TicketListFragment's
 * showClaimResult.
 */
package de.rendavia.mticket.fragment.dashboard;

import androidx.fragment.app.Fragment;

import de.rendavia.mticket.fragment.ticketlist.TicketListFragment;

// Runs the claim result handler of the fragment selected by index.
public final class DashboardStringTaskRunnable implements Runnable {
    /**
     * Passed on unchanged as the first argument, and secondArg as the second; neither is checked
     * for null here.
     */
    public final String firstArg;
    public final int index;
    public final String secondArg;
    public final Object target;

    /**
     * Accepts any Fragment, yet run casts it by index, so the fragment's type must match the index
     * or run throws ClassCastException.
     */
    public DashboardStringTaskRunnable(Fragment fragment, String firstArg, String secondArg, int i) {
        this.index = i;
        this.target = fragment;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.index) {
            case 0:
                DashboardFragment.forwardClaimedResult((DashboardFragment) this.target, this.firstArg, this.secondArg);
                return;
            default:
                ((TicketListFragment) this.target).showClaimResult(this.firstArg, this.secondArg);
                return;
        }
    }
}
