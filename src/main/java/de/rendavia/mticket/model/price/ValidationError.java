/*
 * Gson fills these from the backend's errors. The three-argument constructor builds one in the app
 * and leaves the product identifier null. Block and field name, together with the product, locate
 * the layout field. A null field name marks the error as global.
 */
package de.rendavia.mticket.model.price;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * An error the backend reports for a field (block and name) or, without a field, for the whole
 * request.
 */
public class ValidationError implements LayoutFieldIdentification {

    @SerializedName("product")
    private ProductIdentifier mProductIdentifier;
    @SerializedName("block")
    private String mRequestBlock;
    @SerializedName("field")
    private String mFieldName;
    @SerializedName("message")
    private String mErrorMessage;

    /**
     * Gson uses this constructor and then sets the fields from the JSON.
     */
    public ValidationError() {
    }

    public ValidationError(String requestBlock, String fieldName, String errorMessage) {
        mRequestBlock = requestBlock;
        mFieldName = fieldName;
        mErrorMessage = errorMessage;
    }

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

    public boolean isGlobalError() {
        return mFieldName == null;
    }

    public boolean hasErrorMessage() {
        return mErrorMessage != null && !mErrorMessage.isEmpty();
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        // Meant for logs. For example, block "payment" with no field and message "Declined" gives
        // ValidationError{payment.null: Declined}.
        return "ValidationError{" + mRequestBlock + "." + mFieldName + ": " + mErrorMessage + "}";
    }
}
