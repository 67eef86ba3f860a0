package de.rendavia.mticket.fragment.location;

import androidx.annotation.NonNull;

import de.rendavia.mticket.model.location.BaseLocation;

/** A long press on a row of the location list. */
public interface OnLocationLongClicked {
    boolean onLongClick(@NonNull BaseLocation location);
}
