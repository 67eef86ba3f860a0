package de.rendavia.mticket.request.storage;

import android.content.Context;
import de.rendavia.mticket.model.storage.StorageResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Sends one storage of the logged-in customer to the backend, which keeps the newer copy of each item.
 */
public class StoragePutRequest extends TickeosRequest<StorageResponse> {

    public StoragePutRequest(Context context, StoragePutRequestBody body) {
        super(context, "PUT", "customer/storage", body, StorageResponse.class);
        setAuthRequired(true);
    }
}
