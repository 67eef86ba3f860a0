package de.rendavia.mticket.model.password;

/**
 * Body of the password reset request.
 */
public class PasswordForgotRequestBody {

    private final String email;

    public PasswordForgotRequestBody(String email) {
        this.email = email;
    }
}
