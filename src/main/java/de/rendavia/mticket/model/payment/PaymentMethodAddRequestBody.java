package de.rendavia.mticket.model.payment;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * The body of a request that stores a payment method with its parameters for the customer.
 */
public class PaymentMethodAddRequestBody {

    @SerializedName("payment_id")
    private final String mPaymentId;
    @SerializedName("fields")
    private final HashMap<String, String> mFields;

    public PaymentMethodAddRequestBody(String paymentId, HashMap<String, String> fields) {
        mPaymentId = paymentId;
        mFields = fields;
    }

    public String getPaymentId() {
        return mPaymentId;
    }

    public HashMap<String, String> getFields() {
        return mFields;
    }
}
