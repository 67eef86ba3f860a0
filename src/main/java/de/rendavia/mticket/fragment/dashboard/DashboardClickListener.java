/*
 * Routes each click on a dashboard view to one of seven static forwarders on DashboardFragment,
 * chosen by the index fixed at construction. The fragment and the clicked view are passed on
 * unchanged.
 */
package de.rendavia.mticket.fragment.dashboard;

import android.view.View;

// Forwards a click to the dashboard handler selected by index.
public final class DashboardClickListener implements View.OnClickListener {
    public final DashboardFragment fragment;
    public final int index;

    public DashboardClickListener(DashboardFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Indexes 0 to 5 each pick a forwarder; for example, index 3 reaches
        // forwardBestPriceClick.
        switch (this.index) {
            case 0:
                DashboardFragment.forwardDashboardLinkClick(this.fragment, view);
                return;
            case 1:
                DashboardFragment.forwardProductVoucherClick(this.fragment, view);
                return;
            case 2:
                DashboardFragment.forwardFavoritesClick(this.fragment, view);
                return;
            case 3:
                DashboardFragment.forwardBestPriceClick(this.fragment, view);
                return;
            case 4:
                DashboardFragment.forwardXiXoClick(this.fragment, view);
                return;
            case 5:
                DashboardFragment.forwardValidTicketsClick(this.fragment, view);
                return;
            // Any other index, including 6 or a negative one, takes the journey planner path.
            default:
                DashboardFragment.forwardJourneyPlannerClick(this.fragment, view);
                return;
        }
    }
}
