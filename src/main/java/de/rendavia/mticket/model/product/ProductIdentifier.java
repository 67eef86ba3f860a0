package de.rendavia.mticket.model.product;

import com.google.gson.annotations.SerializedName;

/**
 * Identifies a product of the backend's catalogue.
 */
public class ProductIdentifier {

    @SerializedName("id")
    private String mId;

    public ProductIdentifier() {
    }

    public ProductIdentifier(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProductIdentifier)) {
            return false;
        }
        return mId != null ? mId.equals(((ProductIdentifier) o).mId) : ((ProductIdentifier) o).mId == null;
    }

    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ProductIdentifier{" + mId + "}";
    }
}
