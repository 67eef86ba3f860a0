/*
 * Chains the server upload onto the local save of one storage item. When the local save succeeds,
 * onSaved wraps the item in a storage of one entry with the same name and sends it with a PUT
 * request. A SaveItemRequestCallback that holds this object handles the answer. A local rejection
 * goes straight to the caller's callback, and no request is sent.
 */
package de.rendavia.mticket.peer.storage;

import android.content.Context;

import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.model.storage.StorageResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.storage.StoragePutRequest;
import de.rendavia.mticket.request.storage.StoragePutRequestBody;

import java.util.Collections;

/**
 * After the local save of one item of a registered user, sends it to the server as a one-item
 * storage; SaveItemRequestCallback handles the answer.
 */
class SaveItemCallback implements SaveStorageCallback<StorageItem> {

    /**
     * These fields are kept for the answer handling: SaveItemRequestCallback receives this object.
     */
    final StorageRepositoryImpl repository;
    final StorageItem item;
    final Context context;
    final String storageName;
    final SaveStorageCallback<StorageItem> callback;

    SaveItemCallback(StorageRepositoryImpl repository, StorageItem item, Context context,
                     String storageName, SaveStorageCallback<StorageItem> callback) {
        this.repository = repository;
        this.item = item;
        this.context = context;
        this.storageName = storageName;
        this.callback = callback;
    }

    @Override
    public void onSaved() {
        // The server gets a storage that holds only this item, not the whole named storage.
        Storage storage = new Storage(storageName, Collections.singletonList(item));
        StoragePutRequest request = new StoragePutRequest(context, new StoragePutRequestBody(storage));
        // The empty braces make an anonymous subclass of RequestHandler for the StorageResponse
        // type.
        new RequestHandler<StorageResponse>(new SaveItemRequestCallback(this)) {}
                .executeWithName(request, "StorageRepositoryImpl-StoragePutRequest(SaveItem)");
    }

    @Override
    public void onRejected(StorageItem rejected, HttpResponseStatus status, String reason) {
        // The item was not saved locally, so nothing is sent to the server.
        callback.onRejected(rejected, status, reason);
    }
}
