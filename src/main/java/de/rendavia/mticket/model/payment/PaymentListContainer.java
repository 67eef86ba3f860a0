package de.rendavia.mticket.model.payment;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import de.rendavia.mticket.model.JsonParcelable;

/**
 * A list of payment methods, as the backend answers a payment request; parcelable so it can travel
 * in a fragment result.
 */
public class PaymentListContainer extends JsonParcelable {

    public static final Creator<PaymentListContainer> CREATOR = creator(PaymentListContainer.class);

    @SerializedName("payment_methods")
    private List<Payment> mPaymentList;

    public PaymentListContainer() {
    }

    public PaymentListContainer(List<Payment> paymentList) {
        mPaymentList = paymentList;
    }

    public List<Payment> getPaymentList() {
        return mPaymentList;
    }
}
