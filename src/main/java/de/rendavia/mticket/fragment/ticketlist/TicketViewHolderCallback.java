/*
 * Implemented by the host of the ticket list so rows can open screens. TicketRowHelper's long-tap
 * actions call showReceiptFragment and showProductFragment.
 */
package de.rendavia.mticket.fragment.ticketlist;

import de.rendavia.mticket.buyticket.product.ExternalProductFragment;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.fragment.receipt.ReceiptFragment;

/**
 * Screens a ticket row opens.
 */
public interface TicketViewHolderCallback {
    void showReceiptFragment(ReceiptFragment fragment);

    void showProductFragment(ProductFragment fragment);

    void showExternalProductFragment(ExternalProductFragment fragment);

    void onFavoriteSavedSuccess();
}
