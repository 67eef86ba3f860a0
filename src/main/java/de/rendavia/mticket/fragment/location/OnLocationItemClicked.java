package de.rendavia.mticket.fragment.location;

import de.rendavia.mticket.model.location.BaseLocation;

/** A tap on a row of the location list; viewId is the id of the tapped view. */
public interface OnLocationItemClicked {
    void onClick(BaseLocation location, int viewId);
}
