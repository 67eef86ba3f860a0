package de.rendavia.mticket.peer.storage;

/**
 * Receives a storage read, on the main thread; null when nothing is stored.
 */
public interface GetStorageCallback<T> {
    void onLoaded(T result);
}
