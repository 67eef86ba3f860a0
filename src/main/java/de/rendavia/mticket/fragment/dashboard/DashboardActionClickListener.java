/*
 * Lets one listener class serve several screens. The creator stores a target object, an argument
 * and an index, and each click casts both to the types that index expects before passing them on
 * with the clicked view. Indexes 0 to 3 go to static forwarders on DashboardFragment, 4 goes to a
 * LocationFragment, 5 and 6 go to a TicketListPagerFragment, and any other index goes to
 * ViewTypeDisplayText.
 */
package de.rendavia.mticket.fragment.dashboard;

import android.view.MenuItem;
import android.view.View;

import com.google.gson.JsonElement;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.fragment.location.LocationFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketListPagerFragment;
import de.rendavia.mticket.model.location.BaseLocation;
import de.rendavia.mticket.model.product.BasePersonalTopSeller;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.category_tree.ProductTreeNode;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;
import de.rendavia.mticket.view.viewtypes.ViewTypeDisplayText;

// Forwards a click together with its argument to the handler selected by index.
public final class DashboardActionClickListener implements View.OnClickListener {
    /**
     * Held as Object so one field can carry any of the eight argument types; the matching cast
     * happens in onClick.
     */
    public final Object argument;
    public final int index;
    public final Object target;

    public DashboardActionClickListener(Object target, Object argument, int index) {
        this.index = index;
        this.target = target;
        this.argument = argument;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A target or argument of the wrong type for its index is not caught at construction; it
        // throws ClassCastException only when the click happens.
        switch (this.index) {
            case 0:
                DashboardFragment.forwardPersonalTopSellerClick((DashboardFragment) this.target, (BasePersonalTopSeller) this.argument, view);
                return;
            case 1:
                DashboardFragment.forwardProductRowClick((DashboardFragment) this.target, (ProductTreeNode) this.argument, view);
                return;
            case 2:
                DashboardFragment.forwardCategoryRowClick((DashboardFragment) this.target, (Category) this.argument, view);
                return;
            case 3:
                DashboardFragment.forwardCreditClick((DashboardFragment) this.target, (BaseProduct) this.argument, view);
                return;
            case 4:
                ((LocationFragment) this.target).onSelectedItemRemove((BaseLocation) this.argument, view);
                return;
            case 5:
                ((TicketListPagerFragment) this.target).onCartClicked((MenuItem) this.argument, view);
                return;
            case 6:
                ((TicketListPagerFragment) this.target).onBrowserPurchaseClicked((Backend) this.argument, view);
                return;
            // Every index above 6, and any negative index, lands here, so an unintended index
            // still calls the display text handler rather than doing nothing.
            default:
                ViewTypeDisplayText.forwardDisplayTextClick((ViewTypeDisplayText) this.target, (JsonElement) this.argument, view);
                return;
        }
    }
}
