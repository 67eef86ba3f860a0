package de.rendavia.mticket.model.product;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A titled group of form fields; the product it belongs to identifies its fields' errors. */
public class BaseLayoutBlock {
    @SerializedName("title")
    private String mTitle;
    @SerializedName("product_identifier")
    private ProductIdentifier mProductIdentifier;
    @SerializedName("fields")
    private List<BaseLayoutField> mFields;

    public String getTitle() {
        return mTitle;
    }

    public ProductIdentifier getProductIdentifier() {
        return mProductIdentifier;
    }

    public void setProductIdentifier(ProductIdentifier productIdentifier) {
        mProductIdentifier = productIdentifier;
    }

    /** Stamps each block that names no product with the product's identifier, so that field errors find it. */
    static List<BaseLayoutBlock> stampProductIdentifier(List<BaseLayoutBlock> blocks, ProductIdentifier productIdentifier) {
        for (BaseLayoutBlock block : blocks) {
            if (block.getProductIdentifier() == null) {
                block.setProductIdentifier(productIdentifier);
            }
        }
        return blocks;
    }

    public List<BaseLayoutField> getFields() {
        if (mFields == null) {
            mFields = new ArrayList<>();
        }
        return mFields;
    }
}
