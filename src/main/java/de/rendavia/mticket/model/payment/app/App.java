package de.rendavia.mticket.model.payment.app;

import com.google.gson.annotations.SerializedName;

/**
 * A payment app the backend asks to call before the purchase can go on ("mobile_pay",
 * "google_pay").
 */
public class App {

    @SerializedName("id")
    private String mId;

    public String getId() {
        return mId;
    }
}
