/*
 * Lets a single Observer class feed eleven LiveData streams into DashboardFragment. The index
 * chosen at construction decides which callback gets each new value. Most values are cast to a raw
 * List. Index 6 expects a Boolean and goes through a static forwarder, and index 8 expects a
 * BaseTicketMeta.
 */
package de.rendavia.mticket.fragment.dashboard;

import androidx.lifecycle.Observer;

import de.rendavia.mticket.model.ticket.BaseTicketMeta;

import java.util.List;

// Forwards a LiveData change to the dashboard callback selected by index.
public final class DashboardObserver implements Observer {
    public final DashboardFragment fragment;
    public final int index;

    public DashboardObserver(DashboardFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // The raw List cast does not check element types, so a list holding the wrong items fails
        // only later, inside the callback that reads them.
        switch (this.index) {
            case 0:
                this.fragment.onProductListLoaded((List) obj);
                return;
            case 1:
                this.fragment.onCreditsLoaded((List) obj);
                return;
            case 2:
                this.fragment.onTopThreePersonalTopSellersLoaded((List) obj);
                return;
            case 3:
                this.fragment.onNewestTicketsLoaded((List) obj);
                return;
            case 4:
                this.fragment.onTripsLoaded((List) obj);
                return;
            case 5:
                this.fragment.onFavoritesLoaded((List) obj);
                return;
            case 6:
                DashboardFragment.forwardRefreshingChanged(this.fragment, (Boolean) obj);
                return;
            case 7:
                this.fragment.onProductsLoaded((List) obj);
                return;
            case 8:
                this.fragment.onTicketMetaLoaded((BaseTicketMeta) obj);
                return;
            case 9:
                this.fragment.onUnexpiredTicketsLoaded((List) obj);
                return;
            // Every index outside 0 to 9 ends here, with the category list that was read from
            // shared preferences.
            default:
                this.fragment.onCategoryLoadedFromSharedPrefs((List) obj);
                return;
        }
    }
}
