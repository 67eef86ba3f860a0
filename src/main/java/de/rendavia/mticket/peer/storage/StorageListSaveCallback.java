/*
 * Finishes a storage sync after the server's storages have been saved locally. It reads the whole
 * local storage list and sends a PUT for each storage through the repository. A local rejection
 * only writes a log line and nothing is pushed.
 */
package de.rendavia.mticket.peer.storage;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.request.HttpResponseStatus;

import java.util.HashMap;
import java.util.List;

class StorageListSaveCallback
        implements SaveStorageCallback<HashMap<String, List<StorageItem>>> {

    final StorageGetCallback owner;

    StorageListSaveCallback(StorageGetCallback owner) {
        this.owner = owner;
    }

    private static void pushStorageList(StorageRepositoryImpl repository, List<Storage> storage) {
        repository.pushStorages(storage);
    }

    @Override
    public void onSaved() {
        // onLoaded runs after GetStorageListAsyncTask finishes. The pushed list therefore holds
        // every local storage, not only the ones just downloaded.
        GetStorageCallback<List<Storage>> callback = getString -> {
            pushStorageList(owner.repository, getString);
        };
        owner.repository.getStorageList(callback);
    }

    @Override
    public void onRejected(HashMap<String, List<StorageItem>> storageItems,
                           HttpResponseStatus httpResponseStatus, String reason) {
        // Rejected items are not retried or pushed. The sync simply stops here.
        LogCat.e("StorageRepositoryImpl", "Storage is most likely up to date.");
    }
}
