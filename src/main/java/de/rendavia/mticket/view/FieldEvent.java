package de.rendavia.mticket.view;

/** Something a field reports to whoever listens on its field handler. */
public class FieldEvent {
    private final LayoutFieldManager mField;

    public FieldEvent(LayoutFieldManager field) {
        mField = field;
    }

    public LayoutFieldManager getField() {
        return mField;
    }
}
