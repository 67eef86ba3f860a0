package de.rendavia.mticket.model;

import com.google.gson.annotations.SerializedName;

/**
 * A web step the backend asks for before a purchase or payment can go on: the page to open and
 * the URLs that end it.
 */
public class BrowserData {

    @SerializedName("type")
    private String mType;
    @SerializedName("redirect_url")
    private String mRedirectUrl;
    @SerializedName("done_url")
    private String mDoneUrl;
    @SerializedName("cancel_url")
    private String mCancelUrl;
    @SerializedName("paypal_token")
    private String mPaypalToken;

    public String getType() {
        return mType;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    public String getDoneUrl() {
        return mDoneUrl;
    }

    public String getCancelUrl() {
        return mCancelUrl;
    }

    public String getPaypalToken() {
        return mPaypalToken;
    }
}
