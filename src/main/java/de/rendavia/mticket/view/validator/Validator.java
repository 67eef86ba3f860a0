package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.view.viewtypes.ViewType;

/** A local check of a field's value with the text shown at the field when it fails. */
public abstract class Validator {
    protected final ViewType mViewType;
    private final String mErrorText;

    protected Validator(ViewType viewType, String errorText) {
        mViewType = viewType;
        mErrorText = errorText;
    }

    public abstract boolean isValid();

    public String getErrorText() {
        return mErrorText;
    }
}
