package de.rendavia.mticket.model.resource;

import com.google.gson.annotations.SerializedName;

/**
 * A file the backend offers for download (e.g. a payment or login server logo), named by its
 * identifier.
 */
public class Resource {

    @SerializedName("identifier")
    private String mIdentifier;
    @SerializedName("url")
    private String mUrl;

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getUrl() {
        return mUrl;
    }
}
