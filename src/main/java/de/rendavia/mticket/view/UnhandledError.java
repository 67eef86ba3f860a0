package de.rendavia.mticket.view;

import de.rendavia.mticket.model.price.ValidationError;

import java.util.List;

/** A server error that no field of the form could show; they are shown together in a dialog. */
public class UnhandledError {
    private final ValidationError mError;

    public UnhandledError(ValidationError error) {
        mError = error;
    }

    public String getMessage() {
        return mError.hasErrorMessage() ? mError.getErrorMessage() : mError.toString();
    }

    public static String formatMessages(List<UnhandledError> errors) {
        StringBuilder builder = new StringBuilder();
        for (UnhandledError error : errors) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(error.getMessage());
        }
        return builder.toString();
    }
}
