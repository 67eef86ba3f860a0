/*
 * Gson model of a trip from the ticket sync, with JSON keys set by SerializedName. The local
 * database id is transient, so Gson neither reads nor writes it; the caller sets it.
 */
package de.rendavia.mticket.model.trip;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.BaseModel;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A journey the ticket sync delivers: a validity window (epoch milliseconds) and the purchase ids
 * of its tickets. The database id is the local row id.
 */
public class Trip extends BaseModel {
    private transient long mDatabaseId;
    @SerializedName("name")
    private String mName;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("validity_text")
    private String mValidityText;
    @SerializedName("valid_from")
    private long mValidFrom;
    @SerializedName("valid_to")
    private long mValidTo;
    @SerializedName("tickets")
    private List<String> mTickets;

    public long getDatabaseId() {
        return mDatabaseId;
    }

    public void setDatabaseId(long databaseId) {
        mDatabaseId = databaseId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getValidityText() {
        return mValidityText;
    }

    /**
     * Builds a new Date from the epoch milliseconds on each call; an absent valid_from leaves 0,
     * the epoch start.
     */
    public Date getValidFrom() {
        return new Date(mValidFrom);
    }

    public Date getValidTo() {
        return new Date(mValidTo);
    }

    public List<String> getTickets() {
        // An absent "tickets" key yields an empty immutable list instead of null.
        return mTickets != null ? mTickets : Collections.emptyList();
    }
}
