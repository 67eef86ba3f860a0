package de.rendavia.mticket.model.error;

import java.util.Map;

/**
 * One button of a server-defined error dialog: type "action" (content "identifier" names the
 * action) or "cancel".
 */
public class DialogActionInfo {

    private String type;
    private String label;
    private Map<String, Object> content;

    public String getType() {
        return type;
    }

    public CharSequence getLabel() {
        return label;
    }

    public Map<String, Object> getContent() {
        return content;
    }
}
