/*
 * Login answer listing the granted authorizations.
 */
package de.rendavia.mticket.model.login;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the login request.
 */
public class LoginResponse {

    private List<Authorization> authorizations;

    public List<Authorization> getAuthorizations() {
        // Never null: a missing list yields a new empty list, so changes to it are not kept.
        return authorizations != null ? authorizations : new ArrayList<>();
    }

    @Override
    public String toString() {
        // Prints only the count.
        return "LoginResponse{authorizations=" + getAuthorizations().size() + '}';
    }
}
