package de.rendavia.mticket.view.viewtypes;

import android.location.Criteria;

/**
 * The location field of a product form. Here only what the location picker uses: how it asks for
 * the own position.
 */
public class ViewTypeLocation {

    /** A station-level position is enough: coarse accuracy at low power. */
    public static Criteria createLocationCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }
}
