package de.rendavia.mticket.request.email;

import android.content.Context;

import de.rendavia.mticket.model.email.EmailSendRequestBody;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * POST customer/email/resend: the backend sends the user's mail again. No response body.
 */
public class EmailSendRequest extends TickeosRequest<Void> {

    public EmailSendRequest(Context context, EmailSendRequestBody body) {
        super(context, "POST", "customer/email/resend", body, null);
    }
}
