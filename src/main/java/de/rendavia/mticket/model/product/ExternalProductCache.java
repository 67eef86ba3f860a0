/*
 * Wraps a relation product together with a guid and a creation time, and writes all three into a
 * Parcel. The fields are final. The public constructor stamps the current time, and the private
 * one restores a time read from the Parcel.
 */
package de.rendavia.mticket.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/** A relation product kept in saved state with the cart product's guid and when it was fetched. */
public class ExternalProductCache implements Parcelable {
    public static final Parcelable.Creator<ExternalProductCache> CREATOR = new Parcelable.Creator<ExternalProductCache>() {
        public ExternalProductCache createFromParcel(Parcel in) {
            // The order is guid, then creation time in milliseconds, then the relation product
            // read in place by its own CREATOR, matching writeToParcel.
            return new ExternalProductCache(in.readString(), new Date(in.readLong()),
                    BaseRelationProduct.CREATOR.createFromParcel(in));
        }

        public ExternalProductCache[] newArray(int size) {
            return new ExternalProductCache[size];
        }
    };

    private final String mGuid;
    private final Date mCreatedAt;
    private final BaseRelationProduct mExternalProduct;

    public ExternalProductCache(String guid, BaseRelationProduct externalProduct) {
        this(guid, new Date(), externalProduct);
    }

    private ExternalProductCache(String guid, Date createdAt, BaseRelationProduct externalProduct) {
        mGuid = guid;
        mCreatedAt = createdAt;
        mExternalProduct = externalProduct;
    }

    public String getGuid() {
        return mGuid;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public BaseRelationProduct getExternalProduct() {
        return mExternalProduct;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGuid);
        dest.writeLong(mCreatedAt.getTime());
        // The relation product writes itself into the same Parcel after the time, which is where
        // createFromParcel expects it.
        mExternalProduct.writeToParcel(dest, flags);
    }
}
