package de.rendavia.mticket.buyticket.payment;

import de.rendavia.mticket.model.payment.Payment;

/**
 * A stored payment was made (or is to be made) the customer's default.
 */
public interface DefaultPaymentCallback {

    void onDefaultPaymentSet(Payment payment);
}
