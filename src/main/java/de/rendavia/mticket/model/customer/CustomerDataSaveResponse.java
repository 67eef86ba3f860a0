package de.rendavia.mticket.model.customer;

import de.rendavia.mticket.model.price.ValidationError;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of a registration or personal data save: field errors, suggested values to pick from,
 * or the saved customer's user name and a message.
 */
public class CustomerDataSaveResponse {

    private List<ValidationError> errors;
    private List<Suggestion> suggestions;
    private String username;
    private String message;

    public List<ValidationError> getErrors() {
        return errors != null ? errors : new ArrayList<>();
    }

    public List<Suggestion> getSuggestions() {
        return suggestions != null ? suggestions : new ArrayList<>();
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }
}
