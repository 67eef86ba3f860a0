/*
 * Fills an EosUiTicket view from a Trip and wires its click to tracking plus a callback.
 * updateViewHolder sets the state, texts and a progress percent based on the current server time.
 * The click listener it installs leads back to onTripRowClick, which records a list item event
 * under the view name and then passes the trip's database id to the callback.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.view.View;

import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.model.trip.Trip;
import de.rendavia.mticket.tracking.Tracking;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiTicket;

public class TripRowHelper {
    private static final long DAY_MS = 86400000;
    private static final long HOUR_MS = 3600000;
    private static final long MINUTE_MS = 60000;
    private static final String TAG = "TripRowHelper";

    private TripRowHelper() {
    }

    /**
     * Returns ACTIVE while the trip is valid and UPCOMING otherwise, including after validTo has
     * passed.
     */
    private static EosUiTicket.TicketState getTripState(Trip trip) {
        if (isValid(trip)) {
            return EosUiTicket.TicketState.ACTIVE;
        }
        return EosUiTicket.TicketState.UPCOMING;
    }

    private static void handleTripClick(TripViewHolderCallback callback, Trip trip, String viewName) {
        Tracking.getTracker().trackListItemEvent(viewName, null);
        callback.onTripClicked(trip.getDatabaseId());
    }

    /**
     * Both ends are inclusive: the trip counts as valid when validFrom ≤ server time ≤ validTo.
     */
    private static boolean isValid(Trip trip) {
        long serverTime = ServiceUtils.getRealTime();
        return trip.getValidFrom().getTime() <= serverTime && trip.getValidTo().getTime() >= serverTime;
    }

    public static void updateViewHolder(Context context, EosUiTicket ticket, Trip trip, String viewName, TripViewHolderCallback callback) {
        // Kind 0 makes TripClickListener route the click to onTripRowClick with this callback,
        // trip and view name.
        ticket.setOnClickListener(new TripClickListener(callback, trip, viewName, 0));

        EosUiTicket.TicketState ticketState = getTripState(trip);

        ticket.setTicketState(ticketState);
        ticket.setHasTicketStack(Boolean.TRUE);
        ticket.setHeadlineText(trip.getName());
        ticket.setSubtitleText(trip.getDescription());
        if (ticketState == EosUiTicket.TicketState.DOWNLOADING) {
            ticket.setProgressbarText(context.getString(R.string.eos_ms_tickeos_ticketstatus_loading));
        } else {
            ticket.setProgressbarText(trip.getValidityText());
        }

        long serverTime = ServiceUtils.getRealTime();
        // Progress is the elapsed share of the validity window. For example, validFrom 1000,
        // validTo 3000 and server time 2000 give (2000−1000)/2000×100 = 50. The result is not
        // clamped, so times outside the window give values below 0 or above 100. A zero or
        // negative window skips the division and leaves progress unchanged.
        if ((trip.getValidTo().getTime() - trip.getValidFrom().getTime()) > 0) {
            ticket.setProgress((int) (((double) serverTime - trip.getValidFrom().getTime()) / (trip.getValidTo().getTime() - trip.getValidFrom().getTime()) * 100));
        }
    }

    public static void onTripRowClick(TripViewHolderCallback callback, Trip trip, String viewName, View v) {
        handleTripClick(callback, trip, viewName);
    }
}
