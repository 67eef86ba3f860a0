/*
 * Keeps the customer storages in the storage table, one row per item, keyed by storage name and
 * item key. Every save goes through save(name, item), which rejects an item when the stored copy
 * has a later updatedAt. The storage-level save and saveList collect those rejections. Every read
 * goes through query, which sorts by name and key, and the results are grouped back into Storage
 * objects.
 */
package de.rendavia.mticket.peer.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table "storage": one row per item of a named customer storage. An item is only overwritten by
 * one with the same or a later updatedAt.
 */
public class StoragePeer {

    public static final String TABLE = "storage";
    /**
     * updated_at is text in StorageDboConverter's UTC ISO format, so comparing strings puts times
     * in order.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (name TEXT NOT NULL, item_key TEXT NOT NULL, value TEXT, updated_at TEXT,"
            + " PRIMARY KEY (name, item_key))";

    private final DatabaseProvider mProvider;

    public StoragePeer(DatabaseProvider provider) {
        mProvider = provider;
    }

    private SQLiteDatabase db() {
        return mProvider.getDatabase(CREATE_TABLE);
    }

    /**
     * @return the row id, or -1 when a stored copy is more recent
     */
    public long save(String name, StorageItem item) {
        StorageItem stored = getStorageItem(name, item.getKey());
        // It only rejects when both times are known and the stored one is later as text. An equal
        // time, or a missing time on either side, lets the write go through.
        if (stored != null && stored.getUpdatedAt() != null && item.getUpdatedAt() != null
                && stored.getUpdatedAt().compareTo(item.getUpdatedAt()) > 0) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("item_key", item.getKey());
        values.put("value", item.getValue());
        values.put("updated_at", item.getUpdatedAt());
        // REPLACE overwrites the row with the same name and key. -1 also comes back when the
        // insert itself fails.
        return db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return the items that were not written
     */
    public List<StorageItem> save(Storage storage) {
        List<StorageItem> rejected = new ArrayList<>();
        for (StorageItem item : storage.getStorageItems()) {
            // Both a newer stored copy and a failed insert return -1, so both count as rejected.
            if (save(storage.getName(), item) == -1) {
                rejected.add(item);
            }
        }
        return rejected;
    }

    /**
     * @return the rejected items by storage name
     */
    public HashMap<String, List<StorageItem>> saveList(List<Storage> storages) {
        HashMap<String, List<StorageItem>> rejected = new HashMap<>();
        for (Storage storage : storages) {
            List<StorageItem> items = save(storage);
            if (!items.isEmpty()) {
                // Storages with no rejected items are left out of the map, so an empty map means
                // every item was written.
                rejected.put(storage.getName(), items);
            }
        }
        return rejected;
    }

    public List<Storage> getStorageList() {
        // The rows come sorted by name, and the LinkedHashMap keeps the first-seen order. The
        // storages come back in name order, each with its items in key order.
        Map<String, Storage> storages = new LinkedHashMap<>();
        for (String[] row : query(null, null)) {
            Storage storage = storages.get(row[0]);
            if (storage == null) {
                storage = new Storage(row[0], new ArrayList<>());
                storages.put(row[0], storage);
            }
            storage.getStorageItems().add(toItem(row));
        }
        return new ArrayList<>(storages.values());
    }

    public Storage getStorage(String name) {
        List<StorageItem> items = new ArrayList<>();
        for (String[] row : query("name = ?", new String[]{name})) {
            items.add(toItem(row));
        }
        // With no rows, the result is null, so a storage with no items cannot be told apart from
        // one that does not exist.
        return items.isEmpty() ? null : new Storage(name, items);
    }

    public StorageItem getStorageItem(String name, String key) {
        List<String[]> rows = query("name = ? AND item_key = ?", new String[]{name, key});
        return rows.isEmpty() ? null : toItem(rows.get(0));
    }

    public int deleteAll() {
        // The where clause "1" deletes every row and still returns the count; with a null clause
        // Android's delete returns 0.
        return db().delete(TABLE, "1", null);
    }

    public int delete(Storage storage) {
        return db().delete(TABLE, "name = ?", new String[]{storage.getName()});
    }

    public int delete(String name, StorageItem item) {
        return db().delete(TABLE, "name = ? AND item_key = ?", new String[]{name, item.getKey()});
    }

    private static StorageItem toItem(String[] row) {
        // The row holds name, item_key, value and updated_at; the item takes key, value and date.
        StorageItem item = new StorageItem(row[1], row[2]);
        item.setUpdatedAt(row[3]);
        return item;
    }

    private List<String[]> query(String selection, String[] args) {
        List<String[]> rows = new ArrayList<>();
        try (Cursor c = db().query(TABLE, new String[]{"name", "item_key", "value", "updated_at"},
                selection, args, null, null, "name, item_key")) {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
            }
        }
        return rows;
    }
}
