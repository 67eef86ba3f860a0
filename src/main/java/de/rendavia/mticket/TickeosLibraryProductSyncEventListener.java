package de.rendavia.mticket;

/**
 * Host listener for the end of a product (manifest) sync.
 */
public interface TickeosLibraryProductSyncEventListener {
    void onProductSyncFinished();

    void onProductSyncFailed(int errorCode);
}
