/*
 * The purchase id and customer code of one purchase, serialized into the tickets array of a
 * receipt request.
 */
package de.rendavia.mticket.model.receipt;

import com.google.gson.annotations.SerializedName;

/**
 * A purchase a receipt is requested for.
 */
public class Ticket {
    @SerializedName("purchase_id")
    private final String mPurchaseId;
    @SerializedName("customer_code")
    private final String mCustomerCode;

    public Ticket(String purchaseId, String customerCode) {
        mPurchaseId = purchaseId;
        mCustomerCode = customerCode;
    }
}
