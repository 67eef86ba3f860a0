package de.rendavia.mticket.model.payment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import de.rendavia.mticket.model.BrowserData;
import de.rendavia.mticket.model.price.ValidationError;

/**
 * The answer to adding a payment method: the customer's payment methods, or the errors of the
 * given parameters, or a web step that finishes the adding.
 */
public class PaymentMethodAddResponse extends PaymentListContainer {

    @SerializedName("errors")
    private List<ValidationError> mErrors = new ArrayList<>();
    @SerializedName("browser")
    private BrowserData mBrowserData;

    public boolean hasErrors() {
        return mErrors != null && !mErrors.isEmpty();
    }

    public List<ValidationError> getErrors() {
        return mErrors;
    }

    public boolean hasBrowserData() {
        return mBrowserData != null;
    }

    public BrowserData getBrowserData() {
        return mBrowserData;
    }
}
