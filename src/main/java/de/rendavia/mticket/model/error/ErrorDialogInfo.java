package de.rendavia.mticket.model.error;

import java.util.List;

/**
 * A dialog the server asks for with an error response: its message and up to three actions.
 */
public class ErrorDialogInfo {

    private String message;
    private List<DialogActionInfo> actions;

    public CharSequence getMessage() {
        return message;
    }

    public List<DialogActionInfo> getActions() {
        return actions;
    }
}
