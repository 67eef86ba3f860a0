/*
 * Gson reads this answer; getReceipts is null when the JSON has no "receipts".
 */
package de.rendavia.mticket.model.receipt;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReceiptResponseBody {
    @SerializedName("receipts")
    private List<Receipt> mReceipts;

    public List<Receipt> getReceipts() {
        return mReceipts;
    }
}
