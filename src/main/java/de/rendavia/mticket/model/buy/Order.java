/*
 * Holds what a successful purchase returns: its id and its tickets as raw JSON objects, left for
 * the caller to parse.
 */
package de.rendavia.mticket.model.buy;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchase a successful buy request created, with its tickets.
 */
public class Order {

    @SerializedName("purchase_id")
    private String mPurchaseId;
    @SerializedName("tickets")
    private List<JsonObject> mTickets = new ArrayList<>();

    public String getPurchaseId() {
        return mPurchaseId;
    }

    public boolean hasTickets() {
        return mTickets != null && !mTickets.isEmpty();
    }

    /**
     * Returns the first ticket, or null when the list is empty or was sent as null.
     */
    public JsonObject getAnyTicket() {
        return hasTickets() ? mTickets.get(0) : null;
    }
}
