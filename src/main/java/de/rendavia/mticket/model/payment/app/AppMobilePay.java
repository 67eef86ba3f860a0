package de.rendavia.mticket.model.payment.app;

/**
 * The MobilePay app call.
 */
public class AppMobilePay extends App {
}
