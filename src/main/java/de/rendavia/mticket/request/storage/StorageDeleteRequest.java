/*
 * Builds a DELETE on customer/storage/<name> for a whole storage, or on
 * customer/storage/<name>/<key> for one item, with both name and key escaped by Uri.encode.
 */
package de.rendavia.mticket.request.storage;

import android.content.Context;
import android.net.Uri;

import de.rendavia.mticket.model.storage.StorageResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Deletes a storage of the logged-in customer on the backend, or one item of it.
 */
public class StorageDeleteRequest extends TickeosRequest<StorageResponse> {

    public StorageDeleteRequest(Context context, String name) {
        this(context, "customer/storage/" + Uri.encode(name), true);
    }

    public StorageDeleteRequest(Context context, String name, String key) {
        this(context, "customer/storage/" + Uri.encode(name) + "/" + Uri.encode(key), true);
    }

    /**
     * Both public constructors pass true, so every delete requires authentication; for example,
     * name favs and key x y give customer/storage/favs/x%20y.
     */
    private StorageDeleteRequest(Context context, String endpoint, boolean authRequired) {
        super(context, "DELETE", endpoint, null, StorageResponse.class);
        setAuthRequired(authRequired);
    }
}
