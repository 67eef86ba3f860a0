package de.rendavia.mticket.peer.storage;

import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * Result of a storage delete: the number of local rows deleted, or the server's error.
 */
public interface DeleteStorageCallback {
    void onDeleted(int count);

    void onError(HttpResponseStatus status);
}
