package de.rendavia.mticket.fragment.web.purchase;

import de.rendavia.mticket.fragment.web.interaction.BrowserInteractionFragment;
import de.rendavia.mticket.internal.TickeosLibraryInternal;

/**
 * The backend's web shop inside the app, for backends that sell through a web product list.
 * Leaving it syncs the tickets, so those bought on the page show up.
 */
public class BrowserPurchaseFragment extends BrowserInteractionFragment {

    public BrowserPurchaseFragment() {
    }

    public BrowserPurchaseFragment(String url, String title) {
        super(url, null, null, title, false);
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            TickeosLibraryInternal.syncTickets(getActivity(), true, false, true);
        }
        super.onDestroy();
    }
}
