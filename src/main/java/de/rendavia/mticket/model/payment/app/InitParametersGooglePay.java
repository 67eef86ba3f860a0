/*
 * Holds the card networks Google Pay may accept, read from "supported_card_networks". The list
 * starts empty, so a missing key leaves no networks.
 */
package de.rendavia.mticket.model.payment.app;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * What Google Pay needs to start a payment.
 */
public class InitParametersGooglePay {

    @SerializedName("supported_card_networks")
    private List<String> mSupportedCardNetworks = new ArrayList<>();

    public List<String> getSupportedCardNetworks() {
        return mSupportedCardNetworks;
    }
}
