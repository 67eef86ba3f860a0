package de.rendavia.mticket.view.fieldtype;

/** The field type of a plain form field (one that a personalization switch shows and hides). */
public final class FieldTypeDefault {
    public static final FieldTypeDefault INSTANCE = new FieldTypeDefault();

    private FieldTypeDefault() {
    }
}
