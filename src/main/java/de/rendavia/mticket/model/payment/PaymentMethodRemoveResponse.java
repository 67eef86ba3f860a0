package de.rendavia.mticket.model.payment;

/**
 * The customer's payment methods after a payment method remove request.
 */
public class PaymentMethodRemoveResponse extends PaymentListContainer {
}
