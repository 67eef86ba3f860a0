package de.rendavia.mticket.model.password;

import android.text.TextUtils;

/**
 * Answer of the password reset request: a message for the user.
 */
public class PasswordForgotResponse {

    private String message;

    public boolean hasMessage() {
        return !TextUtils.isEmpty(message);
    }

    public String getMessage() {
        return message;
    }
}
