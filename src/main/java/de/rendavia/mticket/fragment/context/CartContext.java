/*
 * Holds one cart's state between screens: the price request being built, the latest priced answer,
 * the auth type, the login flag and the payment choice. Gson turns it into JSON under the
 * @SerializedName keys, which is how the storage and parcel code persist or pass it.
 * setCartPriceResponse and setPaymentMethods match the chosen payment by id against the methods on
 * offer, so after either call the choice is an object from the current list or null.
 */
package de.rendavia.mticket.fragment.context;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import de.rendavia.mticket.buyticket.payment.PaymentStoringManager;
import de.rendavia.mticket.buyticket.payment.QuickCheckoutPaymentRepository;
import de.rendavia.mticket.model.cartprice.CartPriceRequestBody;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.session.MobileShopAuthType;

/**
 * A cart in the making: the cart price request body, the last priced answer with the auth type it
 * was priced for, and the chosen payment.
 */
public class CartContext {

    /**
     * Stored and parcelled carts are read back by these keys; renaming one leaves that field
     * unread in data saved earlier.
     */
    @SerializedName("request")
    private CartPriceRequestBody mCartPriceRequestBody = new CartPriceRequestBody();
    @SerializedName("response")
    private CartPriceResponse mCartPriceResponse;
    @SerializedName("auth_type")
    private MobileShopAuthType mAuthType;
    @SerializedName("payment")
    private Payment mPayment;
    @SerializedName("login_accepted")
    private boolean mLoginAccepted;

    public CartPriceRequestBody getCartPriceRequestBody() {
        return mCartPriceRequestBody;
    }

    public void setCartPriceRequestBody(CartPriceRequestBody cartPriceRequestBody) {
        mCartPriceRequestBody = cartPriceRequestBody;
    }

    public CartPriceResponse getCartPriceResponse() {
        return mCartPriceResponse;
    }

    /**
     * Keeps the chosen payment only while the new answer still offers it (as the answer describes
     * it now); without a choice, the customer's default payment, else the one last used on this
     * device, is chosen.
     */
    public void setCartPriceResponse(CartPriceResponse cartPriceResponse, Context context) {
        mCartPriceResponse = cartPriceResponse;
        // A null answer replaces the priced data but leaves the current payment untouched.
        if (cartPriceResponse == null) {
            return;
        }
        List<Payment> offered = cartPriceResponse.getPaymentMethods();
        // With no offered list no choice can be valid, so the payment is dropped.
        if (offered == null) {
            mPayment = null;
            return;
        }
        // Looked up by id rather than kept as is, so the choice becomes the answer's own object
        // with its current details; an id no longer offered yields null.
        Payment chosen = mPayment != null ? findById(offered, mPayment.getId()) : null;
        if (chosen == null) {
            // There is no break: with several customer defaults the last in the list wins, e.g.
            // defaults at positions 1 and 3 give the one at position 3.
            for (Payment payment : offered) {
                if (payment.isCustomerDefault()) {
                    chosen = payment;
                }
            }
        }
        // The last-used id is read from local storage only when nothing else matched and a context
        // is given; an id not in the list simply finds nothing.
        if (chosen == null && context != null) {
            chosen = findById(offered, new PaymentStoringManager(
                    new QuickCheckoutPaymentRepository(context)).loadLastUsedPaymentIdLocal());
        }
        mPayment = chosen;
    }

    private static Payment findById(List<Payment> payments, String id) {
        for (Payment payment : payments) {
            // Payments without an id never match, and a null id matches nothing.
            if (payment.getId() != null && payment.getId().equals(id)) {
                return payment;
            }
        }
        return null;
    }

    public MobileShopAuthType getAuthType() {
        return mAuthType;
    }

    public void setAuthType(MobileShopAuthType authType) {
        mAuthType = authType;
    }

    public Payment getPayment() {
        return mPayment;
    }

    public void setPayment(Payment payment) {
        mPayment = payment;
    }

    public boolean isLoginAccepted() {
        return mLoginAccepted;
    }

    public void setLoginAccepted(boolean loginAccepted) {
        mLoginAccepted = loginAccepted;
    }

    public boolean hasPaymentMethods() {
        return mCartPriceResponse != null && mCartPriceResponse.getPaymentMethods() != null;
    }

    public void setPaymentMethods(List<Payment> paymentMethods) {
        // Requires a priced answer to exist; the current payment is looked up again in the new
        // list and becomes null if its id is gone, so the list must not be null while a payment is
        // set.
        mCartPriceResponse.setPaymentMethods(paymentMethods);
        if (mPayment != null) {
            mPayment = findById(paymentMethods, mPayment.getId());
        }
    }

    /**
     * True when the priced cart holds products and each of them is paid with the customer's
     * credit.
     */
    public boolean hasOnlyCredits() {
        // A missing or empty cart gives false, so an empty cart never counts as paid only by
        // credit.
        if (mCartPriceResponse == null || mCartPriceResponse.getCart() == null
                || !mCartPriceResponse.getCart().hasProducts()) {
            return false;
        }
        for (CartProduct product : mCartPriceResponse.getCart().getProducts()) {
            if (!product.isPaidByCredit()) {
                return false;
            }
        }
        return true;
    }
}
