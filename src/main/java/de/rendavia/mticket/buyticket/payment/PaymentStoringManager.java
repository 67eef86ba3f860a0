/*
 * Keeps only the id of the last used payment through QuickCheckoutPaymentRepository and reads it
 * back; storing again overwrites the id stored before.
 */
package de.rendavia.mticket.buyticket.payment;

import de.rendavia.mticket.model.payment.Payment;

/**
 * Remembers the payment of the last purchase on this device.
 */
public class PaymentStoringManager {

    private final QuickCheckoutPaymentRepository mRepository;

    public PaymentStoringManager(QuickCheckoutPaymentRepository repository) {
        mRepository = repository;
    }

    public void storeLastUsedPaymentLocal(Payment payment) {
        // Only the id is stored, so a null payment throws here.
        mRepository.saveLastUsedPaymentId(payment.getId());
    }

    public String loadLastUsedPaymentIdLocal() {
        return mRepository.loadLastUsedPaymentId();
    }
}
