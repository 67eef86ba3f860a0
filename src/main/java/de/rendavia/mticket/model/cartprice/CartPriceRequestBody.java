package de.rendavia.mticket.model.cartprice;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.model.JsonParcelable;

/**
 * The body of a cart price request: the cart and the transaction key of the previous answer.
 */
public class CartPriceRequestBody extends JsonParcelable {

    public static final Creator<CartPriceRequestBody> CREATOR = creator(CartPriceRequestBody.class);

    @SerializedName("cart")
    private Cart mCart = new Cart();
    @SerializedName("transaction_key")
    private String mTransactionKey;

    public Cart getCart() {
        return mCart;
    }

    public String getTransactionKey() {
        return mTransactionKey;
    }

    public void setTransactionKey(String transactionKey) {
        mTransactionKey = transactionKey;
    }

    public int checkAndRemoveForgottenProducts() {
        return removeForgottenProducts(mCart.getProducts());
    }

    /**
     * Removes the products that stayed in the cart longer than the backend's cart product life
     * time (a product without a time stays).
     *
     * @return how many were removed
     */
    static int removeForgottenProducts(List<CartProduct> products) {
        long deadline = System.currentTimeMillis()
                - BackendManager.getActiveBackend().getCartProductDeleteOffset();
        int removed = 0;
        for (Iterator<CartProduct> it = products.iterator(); it.hasNext(); ) {
            long lastUpdated = it.next().getLastUpdatedInCart();
            if (lastUpdated != 0 && lastUpdated < deadline) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }
}
