/*
 * Names one field by its product, request block and field name, and serves as the
 * LayoutFieldIdentification that handlers use to route errors, corrections and activity results.
 * Equality and hash codes use all three parts and allow nulls, so identifiers can be map keys.
 * Being Parcelable, an identifier can travel in a Bundle or Intent and be read back by the Parcel
 * constructor.
 */
package de.rendavia.mticket.view;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.model.price.LayoutFieldIdentification;
import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * Identifies a field of a product.
 * Two identifiers are equals if this two fields are the same.
 */
public class FieldIdentifier implements LayoutFieldIdentification, Parcelable {

    public static final Parcelable.Creator<FieldIdentifier> CREATOR = new Parcelable.Creator<FieldIdentifier>() {
        public FieldIdentifier createFromParcel(Parcel in) {
            return new FieldIdentifier(in);
        }

        public FieldIdentifier[] newArray(int size) {
            return new FieldIdentifier[size];
        }
    };

    private static final String TAG = "FieldIdentifier";

    private final String mFieldName;
    private ProductIdentifier mProductIdentifier;
    private final String mRequestBlock;

    /**
     * Creates a new field identifier.
     *
     * @param productIdentifier the product
     * @param requestBlock      The request block to which this field belongs
     * @param fieldName         The name of the field
     */
    public FieldIdentifier(ProductIdentifier productIdentifier, String requestBlock, String fieldName) {
        mProductIdentifier = productIdentifier;
        mRequestBlock = requestBlock;
        mFieldName = fieldName;
    }

    /**
     * Takes the product from the model of the field's block, and the request block and name from
     * the field's own model.
     */
    public FieldIdentifier(LayoutFieldManager fm) {
        this(fm.getBlock().getModel().getProductIdentifier(), fm.getModel().getRequestBlock(), fm.getModel().getName());
    }

    /**
     * Only FieldIdentifier instances can be equal, so other LayoutFieldIdentification types
     * compare unequal even with the same parts. Two null parts count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldIdentifier)) {
            return false;
        }

        FieldIdentifier that = (FieldIdentifier) o;

        if (mProductIdentifier != null ? !mProductIdentifier.equals(that.mProductIdentifier) : that.mProductIdentifier != null) {
            return false;
        }
        if (mRequestBlock != null ? !mRequestBlock.equals(that.mRequestBlock) : that.mRequestBlock != null) {
            return false;
        }
        return mFieldName != null ? mFieldName.equals(that.mFieldName) : that.mFieldName == null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public ProductIdentifier getProductIdentifier() {
        return mProductIdentifier;
    }

    public String getRequestBlock() {
        return mRequestBlock;
    }

    /**
     * Uses the same three parts as equals, with 0 for null, so equal identifiers always hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result = mProductIdentifier != null ? mProductIdentifier.hashCode() : 0;
        result = 31 * result + (mRequestBlock != null ? mRequestBlock.hashCode() : 0);
        result = 31 * result + (mFieldName != null ? mFieldName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FieldIdentifier{" +
                "productIdentifier=" + mProductIdentifier +
                " block=" + mRequestBlock +
                " field=" + mFieldName +
                "}";
    }

    /**
     * The write order here must match the read order in the Parcel constructor: product, request
     * block, then field name.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(mProductIdentifier, flags);
        out.writeString(mRequestBlock);
        out.writeString(mFieldName);
    }

    /**
     * Reads the product with ProductIdentifier's class loader, which Parcel.readParcelable needs
     * in order to rebuild that type.
     */
    public FieldIdentifier(Parcel parcel) {
        mProductIdentifier = parcel.readParcelable(ProductIdentifier.class.getClassLoader());
        mRequestBlock = parcel.readString();
        mFieldName = parcel.readString();
    }
}
