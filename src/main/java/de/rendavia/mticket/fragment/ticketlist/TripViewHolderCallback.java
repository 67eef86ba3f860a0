/*
 * Given to TripRowHelper for trip rows; receives a trip's database id.
 */
package de.rendavia.mticket.fragment.ticketlist;

public interface TripViewHolderCallback {
    void onTripClicked(long tripDatabaseId);
}
