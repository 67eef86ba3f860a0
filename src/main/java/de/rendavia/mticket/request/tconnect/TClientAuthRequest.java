package de.rendavia.mticket.request.tconnect;

import android.content.Context;
import de.rendavia.mticket.model.tconnect.TClientAuthRequestBody;
import de.rendavia.mticket.model.tconnect.TClientAuthResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Asks for an access token of the logged-in customer for another client (app or service).
 */
public class TClientAuthRequest extends TickeosRequest<TClientAuthResponse> {

    public TClientAuthRequest(Context context, TClientAuthRequestBody body) {
        super(context, "POST", "customer/clientauth", body, TClientAuthResponse.class);
        setAuthRequired(true);
    }
}
