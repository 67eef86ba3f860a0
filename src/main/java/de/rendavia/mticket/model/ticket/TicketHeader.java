package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * The classic ticket header; a fixed one stays on top while the ticket pages scroll below it.
 */
public class TicketHeader extends BaseTicketHeader {
    @SerializedName("fixed")
    private boolean mFixed;

    public boolean isFixed() {
        return mFixed;
    }

    void setFixed(boolean fixed) {
        mFixed = fixed;
    }
}
