package de.rendavia.mticket.model.receipt;

import com.google.gson.annotations.SerializedName;

/**
 * A receipt answer: the message to show, and the PDF's URL when one was asked for.
 */
public class Receipt {
    @SerializedName("message")
    private String mMessage;
    @SerializedName("url")
    private String mUrl;

    public String getMessage() {
        return mMessage;
    }

    public String getUrl() {
        return mUrl;
    }
}
