package de.rendavia.mticket.model.customer;

/**
 * One proposed value of a customer data field.
 */
public class SuggestionOption {

    private String value;
    private String description;

    public String getValue() {
        return value;
    }

    public CharSequence getDescription() {
        return description;
    }
}
