package de.rendavia.mticket.request.login;

import android.content.Context;

import de.rendavia.mticket.model.login.LoginRequestBody;
import de.rendavia.mticket.model.login.LoginResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * The login: user name and password for the customer's authorizations (access tokens).
 */
public final class LoginRequest {

    private LoginRequest() {
    }

    public static TickeosRequest<LoginResponse> create(Context context, LoginRequestBody body) {
        return new TickeosRequest<>(context, "POST", "customer/login", body, LoginResponse.class);
    }
}
