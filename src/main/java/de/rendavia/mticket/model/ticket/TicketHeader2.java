package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * The second header form, laid out by TicketHeader2Factory: texts plus a line of details.
 */
public class TicketHeader2 extends BaseTicketHeader {
    @SerializedName("details")
    private String mDetails;

    public String getDetails() {
        return mDetails;
    }
}
