package de.rendavia.mticket.buyticket.product;

/**
 * Host receiver for external products, registered with
 * {@link de.rendavia.mticket.TickeosLibrary#addExternalProductReceiver}.
 */
public interface ExternalProductReceiver {
}
