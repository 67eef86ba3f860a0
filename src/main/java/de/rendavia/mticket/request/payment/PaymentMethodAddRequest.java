/*
 * Posts the PaymentMethodAddRequestBody to payment/methods, the same path the list request GETs,
 * flagged as requiring authentication and read as a PaymentMethodAddResponse.
 */
package de.rendavia.mticket.request.payment;

import android.content.Context;

import de.rendavia.mticket.model.payment.PaymentMethodAddRequestBody;
import de.rendavia.mticket.model.payment.PaymentMethodAddResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Stores a payment method with its parameters for the customer.
 */
public class PaymentMethodAddRequest extends TickeosRequest<PaymentMethodAddResponse> {

    public PaymentMethodAddRequest(Context context, PaymentMethodAddRequestBody body) {
        super(context, "POST", "payment/methods", body, PaymentMethodAddResponse.class);
        setAuthRequired(true);
    }
}
