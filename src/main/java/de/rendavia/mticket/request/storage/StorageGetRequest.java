package de.rendavia.mticket.request.storage;

import android.content.Context;
import de.rendavia.mticket.model.storage.StorageResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Loads every storage of the logged-in customer from the backend.
 */
public class StorageGetRequest extends TickeosRequest<StorageResponse> {

    public StorageGetRequest(Context context) {
        super(context, "GET", "customer/storage", null, StorageResponse.class);
        setAuthRequired(true);
    }
}
