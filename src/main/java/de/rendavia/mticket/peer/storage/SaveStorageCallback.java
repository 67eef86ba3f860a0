package de.rendavia.mticket.peer.storage;

import androidx.annotation.Nullable;

import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * Result of a storage save: saved, or the items that were rejected and why.
 */
public interface SaveStorageCallback<T> {
    void onSaved();

    void onRejected(T rejected, @Nullable HttpResponseStatus status, String reason);
}
