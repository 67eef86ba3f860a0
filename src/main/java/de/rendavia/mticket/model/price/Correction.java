/*
 * Gson fills a correction from the backend's JSON. Its product, block and field name locate the
 * layout field in the same way as a validation error does. The value carries the replacement the
 * backend chose, and the message carries its explanation.
 */
package de.rendavia.mticket.model.price;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.product.ProductIdentifier;

/** A value the backend changed for a field (block and name), with the message that says why. */
public class Correction implements LayoutFieldIdentification {
    @SerializedName("product")
    private ProductIdentifier mProductIdentifier;
    @SerializedName("block")
    private String mRequestBlock;
    @SerializedName("field")
    private String mFieldName;
    /**
     * The corrected value arrives as a string, whatever the field type is.
     */
    @SerializedName("value")
    private String mValue;
    @SerializedName("message")
    private String mMessage;

    @Override
    public ProductIdentifier getProductIdentifier() {
        return mProductIdentifier;
    }

    @Override
    public String getRequestBlock() {
        return mRequestBlock;
    }

    @Override
    public String getFieldName() {
        return mFieldName;
    }

    public String getValue() {
        return mValue;
    }

    public String getMessage() {
        return mMessage;
    }
}
