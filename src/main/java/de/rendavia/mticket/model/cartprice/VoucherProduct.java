package de.rendavia.mticket.model.cartprice;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * A product a voucher can be redeemed for.
 */
public class VoucherProduct {

    @SerializedName("product")
    private ProductIdentifier mProductIdentifier;

    public ProductIdentifier getProductIdentifier() {
        return mProductIdentifier;
    }
}
