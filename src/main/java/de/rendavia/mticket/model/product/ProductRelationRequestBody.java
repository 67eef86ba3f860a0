package de.rendavia.mticket.model.product;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/** Body of the product relation request: the external product and the fields filled so far. */
public class ProductRelationRequestBody {
    @SerializedName("external_product")
    private final ExternalProductIdentifier mExternalProduct;
    @SerializedName("layout_blocks")
    private JsonObject mLayoutBlocks;

    public ProductRelationRequestBody(ExternalProductIdentifier externalProduct) {
        mExternalProduct = externalProduct;
    }

    public void setLayoutBlocks(JsonObject layoutBlocks) {
        mLayoutBlocks = layoutBlocks;
    }
}
