package de.rendavia.mticket.model.product;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.JsonParcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend's answer to a product relation request: the product of the shop that matches an
 * external product, and the external product's own identity and blocks.
 */
public class BaseRelationProduct extends JsonParcelable implements PresentableProduct {
    public static final Creator<BaseRelationProduct> CREATOR = creator(BaseRelationProduct.class);

    @SerializedName("product")
    private BaseProduct mProduct;
    @SerializedName("identifier")
    private ProductIdentifier mProductIdentifier;
    @SerializedName("ticket_matching_name")
    private String mTicketMatchingName;
    @SerializedName("layout_blocks")
    private List<BaseLayoutBlock> mLayoutBlocks;

    public BaseProduct getProduct() {
        return mProduct;
    }

    @Override
    public List<BaseLayoutBlock> getLayoutBlocks() {
        if (mLayoutBlocks == null) {
            mLayoutBlocks = new ArrayList<>();
        }
        return BaseLayoutBlock.stampProductIdentifier(mLayoutBlocks, mProductIdentifier);
    }

    @Override
    public ProductIdentifier getProductIdentifier() {
        return mProductIdentifier;
    }

    @Override
    public String getTicketMatchingName() {
        return mTicketMatchingName;
    }
}
