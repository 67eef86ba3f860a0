package de.rendavia.mticket.request.buy;

import android.content.Context;

import de.rendavia.mticket.model.buy.BuyRequestBody;
import de.rendavia.mticket.model.buy.BuyResponse;
import de.rendavia.mticket.request.TickeosRequest;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;

/**
 * Buys the priced cart with the chosen payment. Without a login the purchase is kept under this
 * device's anonymous id, where the ticket sync finds it.
 */
public class BuyRequest extends TickeosRequest<BuyResponse> {

    public BuyRequest(Context context, BuyRequestBody body) {
        super(context, "POST", TicketSyncService.withAnonymousId(context, "buy"), body, BuyResponse.class);
    }
}
