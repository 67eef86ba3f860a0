package de.rendavia.mticket.model.password;

import android.text.TextUtils;

import de.rendavia.mticket.model.price.ValidationError;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the login data save: field errors, or the saved user name, a message and what the app
 * must do next (e.g. LOGOUT after a new password).
 */
public class CustomerLoginCredentialsSaveResponse {

    public static class NextAction {
        private String action;

        public String getAction() {
            return action;
        }
    }

    private List<ValidationError> errors;
    private String message;
    private String username;
    private NextAction nextAction;

    public boolean hasErrors() {
        return errors != null && !errors.isEmpty();
    }

    public List<ValidationError> getErrors() {
        return errors != null ? errors : new ArrayList<>();
    }

    public boolean hasMessage() {
        return !TextUtils.isEmpty(message);
    }

    public String getMessage() {
        return message;
    }

    public boolean hasUsername() {
        return !TextUtils.isEmpty(username);
    }

    public String getUsername() {
        return username;
    }

    public NextAction getNextAction() {
        return nextAction;
    }
}
