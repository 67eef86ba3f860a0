package de.rendavia.mticket.model.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the storage GET: every storage of the logged-in customer.
 */
public class StorageResponse {

    private List<Storage> storage;

    public List<Storage> getStorage() {
        return storage != null ? storage : new ArrayList<>();
    }
}
