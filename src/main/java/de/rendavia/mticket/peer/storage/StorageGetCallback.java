/*
 * Handles the reply to the storage GET started by syncStorage. On success, the returned storages
 * are written to the local database in a background task whose callback continues the sync. Errors
 * are only logged, so a failed GET ends the sync quietly.
 */
package de.rendavia.mticket.peer.storage;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.storage.StorageResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestResultCallback;

class StorageGetCallback implements RequestResultCallback<StorageResponse> {

    final StorageRepositoryImpl repository;

    StorageGetCallback(StorageRepositoryImpl repository) {
        this.repository = repository;
    }

    @Override
    public void onSuccess(StorageResponse returnValue) {
        // The task resolves its Context weakly through the repository's context. The execute call
        // returns at once, and StorageListSaveCallback receives the local result.
        new StorageRepositoryImpl.SaveStorageListAsyncTask(returnValue.getStorage(),
                new StorageListSaveCallback(this), repository.context).execute();
    }

    @Override
    public void onError(HttpResponseStatus error) {
        LogCat.e("StorageRepositoryImpl", "Storage GetRequest: " + error.getStatusCode());
    }

}
