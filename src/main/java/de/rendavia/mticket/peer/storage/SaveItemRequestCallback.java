/*
 * Reacts to the server's answer to a PUT for one saved item. Success is passed to the owner's
 * callback. A 404 wraps the item in a new single-item Storage under the owner's storage name and
 * saves it through the repository's registered storage path, with a StorageRetryCallback attached.
 * Any other status becomes a rejection of the item with an empty reason.
 */
package de.rendavia.mticket.peer.storage;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestResultCallback;

import java.util.ArrayList;
import java.util.List;

class SaveItemRequestCallback implements RequestResultCallback {

    final SaveItemCallback owner;

    SaveItemRequestCallback(SaveItemCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onError(HttpResponseStatus error) {
        LogCat.e("StorageRepositoryImpl", "Storage PUT Request in save storage item: "
                + error.getStatusCode());
        // Only a 404 triggers the retry. The owner's callback is then left to the retry path
        // instead of being rejected here.
        if (error.getStatusCode() == 404) {
            List<StorageItem> items = new ArrayList<>();
            items.add(owner.item);
            Storage retryStorage = new Storage(owner.storageName, items);
            owner.repository.saveRegistered(retryStorage, new StorageRetryCallback(this), owner.context);
        } else {
            owner.callback.onRejected(owner.item, error, "");
        }
    }

    @Override
    public void onSuccess(Object returnValue) {
        owner.callback.onSaved();
    }
}
