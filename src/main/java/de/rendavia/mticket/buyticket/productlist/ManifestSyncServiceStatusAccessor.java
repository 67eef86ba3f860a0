package de.rendavia.mticket.buyticket.productlist;

/** Tells whether the manifest sync is running, for ManifestSyncServiceGate. */
public interface ManifestSyncServiceStatusAccessor {
    boolean isRunning();
}
