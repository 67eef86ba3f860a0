/*
 * An app call that adds Google Pay's start parameters, read from "init_parameters", to the id
 * every app call carries.
 */
package de.rendavia.mticket.model.payment.app;

import com.google.gson.annotations.SerializedName;

/**
 * The Google Pay app call.
 */
public class GooglePayApp extends App {

    @SerializedName("init_parameters")
    private InitParametersGooglePay mInitParametersGooglePay;

    public InitParametersGooglePay getInitParametersGooglePay() {
        return mInitParametersGooglePay;
    }
}
