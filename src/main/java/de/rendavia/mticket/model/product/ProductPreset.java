package de.rendavia.mticket.model.product;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.cartprice.CartProduct;

/** A product with prefilled fields that a host app can offer by its id. */
public class ProductPreset {
    @SerializedName("id")
    private String mId;
    @SerializedName("cart_product")
    private CartProduct mCartProduct;

    public String getId() {
        return mId;
    }

    public CartProduct getCartProduct() {
        return mCartProduct;
    }
}
