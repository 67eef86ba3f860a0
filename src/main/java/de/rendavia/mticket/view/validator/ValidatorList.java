package de.rendavia.mticket.view.validator;

import java.util.ArrayList;

/** The validators of one field, checked in order. */
public class ValidatorList extends ArrayList<Validator> {
    public int getValidatorIndexByClass(Class<? extends Validator> clazz) {
        for (int i = 0; i < size(); i++) {
            if (clazz.isInstance(get(i))) {
                return i;
            }
        }
        return -1;
    }
}
