/*
 * Collects everything a purchase sends to the backend, and moves between screens as its JSON tree
 * through JsonParcelable. fillWithCart sets the cart and stamps the start time, and
 * setTransactionKey and setTotalPrice add what the price answer gave. The lazy getters hand out
 * maps that the summary form fills in place. The read-side helpers derive the payment id, the
 * provider's done URI, the voucher codes and the recent locations from that same state, so they
 * reflect whatever was written last.
 */
package de.rendavia.mticket.model.buy;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.rendavia.mticket.model.JsonParcelable;
import de.rendavia.mticket.model.cartprice.Cart;
import de.rendavia.mticket.model.cartprice.CartPriceRequestBody;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.cartprice.Voucher;
import de.rendavia.mticket.model.location.BaseLocation;

/**
 * The body of a buy request. The summary's field values (blocks "customer", "payment_method",
 * "vouchers", "customer_consent") are read into it by Gson; the cart, the transaction key and the
 * total come from the last cart price answer.
 */
public class BuyRequestBody extends JsonParcelable {

    /**
     * A parcel is turned back into a BuyRequestBody by Gson from its JSON tree, so only state that
     * Gson serialises survives the trip between screens.
     */
    public static final Creator<BuyRequestBody> CREATOR = creator(BuyRequestBody.class);

    /**
     * Product fields whose values are locations (a location object or a place name); they are kept
     * as the user's recent locations.
     */
    private static final String[] LOCATION_FIELDS = {"location", "via", "destination"};

    /**
     * Starts as an empty cart, so getProducts and getBaseLocations work before fillWithCart.
     * fillWithCart then stores the caller's instance itself, not a copy.
     */
    @SerializedName("cart")
    private Cart mCart = new Cart();
    @SerializedName("transaction_key")
    private String mTransactionKey;
    @SerializedName("total_price")
    private BigDecimal mTotalPrice;
    @SerializedName("customer")
    private HashMap<String, Object> mCustomerFields;
    @SerializedName("payment_method")
    private JsonObject mPaymentMethod;
    @SerializedName("payment_fields")
    private HashMap<String, String> mPaymentFields;
    @SerializedName("vouchers")
    private JsonObject mVoucherFields;
    @SerializedName("customer_consent")
    private HashMap<String, Object> mCustomerConsent;
    /**
     * Wall-clock milliseconds, 0 until fillWithCart or setBuyRequestStarted runs.
     */
    @SerializedName("started")
    private long mBuyRequestStartedTime;

    public void fillWithCart(Cart cart) {
        mCart = cart;
        mBuyRequestStartedTime = System.currentTimeMillis();
    }

    public Cart getCart() {
        return mCart;
    }

    public List<CartProduct> getProducts() {
        return mCart.getProducts();
    }

    /**
     * Reuses CartPriceRequestBody's check by handing it a throwaway body that holds the same
     * products. It then keeps here only the products that survived there, so both paths drop the
     * same ones. The returned count is whatever that check reports.
     */
    public int checkAndRemoveForgottenProducts() {
        CartPriceRequestBody body = new CartPriceRequestBody();
        body.getCart().getProducts().addAll(mCart.getProducts());
        int removed = body.checkAndRemoveForgottenProducts();
        mCart.getProducts().retainAll(body.getCart().getProducts());
        return removed;
    }

    public void setTransactionKey(String transactionKey) {
        mTransactionKey = transactionKey;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        mTotalPrice = totalPrice;
    }

    /**
     * The map is created on first access and kept, so entries a caller puts into the returned map
     * become part of the request. While the field stays null, Gson's default settings leave the
     * block out.
     */
    public Map<String, Object> getCustomerFields() {
        if (mCustomerFields == null) {
            mCustomerFields = new HashMap<>();
        }
        return mCustomerFields;
    }

    public Map<String, Object> getCustomerConsent() {
        if (mCustomerConsent == null) {
            mCustomerConsent = new HashMap<>();
        }
        return mCustomerConsent;
    }

    /**
     * The id of the payment chosen in the summary ("payment_method" block), if any.
     */
    public String getPaymentId() {
        // The choice may arrive as a plain id or as an object carrying an id: {"payment_choice":
        // {"id": "7"}} and {"payment_choice": "7"} both give "7".
        if (mPaymentMethod == null || !mPaymentMethod.has("payment_choice")) {
            return null;
        }
        JsonElement choice = mPaymentMethod.get("payment_choice");
        return choice.isJsonObject() ? choice.getAsJsonObject().get("id").getAsString() : choice.getAsString();
    }

    public void setPaymentId(String paymentId) {
        // Replaces the whole payment_method block, so any other keys the summary had put into it
        // are dropped.
        mPaymentMethod = new JsonObject();
        mPaymentMethod.addProperty("payment_choice", paymentId);
    }

    public Map<String, String> getPaymentFields() {
        if (mPaymentFields == null) {
            mPaymentFields = new HashMap<>();
        }
        return mPaymentFields;
    }

    public void setPaymentFields(HashMap<String, String> paymentFields) {
        mPaymentFields = paymentFields;
    }

    /**
     * The URI the payment provider's page opens when the payment is done, if the payment has one.
     */
    public Uri getPaymentDoneUri() {
        // Goes through the lazy getter, so a body without payment fields gives null here.
        String doneUrl = getPaymentFields().get("done_url");
        return doneUrl != null ? Uri.parse(doneUrl) : null;
    }

    public boolean hasVouchers() {
        return !getVouchers().isEmpty();
    }

    /**
     * The voucher codes typed into the summary's voucher fields.
     */
    public List<Voucher> getVouchers() {
        List<Voucher> vouchers = new ArrayList<>();
        if (mVoucherFields != null) {
            for (Map.Entry<String, JsonElement> field : mVoucherFields.entrySet()) {
                // Only non-blank primitive values count, and they are trimmed. Each field yields
                // at most one voucher. The list is rebuilt on every call, so edits to it do not
                // reach the body.
                if (field.getValue().isJsonPrimitive() && !field.getValue().getAsString().trim().isEmpty()) {
                    vouchers.add(new Voucher(field.getValue().getAsString().trim()));
                }
            }
        }
        return vouchers;
    }

    public void setBuyRequestStarted() {
        mBuyRequestStartedTime = System.currentTimeMillis();
    }

    public long getBuyRequestStartedTime() {
        return mBuyRequestStartedTime;
    }

    /**
     * The locations chosen in the products' location fields, stamped with the given time.
     */
    public List<BaseLocation> getBaseLocations(long usedAt) {
        Gson gson = new Gson();
        List<BaseLocation> locations = new ArrayList<>();
        for (CartProduct product : mCart.getProducts()) {
            if (product.getFields() == null) {
                continue;
            }
            // Checks location, via and destination in that order for each product. One product can
            // therefore add up to three entries, and equal locations are not merged.
            for (String name : LOCATION_FIELDS) {
                JsonElement value = product.getFields().get(name);
                BaseLocation location = null;
                // An object is read as a full BaseLocation. A non-blank string becomes a
                // BaseLocation built from the trimmed text alone, with the other arguments null or
                // 0.
                if (value != null && value.isJsonObject()) {
                    location = gson.fromJson(value, BaseLocation.class);
                } else if (value != null && value.isJsonPrimitive() && !value.getAsString().trim().isEmpty()) {
                    location = new BaseLocation(null, value.getAsString().trim(), null, 0, 0);
                }
                if (location != null) {
                    location.setLastUsed(usedAt);
                    locations.add(location);
                }
            }
        }
        return locations;
    }
}
