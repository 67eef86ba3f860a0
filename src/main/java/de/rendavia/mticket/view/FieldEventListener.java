/*
 * Receives each FieldEvent, which carries the LayoutFieldManager that reported it.
 */
package de.rendavia.mticket.view;

public interface FieldEventListener {
    void onFieldEvent(FieldEvent fieldEvent);
}
