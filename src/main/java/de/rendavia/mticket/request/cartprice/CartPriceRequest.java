package de.rendavia.mticket.request.cartprice;

import android.content.Context;

import de.rendavia.mticket.model.cartprice.CartPriceRequestBody;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Prices a cart. The type says whom for: 1 a registered customer, 2 an anonymous purchaser, 3 a
 * customer who just logged in for this purchase, 0 not known yet.
 */
public class CartPriceRequest extends TickeosRequest<CartPriceResponse> {

    private CartPriceRequest(Context context, CartPriceRequestBody body, int type) {
        super(context, "POST", "cart/price?type=" + type, body, CartPriceResponse.class);
    }

    public static CartPriceRequest getInstance(Context context, CartPriceRequestBody body, int type) {
        return new CartPriceRequest(context, body, type);
    }
}
