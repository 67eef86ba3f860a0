package de.rendavia.mticket;

/**
 * Host listener for the end of a purchase.
 */
public interface TickeosLibraryPurchaseEventListener {
    void onPurchaseFinished(boolean fullyPaid, boolean hasCredit);

    void onPurchaseInterrupted();
}
