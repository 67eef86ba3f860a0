package de.rendavia.mticket.fragment.dashboard;

// Runs the dashboard task selected by index.
public final class DashboardFragmentTaskRunnable implements Runnable {
    public final int index;
    public final Object target;

    public DashboardFragmentTaskRunnable(Object target, int i) {
        this.index = i;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Both indexes need a DashboardFragment target; a wrong type throws at run.
        switch (this.index) {
            case 0:
                DashboardFragment.forwardTimerRun((DashboardFragment) this.target);
                return;
            default:
                DashboardFragment.forwardClaimingProgress((DashboardFragment) this.target);
                return;
        }
    }
}
