package de.rendavia.mticket.model.product;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.cartprice.CartProduct;

/** A product the customer buys often, with the cart product to prefill it, ranked by the backend. */
public class BasePersonalTopSeller {
    private transient long mId;
    @SerializedName("count")
    private int mCount;
    @SerializedName("cart_product")
    private CartProduct mCartProduct;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public int getCount() {
        return mCount;
    }

    public CartProduct getCartProduct() {
        return mCartProduct;
    }

    public ProductIdentifier getProductIdentifier() {
        return mCartProduct != null ? mCartProduct.getProductIdentifier() : null;
    }
}
