package de.rendavia.mticket.peer.storage;

import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.request.HttpResponseStatus;

import java.util.List;

/**
 * Forwards the result of the one-item storage retry to the caller of the single-item save.
 */
class StorageRetryCallback implements SaveStorageCallback<List<StorageItem>> {

    final SaveItemRequestCallback owner;

    StorageRetryCallback(SaveItemRequestCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSaved() {
        owner.owner.callback.onSaved();
    }

    @Override
    public void onRejected(List<StorageItem> rejected, HttpResponseStatus status, String reason) {
        owner.owner.callback.onRejected(owner.owner.item, status, reason);
    }
}
