/*
 * Holds one saved favorite and carries it between Android components as a Parcel, field by field.
 * The JSON in mFavoriteJsonFields is decoded on demand into a CartProduct or a
 * TicketActionExternal, using the shared Gson from GsonUtils. Nothing is cached, so each call
 * parses again and returns a new object. The summary JSON is only stored and handed back.
 */
package de.rendavia.mticket.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.ticket.action.TicketActionExternal;

import java.util.Objects;

/**
 * A product saved under a name of the customer's choice with its field values: the cart product as
 * JSON (for an external product, the ticket action that opens it) and the summary shown in lists.
 */
public class BaseFavorite implements Parcelable {
    public static final Parcelable.Creator<BaseFavorite> CREATOR = new Parcelable.Creator<BaseFavorite>() {
        public BaseFavorite createFromParcel(Parcel in) {
            // Reads the fields in exactly the order writeToParcel writes them; changing one side
            // without the other shifts every later value.
            BaseFavorite favorite = new BaseFavorite();
            // readValue pairs with writeValue, so a null id survives the round trip, which
            // readLong could not carry.
            favorite.mFavoriteId = (Long) in.readValue(Long.class.getClassLoader());
            favorite.mBackendKey = in.readString();
            favorite.mFavoriteName = in.readString();
            // The identifier is nested as its own Parcelable and rebuilt by its CREATOR, using
            // this class loader.
            favorite.mProductIdentifier = in.readParcelable(ProductIdentifier.class.getClassLoader());
            favorite.mFavoriteJsonFields = in.readString();
            favorite.mFavoriteJsonFieldSummary = in.readString();
            return favorite;
        }

        public BaseFavorite[] newArray(int size) {
            return new BaseFavorite[size];
        }
    };

    private Long mFavoriteId;
    private String mBackendKey;
    private String mFavoriteName;
    private ProductIdentifier mProductIdentifier;
    private String mFavoriteJsonFields;
    private String mFavoriteJsonFieldSummary;

    public Long getFavoriteId() {
        return mFavoriteId;
    }

    public void setFavoriteId(Long favoriteId) {
        mFavoriteId = favoriteId;
    }

    public String getBackendKey() {
        return mBackendKey;
    }

    public void setBackendKey(String backendKey) {
        mBackendKey = backendKey;
    }

    public String getFavoriteName() {
        return mFavoriteName;
    }

    public void setFavoriteName(String favoriteName) {
        mFavoriteName = favoriteName;
    }

    public ProductIdentifier getProductIdentifier() {
        return mProductIdentifier;
    }

    public void setProductIdentifier(ProductIdentifier productIdentifier) {
        mProductIdentifier = productIdentifier;
    }

    public String getFavoriteJsonFields() {
        return mFavoriteJsonFields;
    }

    public void setFavoriteJsonFields(String favoriteJsonFields) {
        mFavoriteJsonFields = favoriteJsonFields;
    }

    public String getFavoriteJsonFieldSummary() {
        return mFavoriteJsonFieldSummary;
    }

    public void setFavoriteJsonFieldSummary(String favoriteJsonFieldSummary) {
        mFavoriteJsonFieldSummary = favoriteJsonFieldSummary;
    }

    public CartProduct getCartProduct() {
        // Returns null without parsing when no JSON is stored. Otherwise Gson maps the stored
        // object onto CartProduct, and malformed JSON makes Gson throw.
        return mFavoriteJsonFields == null ? null : GsonUtils.getGson().fromJson(mFavoriteJsonFields, CartProduct.class);
    }

    public TicketActionExternal getTicketAction() {
        // Parses the same stored JSON as getCartProduct, but reads it as a TicketActionExternal.
        return mFavoriteJsonFields == null ? null : GsonUtils.getGson().fromJson(mFavoriteJsonFields, TicketActionExternal.class);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseFavorite)) {
            return false;
        }
        BaseFavorite that = (BaseFavorite) o;
        // All six fields must match, compared null-safely with Objects.equals.
        return Objects.equals(mFavoriteId, that.mFavoriteId) && Objects.equals(mBackendKey, that.mBackendKey)
                && Objects.equals(mFavoriteName, that.mFavoriteName) && Objects.equals(mProductIdentifier, that.mProductIdentifier)
                && Objects.equals(mFavoriteJsonFields, that.mFavoriteJsonFields)
                && Objects.equals(mFavoriteJsonFieldSummary, that.mFavoriteJsonFieldSummary);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, name and product identifier; since equals checks these too, equal
        // favorites still get equal hashes.
        return Objects.hash(mFavoriteId, mFavoriteName, mProductIdentifier);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag with the Long, so a null id can be written.
        dest.writeValue(mFavoriteId);
        dest.writeString(mBackendKey);
        dest.writeString(mFavoriteName);
        dest.writeParcelable(mProductIdentifier, flags);
        dest.writeString(mFavoriteJsonFields);
        dest.writeString(mFavoriteJsonFieldSummary);
    }
}
