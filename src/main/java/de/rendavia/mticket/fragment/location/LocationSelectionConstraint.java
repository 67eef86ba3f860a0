/*
 * Holds the picked locations with a lower and an upper bound. add neither enforces max nor rejects
 * duplicates, so a caller that needs the bound checks hasSpace first, and min is only stored.
 * getSelection returns the live list, which LocationAdapter reads when drawing checked rows.
 */
package de.rendavia.mticket.fragment.location;

import de.rendavia.mticket.model.location.BaseLocation;

import java.util.ArrayList;

/**
 * The locations picked so far, with the least and the most that may be picked (one each unless
 * the caller sets otherwise).
 */
public class LocationSelectionConstraint {
    private final ArrayList<BaseLocation> selection = new ArrayList<>();
    private int min = 1;
    private int max = 1;

    public void add(BaseLocation location) {
        selection.add(location);
    }

    public void addAll(ArrayList<BaseLocation> locations) {
        if (locations != null) selection.addAll(locations);
    }

    public void remove(BaseLocation location) {
        // Removes only the first equal entry, so a location added twice is still picked once.
        selection.remove(location);
    }

    public void clear() {
        selection.clear();
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int selectedSize() {
        return selection.size();
    }

    public boolean hasSpace() {
        // With max 1, an empty selection has space and one picked location has none.
        return selection.size() < max;
    }

    public ArrayList<BaseLocation> getSelection() {
        return selection;
    }
}
