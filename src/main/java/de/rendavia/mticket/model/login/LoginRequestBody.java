/*
 * Carries the login credentials; the fields have no getters, so they are read only reflectively.
 */
package de.rendavia.mticket.model.login;

/**
 * Body of the login request.
 */
public class LoginRequestBody {

    private final String username;
    private final String password;

    public LoginRequestBody(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
