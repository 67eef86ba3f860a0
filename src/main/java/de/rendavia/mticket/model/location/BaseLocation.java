package de.rendavia.mticket.model.location;

import com.google.gson.annotations.SerializedName;

/**
 * A station or place chosen in a location field.
 */
public class BaseLocation {

    @SerializedName("id")
    private String mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("last_used")
    private long mLastUsed;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public long getLastUsed() {
        return mLastUsed;
    }

    public void setLastUsed(long lastUsed) {
        mLastUsed = lastUsed;
    }
}
