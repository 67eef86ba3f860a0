/*
 * A click listener whose three Object fields are read according to kind. Kind 0 treats them as a
 * trip row callback, a Trip and a tracking view name, and hands them to
 * TripRowHelper.onTripRowClick. Other kinds treat them as an option item, its fragment and the
 * list item whose checkbox is refreshed.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.view.View;

import de.rendavia.mticket.model.trip.Trip;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.options.items.BaseOptionItem;

import eos.uptrade.ui_components.EosUiListItem;

public final class TripClickListener implements View.OnClickListener {

    public final int kind;
    public final Object callback;
    public final Object trip;
    public final Object tag;

    public TripClickListener(Object callback, Object trip, Object tag, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.trip = trip;
        this.tag = tag;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                TripRowHelper.onTripRowClick((TripViewHolderCallback) this.callback, (Trip) this.trip, (String) this.tag, view);
                return;
            // The action runs before setChecked, so the checkbox shows the item's state as it is
            // after the action.
            default:
                ((BaseOptionItem) this.callback).onAction((BaseOptionFragment) this.trip);
                ((EosUiListItem) this.tag).setChecked(((BaseOptionItem) this.callback).getCheckboxState());
                return;
        }
    }
}
