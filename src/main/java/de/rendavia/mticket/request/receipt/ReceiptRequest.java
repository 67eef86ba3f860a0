package de.rendavia.mticket.request.receipt;

import android.app.Activity;

import de.rendavia.mticket.model.receipt.ReceiptRequestBody;
import de.rendavia.mticket.model.receipt.ReceiptResponseBody;
import de.rendavia.mticket.request.TickeosRequest;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;

/**
 * Asks the backend for the receipt of purchases: mailed, or as the URL of a PDF.
 */
public class ReceiptRequest extends TickeosRequest<ReceiptResponseBody> {
    public ReceiptRequest(Activity activity, ReceiptRequestBody body) {
        super(activity, "POST", TicketSyncService.withAnonymousId(activity, "receipt"), body, ReceiptResponseBody.class);
    }
}
