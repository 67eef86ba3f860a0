/*
 * One Cart object carries both directions of the price exchange. The app fills the products,
 * vouchers and anonymous flag, and Gson fills the total, currency, summary and errors from the
 * answer. Vouchers stay unique by code only when added through addVoucher or addVouchers.
 * setVouchers copies the given list, while getProducts and getVouchers hand out the live lists, so
 * callers that edit them change the cart.
 */
package de.rendavia.mticket.model.cartprice;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import de.rendavia.mticket.model.price.ValidationError;

/**
 * The cart: sent with products and voucher codes, answered by the backend with prices, the
 * vouchers' products, the total and the summary layout.
 */
public class Cart {

    @SerializedName("products")
    private List<CartProduct> mProducts = new ArrayList<>();
    @SerializedName("vouchers")
    private List<Voucher> mVouchers = new ArrayList<>();
    @SerializedName("anonymous_confirmed")
    private boolean mAnonymousConfirmed;
    @SerializedName("total_price")
    private BigDecimal mTotalPrice;
    @SerializedName("currency")
    private String mCurrency;
    @SerializedName("summary")
    private CartSummary mSummary;
    @SerializedName("errors")
    private List<ValidationError> mErrors = new ArrayList<>();

    public List<CartProduct> getProducts() {
        return mProducts;
    }

    public boolean hasProducts() {
        return mProducts != null && !mProducts.isEmpty();
    }

    /**
     * Linear search: a null guid never matches, and with duplicate guids the first one wins.
     */
    public CartProduct getProduct(String guid) {
        for (CartProduct product : mProducts) {
            if (guid != null && guid.equals(product.getGuid())) {
                return product;
            }
        }
        return null;
    }

    public void clearProducts() {
        mProducts.clear();
    }

    public List<Voucher> getVouchers() {
        return mVouchers;
    }

    public boolean hasVoucher() {
        return mVouchers != null && !mVouchers.isEmpty();
    }

    /**
     * A code already in the cart is not added twice.
     */
    public void addVoucher(Voucher voucher) {
        for (Voucher v : mVouchers) {
            // An existing voucher with a null code matches nothing, so new vouchers whose code is
            // null are each added again.
            if (v.getCode() != null && v.getCode().equals(voucher.getCode())) {
                return;
            }
        }
        mVouchers.add(voucher);
    }

    public void addVouchers(List<Voucher> vouchers) {
        for (Voucher voucher : vouchers) {
            addVoucher(voucher);
        }
    }

    public void setVouchers(List<Voucher> vouchers) {
        // Null becomes an empty list, so the add, clear and search methods can rely on a non-null
        // list.
        mVouchers = vouchers != null ? new ArrayList<>(vouchers) : new ArrayList<Voucher>();
    }

    public void removeAllVouchers() {
        mVouchers.clear();
    }

    /**
     * True when every product of the cart may be bought without an account.
     */
    public boolean isAnonPurchaseable() {
        // An empty cart has no product to fail the check, so it counts as purchasable without an
        // account.
        for (CartProduct product : mProducts) {
            if (!product.isPurchaseableAnonymous()) {
                return false;
            }
        }
        return true;
    }

    public void setAnonymousConfirmed(boolean anonymousConfirmed) {
        mAnonymousConfirmed = anonymousConfirmed;
    }

    public BigDecimal getTotalPrice() {
        return mTotalPrice;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public CartSummary getSummary() {
        return mSummary;
    }

    public List<ValidationError> getErrors() {
        return mErrors;
    }

    public boolean hasErrors() {
        return mErrors != null && !mErrors.isEmpty();
    }
}
