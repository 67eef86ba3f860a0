/*
 * Identifies a category by id and type. Both fields are serialized for Gson and written to a
 * parcel as two strings, in the order CREATOR reads them. equals and hashCode compare both fields,
 * so separately parsed copies of one identifier match, including as map keys.
 */
package de.rendavia.mticket.model.product.category_tree.app_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** Identifies a category of the catalogue by id and type. */
public class CategoryIdentifier implements Parcelable {
    public static final Parcelable.Creator<CategoryIdentifier> CREATOR = new Parcelable.Creator<CategoryIdentifier>() {
        public CategoryIdentifier createFromParcel(Parcel in) {
            // The first string is the id and the second the type, mirroring writeToParcel.
            return new CategoryIdentifier(in.readString(), in.readString());
        }

        public CategoryIdentifier[] newArray(int size) {
            return new CategoryIdentifier[size];
        }
    };

    @SerializedName("id")
    private final String mId;
    @SerializedName("type")
    private final String mType;

    public CategoryIdentifier(String id, String type) {
        mId = id;
        mType = type;
    }

    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof check also returns false for null.
        if (!(o instanceof CategoryIdentifier)) {
            return false;
        }
        CategoryIdentifier that = (CategoryIdentifier) o;
        // Objects.equals counts two null ids, or two null types, as equal, so identifiers with
        // missing fields still match each other.
        return java.util.Objects.equals(mId, that.mId) && java.util.Objects.equals(mType, that.mType);
    }

    @Override
    public int hashCode() {
        // Hashing the same two fields keeps hashCode consistent with equals.
        return java.util.Objects.hash(mId, mType);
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
