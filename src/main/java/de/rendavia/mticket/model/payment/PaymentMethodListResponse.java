package de.rendavia.mticket.model.payment;

/**
 * The customer's payment methods as the payment method list request answers them.
 */
public class PaymentMethodListResponse extends PaymentListContainer {
}
