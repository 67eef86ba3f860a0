/*
 * Serves products from the local catalogue. It looks each product up in a background task and
 * reports to the callback on the main thread, where a missing product becomes a 404 status.
 */
package de.rendavia.mticket.peer.product;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.request.HttpResponseStatus;

import java.net.HttpURLConnection;

/**
 * The synced products of the catalogue (ProductPeer), read off the main thread; a product the
 * catalogue does not hold is an error 404.
 */
public class StorableProductRepository implements ProductRepository {
    private final Context mContext;

    public StorableProductRepository(Context context) {
        // Only the application context is kept, so a running task does not hold on to the
        // component that was passed in.
        mContext = context.getApplicationContext();
    }

    @Override
    public void getProduct(final ProductIdentifier identifier, final ProductRepositoryCallback<BaseProduct> callback) {
        new AsyncTask<Void, Void, BaseProduct>() {
            @Override
            protected BaseProduct doInBackground(Void... voids) {
                // A new ProductPeer is made on every call. The lookup runs on the worker thread,
                // away from the main thread.
                return new ProductPeer(DatabaseProvider.getInstance(mContext)).getProductByIdentifier(identifier);
            }

            @Override
            protected void onPostExecute(BaseProduct product) {
                if (product != null) {
                    callback.onProductLoaded(product);
                } else {
                    // A product the catalogue does not hold is reported like an HTTP 404, so
                    // callers can treat it the same way as a server error.
                    callback.onProductError(new HttpResponseStatus(HttpURLConnection.HTTP_NOT_FOUND));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
