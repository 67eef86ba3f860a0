package de.rendavia.mticket.buyticket.payment;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import de.rendavia.mticket.model.JsonParcelable;
import de.rendavia.mticket.model.payment.Payment;

/**
 * A section of the payment list: the customer's stored payments (TYPE_STORED) or the payment
 * methods that can be added or chosen (TYPE_POSSIBLE).
 */
public class PaymentCategory extends JsonParcelable {

    public static final int TYPE_STORED = 0;
    public static final int TYPE_POSSIBLE = 1;

    public static final Creator<PaymentCategory> CREATOR = creator(PaymentCategory.class);

    @SerializedName("type")
    private final int mType;
    @SerializedName("payments")
    private final List<Payment> mPayments;

    public PaymentCategory(int type, List<Payment> payments) {
        mType = type;
        mPayments = payments;
    }

    public int getType() {
        return mType;
    }

    public List<Payment> getPayments() {
        return mPayments;
    }
}
