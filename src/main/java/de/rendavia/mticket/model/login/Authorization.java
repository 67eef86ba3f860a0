package de.rendavia.mticket.model.login;

/**
 * One access grant of a login: the token later requests carry, and its type.
 */
public class Authorization {

    private String type;
    private String token;

    public String getType() {
        return type;
    }

    public String getToken() {
        return token;
    }
}
