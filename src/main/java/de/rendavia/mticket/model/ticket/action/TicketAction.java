package de.rendavia.mticket.model.ticket.action;

import com.google.gson.annotations.SerializedName;

/**
 * An action the backend offers for a ticket: "claim" (take over a ticket through its endpoint) or
 * "rebuy" (buy the product again).
 */
public class TicketAction {
    public static final String TYPE_CLAIM = "claim";
    public static final String TYPE_REBUY = "rebuy";

    @SerializedName("type")
    private String mType;
    @SerializedName("label")
    private String mLabel;
    @SerializedName("api_endpoint")
    private String mApiEndpoint;
    @SerializedName("product_id")
    private String mProductId;

    public String getType() {
        return mType;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getApiEndpoint() {
        return mApiEndpoint;
    }

    public String getProductId() {
        return mProductId;
    }
}
