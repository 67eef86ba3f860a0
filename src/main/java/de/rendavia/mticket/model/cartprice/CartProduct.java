/*
 * Holds one cart entry for Gson and, through JsonParcelable, for parcels. The product identifier
 * and the form field values go to the backend for pricing, while price, currency and the credit
 * flag come back filled by it. setFields stamps the time of the change, and
 * CartPriceRequestBody.removeForgottenProducts compares that stamp against the backend's delete
 * offset; a stamp of 0 means never set, and such a product is never removed. setNameAndCategory
 * reads the category tree cached in shared preferences, so it finds a category only once that tree
 * has been stored.
 */
package de.rendavia.mticket.model.cartprice;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

import de.rendavia.mticket.model.JsonParcelable;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.category_tree.CategoryTreeHelper;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;
import de.rendavia.mticket.request.product.ProductEndpointResponse;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

/**
 * One configured product in the cart: the product, the values of its form fields (by field name,
 * "quantity" among them) and, once priced by the backend, its price.
 */
public class CartProduct extends JsonParcelable {

    /**
     * Parcelable creator built by JsonParcelable.creator for this class; Android needs it to
     * rebuild the object from a parcel.
     */
    public static final Creator<CartProduct> CREATOR = creator(CartProduct.class);

    @SerializedName("guid")
    private String mGuid;
    @SerializedName("product")
    private ProductIdentifier mProductIdentifier;
    @SerializedName("name")
    private String mName;
    @SerializedName("category")
    private String mCategory;
    /**
     * Field values keyed by field name. Changing the object returned by getFields does not move
     * mLastUpdatedInCart; only setFields does.
     */
    @SerializedName("fields")
    private JsonObject mFields;
    @SerializedName("subproducts")
    private JsonObject mSubProducts;
    @SerializedName("origin")
    private String mOrigin;
    @SerializedName("anonymous")
    private boolean mPurchaseableAnonymous;
    @SerializedName("price")
    private BigDecimal mPrice;
    @SerializedName("currency")
    private String mCurrency;
    @SerializedName("credit")
    private boolean mPaidByCredit;
    /**
     * Epoch milliseconds of the last setFields call, or the value read from JSON. It stays 0 until
     * then, and 0 exempts the product from removal.
     */
    @SerializedName("last_updated")
    private long mLastUpdatedInCart;

    public CartProduct() {
    }

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    public ProductIdentifier getProductIdentifier() {
        return mProductIdentifier;
    }

    public void setProductIdentifier(ProductIdentifier productIdentifier) {
        mProductIdentifier = productIdentifier;
    }

    public String getName() {
        return mName;
    }

    public String getCategory() {
        return mCategory;
    }

    /** Names the product as the catalogue does, with the category the catalogue lists it in. */
    public void setNameAndCategory(Context context, BaseProduct product) {
        mName = product.getTicketName();
        // With no tree stored, readString returns the null default and Gson's fromJson of a null
        // string yields null, so the category ends up null.
        ProductEndpointResponse catalogue = GsonUtils.getGson().fromJson(
                SharedPrefs.readString(context, MobileShopPrefKey.CATEGORIES_TREE, null), ProductEndpointResponse.class);
        Category category = catalogue != null
                ? CategoryTreeHelper.getCategoryOfProduct(catalogue.getCategoryTree(), product.getProductIdentifier()) : null;
        // A product missing from the tree sets mCategory to null and overwrites any earlier
        // category.
        mCategory = category != null ? category.getName() : null;
    }

    public JsonObject getFields() {
        return mFields;
    }

    public void setFields(JsonObject fields) {
        mFields = fields;
        // Example: fields set at 1,000,000 ms with a delete offset of 3,600,000 ms are removable
        // once the current time passes 4,600,000 ms, because the deadline is now minus the offset.
        mLastUpdatedInCart = System.currentTimeMillis();
    }

    public JsonObject getSubProducts() {
        return mSubProducts;
    }

    public String getOrigin() {
        return mOrigin;
    }

    public void setOrigin(String origin) {
        mOrigin = origin;
    }

    public boolean isPurchaseableAnonymous() {
        return mPurchaseableAnonymous;
    }

    public void setPurchaseableAnonymous(boolean purchaseableAnonymous) {
        mPurchaseableAnonymous = purchaseableAnonymous;
    }

    public BigDecimal getPrice() {
        return mPrice;
    }

    public void setPrice(BigDecimal price) {
        mPrice = price;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public boolean isPaidByCredit() {
        return mPaidByCredit;
    }

    public long getLastUpdatedInCart() {
        return mLastUpdatedInCart;
    }
}
