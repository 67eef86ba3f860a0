/*
 * Loads one product by its identifier in an AsyncTask: doInBackground queries ProductPeer, and
 * onPostExecute delivers the result, null included, to the callback on the main thread.
 */
package de.rendavia.mticket.buyticket.dashboard;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.peer.product.ProductPeer;

/** Looks a product up in the synced catalogue off the main thread; null when it is not there. */
public class GetProductByIdentifierDbTask extends AsyncTask<Void, Void, BaseProduct> {
    public interface GetPoductByIdentifierCallback {
        void onProductLoaded(BaseProduct product);
    }

    private final GetPoductByIdentifierCallback mCallback;
    private final Context mContext;
    private final ProductIdentifier mProductIdentifier;

    public GetProductByIdentifierDbTask(GetPoductByIdentifierCallback callback, Context context, ProductIdentifier productIdentifier) {
        mCallback = callback;
        // The application context is kept, so a running task does not hold on to an Activity.
        mContext = context.getApplicationContext();
        mProductIdentifier = productIdentifier;
    }

    @Override
    protected BaseProduct doInBackground(Void... voids) {
        return new ProductPeer(DatabaseProvider.getInstance(mContext)).getProductByIdentifier(mProductIdentifier);
    }

    @Override
    protected void onPostExecute(BaseProduct product) {
        // The callback runs whenever the task finishes; nothing here checks whether its receiver
        // is still active.
        mCallback.onProductLoaded(product);
    }
}
