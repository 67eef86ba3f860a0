package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * What both header forms of a ticket template share: the texts and the warn time, the seconds
 * before the validity end from which the ticket counts as expiring.
 */
public abstract class BaseTicketHeader {
    @SerializedName("title")
    private String mTitle;
    @SerializedName("subtitle")
    private String mSubtitle;
    @SerializedName("warn_time")
    private long mWarnTime;

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public long getWarnTime() {
        return mWarnTime;
    }
}
