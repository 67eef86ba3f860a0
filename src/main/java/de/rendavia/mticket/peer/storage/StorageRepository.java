/*
 * Declares the customer storage operations. Results reach their callbacks instead of return
 * values.
 */
package de.rendavia.mticket.peer.storage;

import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageItem;

import java.util.HashMap;
import java.util.List;

/**
 * The customer storage: named storages of key/value items, kept locally and mirrored to the
 * backend for registered users.
 */
public interface StorageRepository {

    void delete(String storageName, StorageItem item, DeleteStorageCallback callback);

    void delete(Storage storage, DeleteStorageCallback callback);

    void deleteAll(DeleteStorageCallback callback);

    void getStorage(String name, GetStorageCallback<Storage> callback);

    void getStorageItem(String name, String key, GetStorageCallback<StorageItem> callback);

    void getStorageList(GetStorageCallback<List<Storage>> callback);

    void pushStorage();

    void syncStorage();

    void save(String name, StorageItem item, SaveStorageCallback<StorageItem> callback);

    /**
     * Rejected items come back grouped by storage name, as StoragePeer.saveList returns them.
     */
    void save(List<Storage> storageList, SaveStorageCallback<HashMap<String, List<StorageItem>>> callback);

    /**
     * The rejected items are the ones of this one storage that were not written.
     */
    void save(Storage storage, SaveStorageCallback<List<StorageItem>> callback);
}
