package de.rendavia.mticket.model.cartprice;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A voucher code in the cart. The backend answers with the products it can be redeemed for.
 */
public class Voucher {

    @SerializedName("code")
    private String mCode;
    @SerializedName("products")
    private List<VoucherProduct> mProducts;

    public Voucher() {
    }

    public Voucher(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }

    public List<VoucherProduct> getProducts() {
        return mProducts != null ? mProducts : new ArrayList<VoucherProduct>();
    }
}
