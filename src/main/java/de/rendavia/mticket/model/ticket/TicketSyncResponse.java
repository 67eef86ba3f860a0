package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.credit.CreditInfo;
import de.rendavia.mticket.model.trip.Trip;

import java.util.Collections;
import java.util.List;

/**
 * The ticket sync's answer: the customer's ticket metas, trips and credits, and the weekly ticket
 * colour file (base64 of the encrypted, gzipped file).
 */
public class TicketSyncResponse {
    @SerializedName("tickets")
    private List<BaseTicketMeta> mTickets;
    @SerializedName("trips")
    private List<Trip> mTrips;
    @SerializedName("credits")
    private List<CreditInfo> mCredits;
    @SerializedName("color_file")
    private String mColorFile;

    public List<BaseTicketMeta> getTickets() {
        return mTickets != null ? mTickets : Collections.emptyList();
    }

    public List<Trip> getTrips() {
        return mTrips != null ? mTrips : Collections.emptyList();
    }

    public List<CreditInfo> getCredits() {
        return mCredits != null ? mCredits : Collections.emptyList();
    }

    public String getColorFile() {
        return mColorFile;
    }
}
