package de.rendavia.mticket.request.payment;

import android.content.Context;

import de.rendavia.mticket.model.payment.PaymentMethodListResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Lists the payment methods the customer has stored and can add.
 */
public class PaymentMethodListRequest extends TickeosRequest<PaymentMethodListResponse> {

    public PaymentMethodListRequest(Context context) {
        super(context, "GET", "payment/methods", null, PaymentMethodListResponse.class);
        setAuthRequired(true);
    }
}
