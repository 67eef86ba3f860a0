package de.rendavia.mticket.request.password;

import android.content.Context;
import de.rendavia.mticket.model.password.PasswordForgotRequestBody;
import de.rendavia.mticket.model.password.PasswordForgotResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Asks the backend to send a password reset mail to the given address.
 */
public class PasswordForgotRequest extends TickeosRequest<PasswordForgotResponse> {

    public PasswordForgotRequest(Context context, String email) {
        super(context, "POST", "customer/password/forgot", new PasswordForgotRequestBody(email), PasswordForgotResponse.class);
    }
}
