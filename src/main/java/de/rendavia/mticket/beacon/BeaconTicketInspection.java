package de.rendavia.mticket.beacon;

import android.content.Context;

/**
 * Inert stand-in for the optional beacon scanning SDK (not available here): listeners are
 * registered, but no inspection beacon is ever reported.
 */
public final class BeaconTicketInspection {
    private static final BeaconTicketInspection INSTANCE = new BeaconTicketInspection();

    private BeaconTicketInspection() {
    }

    public static BeaconTicketInspection getInstance() {
        return INSTANCE;
    }

    public void addTicketInspectionListener(Context context, BeaconTicketInspectionListener listener) {
    }
}
