/*
 * Keeps the synced product catalogue in the product table as JSON, keyed by product id and type.
 * replaceAll swaps in a whole new catalogue in one transaction. getProductByIdentifier reads one
 * product back through Gson, getProductsFromProductIds builds on it for a list, and hasProducts
 * tells whether anything has been synced yet.
 */
package de.rendavia.mticket.peer.product;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The synced products of the catalogue, one row per product identifier, stored as JSON. */
public class ProductPeer {
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS product ("
            + "product_id TEXT NOT NULL, product_type TEXT NOT NULL, json TEXT NOT NULL, "
            + "PRIMARY KEY (product_id, product_type))";

    private final DatabaseProvider mDatabaseProvider;

    public ProductPeer(DatabaseProvider databaseProvider) {
        mDatabaseProvider = databaseProvider;
    }

    private SQLiteDatabase db() {
        return mDatabaseProvider.getDatabase(CREATE_TABLE);
    }

    /** Null when the product is not (or no longer) in the catalogue. */
    public BaseProduct getProductByIdentifier(ProductIdentifier identifier) {
        // A null identifier gives null instead of running a query, so getProductsFromProductIds
        // simply skips it.
        if (identifier == null) {
            return null;
        }
        try (Cursor cursor = db().rawQuery("SELECT json FROM product WHERE product_id = ? AND product_type = ?",
                new String[]{identifier.getId(), identifier.getType()})) {
            return cursor.moveToFirst() ? GsonUtils.getGson().fromJson(cursor.getString(0), BaseProduct.class) : null;
        }
    }

    /** The products found, in the order of the identifiers; unknown identifiers are left out. */
    public List<BaseProduct> getProductsFromProductIds(List<ProductIdentifier> identifiers) {
        List<BaseProduct> products = new ArrayList<>();
        // This runs one query per identifier. Duplicate identifiers give duplicate products, in
        // the order they were asked for.
        for (ProductIdentifier identifier : identifiers) {
            BaseProduct product = getProductByIdentifier(identifier);
            if (product != null) {
                products.add(product);
            }
        }
        return products;
    }

    /** Replaces the whole catalogue by the synced products in one transaction. */
    public void replaceAll(Collection<BaseProduct> products) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // The old catalogue is cleared, so products missing from the new sync are gone. If
            // anything in the loop throws, the rollback restores the old catalogue.
            db.delete("product", null, null);
            for (BaseProduct product : products) {
                ContentValues values = new ContentValues();
                // A product without an identifier throws a NullPointerException here, which rolls
                // back the whole replacement.
                values.put("product_id", product.getProductIdentifier().getId());
                values.put("product_type", product.getProductIdentifier().getType());
                values.put("json", GsonUtils.getGson().toJson(product));
                // If two products have the same id and type, the later one in the collection is
                // kept.
                db.insertWithOnConflict("product", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean hasProducts() {
        try (Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM product", null)) {
            // COUNT(*) always returns one row; an empty table gives 0 and so false.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }
}
