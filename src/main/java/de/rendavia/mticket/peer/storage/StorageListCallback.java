/*
 * Delivers a loaded storage result to the repository: onLoaded casts the received object to a List
 * and passes it to the held repository's pushStorages.
 */
package de.rendavia.mticket.peer.storage;

import java.util.List;

public final class StorageListCallback implements GetStorageCallback {
    public final int target;
    public final StorageRepositoryImpl this$0;

    public StorageListCallback(StorageRepositoryImpl storageRepositoryImpl, int i) {
        this.target = i;
        this.this$0 = storageRepositoryImpl;
    }

    // target selects which repository callback receives the loaded storage list
    @Override // de.rendavia.mticket.peer.storage.GetStorageCallback
    public final void onLoaded(Object o) {
        // Every value of target, 0 or otherwise, ends in pushStorages; the raw cast to List means
        // a non-list result throws ClassCastException here, while null passes straight through.
        switch (this.target) {
            case 0:
                this.this$0.pushStorages((List) o);
                return;
            default:
                this.this$0.pushStorages((List) o);
                return;
        }
    }
}
