package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.view.viewtypes.ViewType;

/** Fails when the field is empty (for a checkbox: not checked). */
public class RequiredValidator extends Validator {
    public RequiredValidator(ViewType viewType, String errorText) {
        super(viewType, errorText);
    }

    @Override
    public boolean isValid() {
        return !mViewType.isEmpty(false);
    }
}
