/*
 * Shared base for payment screens that sends add, remove and set-default requests for payment
 * methods and keeps downloaded logos by resource identifier. Each request goes through
 * executeAsCurrentRequest, which cancels the one before it. A RequestHandlerExtension clears
 * mCurrentRequest and calls cleanupRequest when it ends, and onStop cancels whatever is still
 * running. Success reaches the handlePayment...Info methods, which subclasses override, and errors
 * go to the fragment's onError.
 */
package de.rendavia.mticket.buyticket.payment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.TickeosLibraryResourceDownloadListener;
import de.rendavia.mticket.fragment.web.interaction.BrowserInteractionFragment;
import de.rendavia.mticket.model.BrowserData;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.payment.PaymentMethodAddRequestBody;
import de.rendavia.mticket.model.payment.PaymentMethodAddResponse;
import de.rendavia.mticket.model.payment.PaymentMethodRemoveResponse;
import de.rendavia.mticket.model.payment.PaymentMethodSetDefaultResponse;
import de.rendavia.mticket.model.resource.Resource;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.TickeosRequest;
import de.rendavia.mticket.request.payment.PaymentMethodAddRequest;
import de.rendavia.mticket.request.payment.PaymentMethodRemoveRequest;
import de.rendavia.mticket.request.payment.PaymentMethodSetDefaultRequest;
import de.tickeos.mobile.android.R;

/**
 * Base of the payment screens: runs the add, remove and set-default requests of the customer's
 * payment methods (one request at a time) and collects the downloaded payment logos. Standalone,
 * it manages the stored payments; otherwise it is part of a purchase.
 */
public abstract class BasePaymentFragment extends BaseCartFragment implements TickeosLibraryResourceDownloadListener {

    private static final String TAG = "BasePaymentFragment";
    /**
     * Prefixed with the class name to keep the key apart from argument keys of subclasses.
     */
    private static final String ARG_STANDALONE = BasePaymentFragment.class.getName() + ".STANDALONE";

    /**
     * Filled by onResourceDownloaded; getLogoResources hands out this live map, not a copy, so its
     * readers also see logos that arrive later.
     */
    private final Map<String, Drawable> mLogoResources = new HashMap<>();
    /**
     * A single slot for the current request, typed with a wildcard because the three requests have
     * different response types.
     */
    private RequestHandler<?> mCurrentRequest;

    public BasePaymentFragment() {
    }

    public BasePaymentFragment(boolean calledStandalone) {
        initArguments().putBoolean(ARG_STANDALONE, calledStandalone);
    }

    public boolean isCalledStandalone() {
        Bundle args = getArguments();
        // Without arguments or without the key, the fragment counts as part of a purchase.
        return args != null && args.getBoolean(ARG_STANDALONE, false);
    }

    /**
     * Runs when the current request has ended, whatever its outcome.
     */
    protected void cleanupRequest() {
    }

    /**
     * Cancels the running request, if any, and runs this one in its place.
     */
    protected <T> void executeAsCurrentRequest(RequestHandlerExtension<T> handler, TickeosRequest<T> request) {
        if (mCurrentRequest != null) {
            // The previous request is cancelled before the new one is recorded, so only one
            // request is tracked at a time.
            mCurrentRequest.cancel();
        }
        // Recorded before execution starts, so a handler that ends during executeWithName finds
        // itself current in doCleanup and clears the field.
        mCurrentRequest = handler;
        handler.executeWithName(request, TAG);
    }

    public void executePaymentAddRequest(final PaymentMethodAddRequestBody body) {
        executeAsCurrentRequest(new RequestHandlerExtension<PaymentMethodAddResponse>(
                new RequestResultCallback<PaymentMethodAddResponse>() {
                    @Override
                    public void onSuccess(PaymentMethodAddResponse response) {
                        // body is passed along so that an override can match the stored payment
                        // against the id that was added.
                        handlePaymentAddInfo(body, response);
                    }

                    @Override
                    public void onError(HttpResponseStatus status) {
                        // A qualified call, because a bare onError here would recurse into this
                        // callback's own onError.
                        BasePaymentFragment.this.onError(status);
                    }
                }), new PaymentMethodAddRequest(mActivity, body));
    }

    public void executePaymentRemoveRequest(Payment payment) {
        executeAsCurrentRequest(new RequestHandlerExtension<PaymentMethodRemoveResponse>(
                new RequestResultCallback<PaymentMethodRemoveResponse>() {
                    @Override
                    public void onSuccess(PaymentMethodRemoveResponse response) {
                        handlePaymentRemoveInfo(response);
                    }

                    @Override
                    public void onError(HttpResponseStatus status) {
                        BasePaymentFragment.this.onError(status);
                    }
                }), new PaymentMethodRemoveRequest(mActivity, payment.getId()));
    }

    /**
     * A null callback is accepted; handlePaymentSetDefaultInfo then notifies nobody.
     */
    public void executePaymentSetAsDefaultRequest(Payment payment, final DefaultPaymentCallback callback) {
        executeAsCurrentRequest(new RequestHandlerExtension<PaymentMethodSetDefaultResponse>(
                new RequestResultCallback<PaymentMethodSetDefaultResponse>() {
                    @Override
                    public void onSuccess(PaymentMethodSetDefaultResponse response) {
                        handlePaymentSetDefaultInfo(response, callback);
                    }

                    @Override
                    public void onError(HttpResponseStatus status) {
                        BasePaymentFragment.this.onError(status);
                    }
                }), new PaymentMethodSetDefaultRequest(mActivity, payment.getId()));
    }

    /**
     * A web step the backend asks for opens in the in-app browser; its end comes back to this
     * fragment.
     *
     * @return whether a web step was started
     */
    public boolean handlePaymentAddInfo(PaymentMethodAddRequestBody body, PaymentMethodAddResponse response) {
        // Without browser data nothing is started, and false tells an override to finish the flow
        // itself.
        if (response.hasBrowserData()) {
            BrowserData data = response.getBrowserData();
            BrowserInteractionFragment fragment = new BrowserInteractionFragment(data.getRedirectUrl(),
                    data.getDoneUrl(), data.getCancelUrl(), getString(R.string.eos_ms_headline_payment_list), true);
            fragment.setTargetFragment(this, REQUEST_FIRST_SUB);
            getEosFragmentManager().performFragmentTransaction(fragment, "BrowserInteractionFragment");
            return true;
        }
        return false;
    }

    /**
     * A removed payment is no longer the cart's payment.
     */
    public void handlePaymentRemoveInfo(PaymentMethodRemoveResponse response) {
        Payment chosen = getCartContextProvider().getCartContext().getPayment();
        // A null response, no chosen payment, or a chosen payment that is not stored leaves the
        // cart untouched.
        if (response != null && chosen != null && chosen.isStored()) {
            // Example: the cart holds stored payment 7. If the returned list still has a stored
            // payment 7, the method returns early; otherwise the cart's payment is cleared.
            for (Payment payment : response.getPaymentList()) {
                if (payment.getId().equals(chosen.getId()) && payment.isStored()) {
                    return;
                }
            }
            getCartContextProvider().getCartContext().setPayment(null);
        }
    }

    /**
     * Tells the callback which payment is the customer's default now.
     */
    public void handlePaymentSetDefaultInfo(PaymentMethodSetDefaultResponse response, DefaultPaymentCallback callback) {
        if (response != null && response.getPaymentList() != null && callback != null) {
            for (Payment payment : response.getPaymentList()) {
                // Every payment flagged as default triggers the callback, so a list with two such
                // entries calls it twice.
                if (payment.isCustomerDefault()) {
                    callback.onDefaultPaymentSet(payment);
                }
            }
        }
    }

    public Map<String, Drawable> getLogoResources() {
        return mLogoResources;
    }

    @Override
    public void onResourceDownloaded(Resource resource, File file) {
        // createFromPath returns null for a file it cannot decode; such a download is skipped and
        // its identifier stays absent from the map.
        Drawable logo = Drawable.createFromPath(file.getAbsolutePath());
        if (logo != null) {
            // A second download with the same identifier replaces the earlier logo.
            mLogoResources.put(resource.getIdentifier(), logo);
        }
    }

    @Override
    public void onResourceDownloadFinished(boolean successful) {
    }

    @Override
    public void onStop() {
        // Any running request is cancelled, so none is left outstanding once the screen stops.
        if (mCurrentRequest != null) {
            mCurrentRequest.cancel();
        }
        super.onStop();
    }

    /**
     * A request handler whose end clears the current request and runs cleanupRequest.
     */
    public class RequestHandlerExtension<T> extends RequestHandler<T> {

        public RequestHandlerExtension(RequestResultCallback<T> callback) {
            super(callback);
        }

        @Override
        protected void doCleanup() {
            // The identity check keeps a handler that ends after being replaced from clearing the
            // newer request.
            if (mCurrentRequest == this) {
                mCurrentRequest = null;
            }
            // cleanupRequest runs for every ending handler, whether it is the current one or one
            // already replaced.
            cleanupRequest();
            super.doCleanup();
        }
    }
}
