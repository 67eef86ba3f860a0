/*
 * Posts the TClientAuthRequestBody to tconnect/client/auth, flagged as requiring authentication,
 * unlike TConnectAuthRequest, which posts to tconnect/authorize without the flag; the answer is
 * read as a TClientAuthResponse.
 */
package de.rendavia.mticket.request.tconnect;

import android.content.Context;

import de.rendavia.mticket.model.tconnect.TClientAuthRequestBody;
import de.rendavia.mticket.model.tconnect.TClientAuthResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * POST tconnect/client/auth (logged-in customers only): an access token for a client.
 */
public class TClientAuthRequest extends TickeosRequest<TClientAuthResponse> {

    public TClientAuthRequest(Context context, TClientAuthRequestBody body) {
        super(context, "POST", "tconnect/client/auth", body, TClientAuthResponse.class);
        setAuthRequired(true);
    }
}
