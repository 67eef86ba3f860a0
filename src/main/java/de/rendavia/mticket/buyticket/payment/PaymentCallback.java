package de.rendavia.mticket.buyticket.payment;

import de.rendavia.mticket.model.payment.Payment;

/**
 * A payment row was tapped.
 */
public interface PaymentCallback {

    void onClick(Payment payment);
}
