package de.rendavia.mticket.request.buy;

import android.content.Context;

import de.rendavia.mticket.model.buy.BuyRequestBody;
import de.rendavia.mticket.model.buy.BuyResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Buys the priced cart with the chosen payment.
 */
public class BuyRequest extends TickeosRequest<BuyResponse> {

    public BuyRequest(Context context, BuyRequestBody body) {
        super(context, "POST", "buy", body, BuyResponse.class);
    }
}
