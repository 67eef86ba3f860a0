/*
 * Decides how to react to a failed purchase request. Some status codes, and any error after a
 * retry has started, bring up a retry dialog the user cannot dismiss without choosing. Other
 * errors go to the listener as unhandled. A retry waits until the backend's retry delay has passed
 * since the original buy request started, then asks the listener to run the purchase again.
 * mIsRetry stays true once set, so from then on every error on this handler offers a retry.
 */
package de.rendavia.mticket.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.model.buy.BuyRequestBody;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.tracking.Tracking;
import de.tickeos.mobile.android.R;

public class PurchaseErrorHandler {

    private static final String TAG = "PurchaseErrorHandler";

    private final Context mContext;
    private final CartContextProvider mCartContextProvider;
    private final PurchaseErrorHandlerEventListener mListener;
    private AlertDialog mDialog;
    /**
     * Set by retryPurchase and never reset in this class. It switches onErrorOccured to always
     * show the retry dialog.
     */
    private boolean mIsRetry = false;

    public PurchaseErrorHandler(Context context, CartContextProvider cartContextProvider, PurchaseErrorHandlerEventListener listener) {
        mContext = context;
        mCartContextProvider = cartContextProvider;
        mListener = listener;
    }

    private void retryPurchase(final BuyRequestBody requestBody) {
        LogCat.i(TAG, "retryPurchase()");
        mIsRetry = true;
        mListener.onPrePurchaseRetry();

        long listTimeStamp = requestBody.getBuyRequestStartedTime();
        // Clears the stored purchase confirmation flag before the purchase is repeated.
        MobileShopSession.setPurchaseConfirmation(mContext, false);

        // Example: a retry delay of 5000 ms and a start time of 1000 give a threshold of 6000. At
        // time 7000 the retry runs at once. At time 4000 it is posted with a delay of 6000 − 4000
        // = 2000 ms.
        if (System.currentTimeMillis() > BackendManager.getActiveBackend().getDelayForPurchaseRetry() + listTimeStamp) {
            mListener.onExecutePurchaseRetry(mCartContextProvider, requestBody);
        } else {
            long delayTime = BackendManager.getActiveBackend().getDelayForPurchaseRetry() + listTimeStamp - System.currentTimeMillis();
            // The no-argument Handler binds to the calling thread's Looper. Here that is the
            // thread running the dialog's click callback.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListener.onExecutePurchaseRetry(mCartContextProvider, requestBody);
                }
            }, delayTime);
        }
    }

    private void showRetryDialog(final BuyRequestBody requestBody) {
        String title = mContext.getString(R.string.eos_ms_error_network_unreachable_title);
        String message = mContext.getString(R.string.eos_ms_error_network_buy_timeout);

        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle(title);
        alert.setMessage(message);

        alert.setPositiveButton(R.string.eos_ms_error_network_buy_timeout_retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                retryPurchase(requestBody);
            }
        });
        alert.setNegativeButton(R.string.eos_ms_error_network_buy_timeout_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mListener.onPurchaseCanceled();
            }
        });
        // The back button and outside taps cannot close the dialog, so the user must choose retry
        // or cancel.
        alert.setCancelable(false);
        mDialog = alert.show();

        // Each retry dialog shown records its message text as an error event under the "global"
        // category.
        Tracking.getTracker().trackErrorEvent("global", message);
    }

    /**
     * Returns false before any retry dialog has been created.
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void onErrorOccured(HttpResponseStatus errorResult, BuyRequestBody requestBody) {
        if (mListener != null) {
            mListener.onStartingErrorHandling();
        }
        // Once a retry has started, the status code is not checked; every error offers another
        // retry.
        if (mIsRetry) {
            showRetryDialog(requestBody);
        } else {
            switch (errorResult.getStatusCode()) {
                // Status codes 1, 3 and 500 offer a retry on a first attempt; every other code is
                // passed to onUnhandledError.
                case 1:
                case 3:
                case 500:
                    showRetryDialog(requestBody);
                    break;
                default:
                    if (mListener != null) {
                        mListener.onUnhandledError(errorResult);
                    }
                    break;
            }
        }
    }
}
