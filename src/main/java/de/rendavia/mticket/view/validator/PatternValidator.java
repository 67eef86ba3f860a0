package de.rendavia.mticket.view.validator;

import de.rendavia.mticket.view.viewtypes.ViewType;

import java.util.regex.Pattern;

/** Fails when a filled-in value does not match the field's pattern as a whole. */
public class PatternValidator extends Validator {
    private final Pattern mPattern;

    public PatternValidator(ViewType viewType, String pattern, String errorText) {
        super(viewType, errorText);
        mPattern = Pattern.compile(pattern);
    }

    @Override
    public boolean isValid() {
        return mViewType.isEmpty(false) || mPattern.matcher(mViewType.getValueToValidate(false)).matches();
    }
}
