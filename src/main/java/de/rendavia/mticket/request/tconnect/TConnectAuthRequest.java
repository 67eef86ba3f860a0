package de.rendavia.mticket.request.tconnect;

import android.content.Context;
import de.rendavia.mticket.model.tconnect.TConnectAuthRequestBody;
import de.rendavia.mticket.model.tconnect.TConnectAuthResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Exchanges the code a Tickeos Connect login page handed back for the customer's access token.
 */
public class TConnectAuthRequest extends TickeosRequest<TConnectAuthResponse> {

    public TConnectAuthRequest(Context context, TConnectAuthRequestBody body) {
        super(context, "POST", "tconnect/authorize", body, TConnectAuthResponse.class);
    }
}
