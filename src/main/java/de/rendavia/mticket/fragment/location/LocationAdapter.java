/*
 * RecyclerView adapter for location rows. It observes the own-position Observable and redraws
 * every row when that changes, so distances follow the position. addAndSubmitList replaces all
 * items at once. The checked state is read from LocationSelectionConstraint at bind time, so a
 * redraw shows the current selection.
 */
package de.rendavia.mticket.fragment.location;

import android.location.Location;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.rendavia.mticket.model.location.BaseLocation;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * The candidate list of the location picker: one row per location with its region and, once the
 * own position is known, the distance to it. Picked locations show checked.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> implements Observer {
    private final LocationFragment.ObservableLocation myLocation;
    private final OnLocationLongClicked longClicked;
    private final OnLocationItemClicked itemClicked;
    private final LocationSelectionConstraint selection;
    private final List<BaseLocation> items = new ArrayList<>();

    public LocationAdapter(LocationFragment.ObservableLocation myLocation, OnLocationLongClicked longClicked,
                           OnLocationItemClicked itemClicked, LocationSelectionConstraint selection) {
        this.myLocation = myLocation;
        this.longClicked = longClicked;
        this.itemClicked = itemClicked;
        this.selection = selection;
        // Registers in the constructor, so each update of the own position calls update.
        myLocation.addObserver(this);
    }

    public void addAndSubmitList(List<BaseLocation> locations, String constraint) {
        // Copies the given elements into the adapter's own list, so later changes to the caller's
        // list do not show until the next submit.
        items.clear();
        items.addAll(locations);
        updateSelection(constraint);
    }

    public void updateSelection(String constraint) {
        // Redraws every row, so checked marks are read again from the selection; the constraint
        // text does not change the rows.
        notifyDataSetChanged();
    }

    @Override
    public void update(Observable observable, Object arg) {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EosUiListItem item = new EosUiListItem(parent.getContext(), null, R.attr.eosUiListItemLabelStyle);
        // The row is built in code rather than inflated, so it needs RecyclerView layout params to
        // fill the width.
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new LocationViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull LocationViewHolder holder, int position) {
        BaseLocation location = items.get(position);
        EosUiListItem item = holder.item;
        item.setHeadlineText(location.getName());
        String subtitle = location.getRegion();
        // Without a known own position the subtitle is just the region.
        Location own = myLocation.getLocation();
        if (own != null) {
            float[] distance = new float[1];
            // distanceBetween writes the distance in metres into distance[0].
            Location.distanceBetween(own.getLatitude(), own.getLongitude(), location.getLatitude(), location.getLongitude(), distance);
            // Metres divided by 1000 and shown with one decimal in the default locale, for example
            // 1234 m gives "1.2 km", or "1,2 km" in a German locale.
            String km = String.format(Locale.getDefault(), "%.1f km", distance[0] / 1000f);
            // A null or empty region leaves only the distance; otherwise the subtitle is, for
            // example, "Region · 1.2 km".
            subtitle = subtitle == null || subtitle.isEmpty() ? km : subtitle + " · " + km;
        }
        item.setSubtitleText(subtitle);
        // Membership uses BaseLocation equality, and the selection list is read live.
        item.setChecked(selection.getSelection().contains(location));
        // The listeners are set on every bind so a recycled row reports its current location.
        item.setOnClickListener(v -> itemClicked.onClick(location, v.getId()));
        item.setOnLongClickListener(v -> longClicked.onLongClick(location));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class LocationViewHolder extends RecyclerView.ViewHolder {
        final EosUiListItem item;

        LocationViewHolder(EosUiListItem item) {
            super(item);
            this.item = item;
        }
    }
}
