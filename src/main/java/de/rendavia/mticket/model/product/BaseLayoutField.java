/*
 * Gson fills each field from the layout JSON, and the getters hand the values on unchanged, except
 * that missing content and a missing sub-product list come back empty. Equality rests only on
 * name, request block and type. Two fields that differ just in label, description or content
 * therefore count as the same field in sets and maps.
 */
package de.rendavia.mticket.model.product;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One field of a product form, as the backend's layout JSON describes it. The type names the view
 * type that shows it; request block and name place its value in the request JSON.
 */
public class BaseLayoutField {
    @SerializedName("type")
    private String mType;
    @SerializedName("name")
    private String mName;
    @SerializedName("request_block")
    private String mRequestBlock;
    @SerializedName("label")
    private String mLabel;
    @SerializedName("label_html")
    private String mLabelHtml;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("ticket_role")
    private String mTicketRole;
    /**
     * Stays false when the JSON omits "required".
     */
    @SerializedName("required")
    private boolean mRequired;
    @SerializedName("content")
    private JsonObject mContent;
    @SerializedName("sub_product_identifiers")
    private List<ProductIdentifier> mSubProductIdentifiers;

    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getRequestBlock() {
        return mRequestBlock;
    }

    public String getLabel() {
        return mLabel;
    }

    public boolean hasLabelHtml() {
        // False for both a missing and an empty string, so an empty label_html counts as none.
        return mLabelHtml != null && !mLabelHtml.isEmpty();
    }

    public String getLabelHtml() {
        return mLabelHtml;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getTicketRole() {
        return mTicketRole;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public JsonObject getContent() {
        // A fresh empty object stands in for missing content; it is not stored, so changes made to
        // it are lost.
        return mContent != null ? mContent : new JsonObject();
    }

    public List<ProductIdentifier> getSubProductIdentifiers() {
        // Likewise, this returns a new empty list that is not stored when the JSON has no
        // sub-product identifiers.
        return mSubProductIdentifiers != null ? mSubProductIdentifiers : new ArrayList<ProductIdentifier>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseLayoutField)) {
            return false;
        }
        BaseLayoutField that = (BaseLayoutField) o;
        return java.util.Objects.equals(mName, that.mName) && java.util.Objects.equals(mRequestBlock, that.mRequestBlock)
                && java.util.Objects.equals(mType, that.mType);
    }

    @Override
    public int hashCode() {
        // Uses the same three values as equals, which keeps the hash contract.
        return java.util.Objects.hash(mName, mRequestBlock, mType);
    }
}
