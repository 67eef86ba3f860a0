/*
 * Builds a DELETE on payment/methods/<id> with no body, flagged as requiring authentication;
 * Uri.encode keeps the id inside one path segment, so an id a/b is sent as a%2Fb.
 */
package de.rendavia.mticket.request.payment;

import android.content.Context;
import android.net.Uri;

import de.rendavia.mticket.model.payment.PaymentMethodRemoveResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Removes a stored payment method of the customer.
 */
public class PaymentMethodRemoveRequest extends TickeosRequest<PaymentMethodRemoveResponse> {

    public PaymentMethodRemoveRequest(Context context, String paymentId) {
        super(context, "DELETE", "payment/methods/" + Uri.encode(paymentId), null, PaymentMethodRemoveResponse.class);
        setAuthRequired(true);
    }
}
