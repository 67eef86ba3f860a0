package de.rendavia.mticket.model.product;

import com.google.gson.annotations.SerializedName;

/**
 * One field of a layout block, as the backend describes it.
 */
public class BaseLayoutField {

    @SerializedName("name")
    private String mName;
    @SerializedName("type")
    private String mType;

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }
}
