package de.rendavia.mticket.model.payment;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * The fee a payment method adds to the cart, with the total it comes to.
 */
public class PaymentFee {

    @SerializedName("hint_text")
    private String mHintText;
    @SerializedName("total_price")
    private BigDecimal mTotalPrice;

    public String getHintText() {
        return mHintText;
    }

    public boolean hasTotalPrice() {
        return mTotalPrice != null;
    }

    public BigDecimal getTotalPrice() {
        return mTotalPrice;
    }
}
