package de.rendavia.mticket.model.cartprice;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import de.rendavia.mticket.model.JsonParcelable;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.price.ValidationError;

/**
 * The backend's answer to a cart price request: the priced cart, the payment methods open to this
 * cart and the transaction key the buy request must carry.
 */
public class CartPriceResponse extends JsonParcelable {

    public static final Creator<CartPriceResponse> CREATOR = creator(CartPriceResponse.class);

    @SerializedName("cart")
    private Cart mCart;
    @SerializedName("payment_methods")
    private List<Payment> mPaymentMethods = new ArrayList<>();
    @SerializedName("transaction_key")
    private String mTransactionKey;
    @SerializedName("errors")
    private List<ValidationError> mErrors = new ArrayList<>();

    public Cart getCart() {
        return mCart;
    }

    public List<Payment> getPaymentMethods() {
        return mPaymentMethods;
    }

    public void setPaymentMethods(List<Payment> paymentMethods) {
        mPaymentMethods = paymentMethods;
    }

    public String getTransactionKey() {
        return mTransactionKey;
    }

    public void setTransactionKey(String transactionKey) {
        mTransactionKey = transactionKey;
    }

    public boolean hasErrors() {
        return mErrors != null && !mErrors.isEmpty();
    }
}
