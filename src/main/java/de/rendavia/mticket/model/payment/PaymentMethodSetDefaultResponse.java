package de.rendavia.mticket.model.payment;

/**
 * The customer's payment methods after a payment method set-default request.
 */
public class PaymentMethodSetDefaultResponse extends PaymentListContainer {
}
