package de.rendavia.mticket.model.customer;

import java.util.ArrayList;
import java.util.List;

/**
 * Values the backend proposes for a customer data field (e.g. a corrected address).
 */
public class Suggestion {

    private String block;
    private String field;
    private List<SuggestionOption> options;

    public String getBlock() {
        return block;
    }

    public String getField() {
        return field;
    }

    public List<SuggestionOption> getOptions() {
        return options != null ? options : new ArrayList<>();
    }
}
