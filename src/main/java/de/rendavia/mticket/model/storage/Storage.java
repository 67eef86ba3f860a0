package de.rendavia.mticket.model.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * A named customer storage holding key/value items (JSON body of the storage API).
 */
public class Storage {

    private String name;
    private List<StorageItem> items;

    public Storage(String name, List<StorageItem> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public List<StorageItem> getStorageItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }
}
