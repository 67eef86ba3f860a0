/*
 * Holds an id and a type, and equals and hashCode compare both. This lets identifiers serve as map
 * keys and in list lookups such as those of the category tree. The pair travels as JSON through
 * Gson and as two strings in a Parcel.
 */
package de.rendavia.mticket.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Identifies a product of the backend's catalogue by id and type. Products of type "external"
 * come from an outside system and are opened through a product relation request.
 */
public class ProductIdentifier implements Parcelable {
    public static final String TYPE_EXTERNAL = "external";

    public static final Parcelable.Creator<ProductIdentifier> CREATOR = new Parcelable.Creator<ProductIdentifier>() {
        public ProductIdentifier createFromParcel(Parcel in) {
            // Reads id and then type, the order in which writeToParcel writes them and the
            // constructor takes them.
            return new ProductIdentifier(in.readString(), in.readString());
        }

        public ProductIdentifier[] newArray(int size) {
            return new ProductIdentifier[size];
        }
    };

    @SerializedName("id")
    private String mId;
    @SerializedName("type")
    private String mType;

    public ProductIdentifier(String id, String type) {
        mId = id;
        mType = type;
    }

    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public boolean isExternalProduct() {
        // The comparison is case-sensitive, and a null type is never external.
        return TYPE_EXTERNAL.equals(mType);
    }

    public String getSerializedJsonString() {
        // A new Gson is made per call. Default Gson omits null fields, so id "12" with type
        // "external" gives {"id":"12","type":"external"}, and a null id gives {"type":"external"}.
        return new Gson().toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProductIdentifier)) {
            return false;
        }
        ProductIdentifier that = (ProductIdentifier) o;
        return (mId != null ? mId.equals(that.mId) : that.mId == null)
                && (mType != null ? mType.equals(that.mType) : that.mType == null);
    }

    @Override
    public int hashCode() {
        // Null parts hash as 0, which matches equals treating two nulls as equal.
        return 31 * (mId != null ? mId.hashCode() : 0) + (mType != null ? mType.hashCode() : 0);
    }

    @Override
    public String toString() {
        return getSerializedJsonString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mType);
    }
}
