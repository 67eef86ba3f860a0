/*
 * A dialog action that asks the backend to send an email again for the user stored in the session.
 * It reads the username, wraps it in an EmailSendRequestBody, and starts an EmailSendRequest on a
 * RequestTask. The request result is ignored; only a required authentication is logged. The dialog
 * passed to execute is not used.
 */
package de.rendavia.mticket.dialog;

import android.content.Context;
import android.content.DialogInterface;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.exception.NoUsernameException;
import de.rendavia.mticket.model.email.EmailSendRequestBody;
import de.rendavia.mticket.request.email.EmailSendRequest;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.ticketkauf.service.RequestFailureInfo;
import de.rendavia.ticketkauf.service.RequestTask;

public class ResubmitMailAction extends DialogAction {

    private static final String TAG = "ResubmitMailAction";

    ResubmitMailAction(Context context) {
        super(context);
    }

    @Override
    protected void execute(DialogInterface dialog) {

        String userName;

        try {
            userName = MobileShopSession.getUsername(getContext());
        } catch (NoUsernameException e) {
            LogCat.e(TAG, "onClick: no username");
            return;
        }

        EmailSendRequestBody emailSendRequestBody = new EmailSendRequestBody(userName);
        EmailSendRequest emailSendRequest = new EmailSendRequest(getContext(), emailSendRequestBody);

        RequestTask<Void> requestTask = new RequestTask<>(new RequestTask.RequestCallback<Void>() {
            // The result callback is empty, so neither success nor failure of the send is shown to
            // the user.
            @Override
            public void onRequestResult(RequestFailureInfo<Void> requestResult) {

            }

            @Override
            public void onAuthRequired() {
                LogCat.e(TAG, "onAuthRequired");
            }
        });
        requestTask.start(emailSendRequest, TAG);
    }
}
