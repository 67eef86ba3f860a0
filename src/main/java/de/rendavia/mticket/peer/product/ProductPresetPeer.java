/*
 * Keeps the backend's product presets in the product_preset table as JSON, keyed by preset id.
 * Lookups parse the stored JSON back with Gson, and replaceAll exchanges the whole set in one
 * transaction.
 */
package de.rendavia.mticket.peer.product;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.ProductPreset;

import java.util.ArrayList;
import java.util.List;

/** The backend's product presets (a product with prefilled fields), by preset id. */
public class ProductPresetPeer {
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS product_preset (preset_id TEXT PRIMARY KEY, json TEXT NOT NULL)";

    private final DatabaseProvider mDatabaseProvider;

    public ProductPresetPeer(DatabaseProvider databaseProvider) {
        mDatabaseProvider = databaseProvider;
    }

    public ProductPreset getProductPreset(String id) {
        try (Cursor cursor = mDatabaseProvider.getDatabase(CREATE_TABLE)
                .rawQuery("SELECT json FROM product_preset WHERE preset_id = ?", new String[]{id})) {
            // Returns null when no preset has this id.
            return cursor.moveToFirst() ? GsonUtils.getGson().fromJson(cursor.getString(0), ProductPreset.class) : null;
        }
    }

    public List<ProductPreset> getAllPresets() {
        List<ProductPreset> presets = new ArrayList<>();
        // There is no ORDER BY, so the order of the presets is whatever SQLite returns.
        try (Cursor cursor = mDatabaseProvider.getDatabase(CREATE_TABLE).rawQuery("SELECT json FROM product_preset", null)) {
            while (cursor.moveToNext()) {
                presets.add(GsonUtils.getGson().fromJson(cursor.getString(0), ProductPreset.class));
            }
        }
        return presets;
    }

    public void replaceAll(List<ProductPreset> presets) {
        SQLiteDatabase db = mDatabaseProvider.getDatabase(CREATE_TABLE);
        db.beginTransaction();
        try {
            // Presets missing from the new list are removed. If anything in the loop throws, the
            // old set is restored.
            db.delete("product_preset", null, null);
            for (ProductPreset preset : presets) {
                ContentValues values = new ContentValues();
                values.put("preset_id", preset.getId());
                values.put("json", GsonUtils.getGson().toJson(preset));
                // Presets with the same id overwrite each other, and the last one in the list is
                // kept.
                db.insertWithOnConflict("product_preset", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
