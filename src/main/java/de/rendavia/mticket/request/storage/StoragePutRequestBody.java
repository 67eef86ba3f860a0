package de.rendavia.mticket.request.storage;

import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageItem;

import java.util.List;

/**
 * Body of the storage PUT: one storage with its items.
 */
public class StoragePutRequestBody {

    private final String name;
    private final List<StorageItem> items;

    public StoragePutRequestBody(Storage storage) {
        name = storage.getName();
        items = storage.getStorageItems();
    }
}
