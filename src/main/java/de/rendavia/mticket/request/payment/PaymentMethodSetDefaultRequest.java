/*
 * Builds a PUT on payment/methods/<id>/default with no body, flagged as requiring authentication;
 * Uri.encode escapes the id, so an id such as x y becomes x%20y/default.
 */
package de.rendavia.mticket.request.payment;

import android.content.Context;
import android.net.Uri;

import de.rendavia.mticket.model.payment.PaymentMethodSetDefaultResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Makes a stored payment method the customer's default.
 */
public class PaymentMethodSetDefaultRequest extends TickeosRequest<PaymentMethodSetDefaultResponse> {

    public PaymentMethodSetDefaultRequest(Context context, String paymentId) {
        super(context, "PUT", "payment/methods/" + Uri.encode(paymentId) + "/default", null, PaymentMethodSetDefaultResponse.class);
        setAuthRequired(true);
    }
}
