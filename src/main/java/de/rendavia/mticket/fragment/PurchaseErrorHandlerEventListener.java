/*
 * Callbacks a purchase error handler fires while it works through a failed buy request: a start
 * notice, retry callbacks carrying the cart and body to resend, cancellation, and statuses it does
 * not handle.
 */
package de.rendavia.mticket.fragment;

import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.model.buy.BuyRequestBody;
import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * What PurchaseErrorHandler reports while it handles a failed buy request.
 */
public interface PurchaseErrorHandlerEventListener {

    void onStartingErrorHandling();

    void onPrePurchaseRetry();

    void onExecutePurchaseRetry(CartContextProvider cartContextProvider, BuyRequestBody requestBody);

    void onPurchaseCanceled();

    void onUnhandledError(HttpResponseStatus httpResponseStatus);
}
