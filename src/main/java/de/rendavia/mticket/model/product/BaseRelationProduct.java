package de.rendavia.mticket.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend's answer to a product relation request: the product of the shop that matches an
 * external product, or, while the external fields are still incomplete, the blocks to fill first.
 */
public class BaseRelationProduct implements PresentableProduct, Parcelable {
    public static final Parcelable.Creator<BaseRelationProduct> CREATOR = new Parcelable.Creator<BaseRelationProduct>() {
        public BaseRelationProduct createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), BaseRelationProduct.class);
        }

        public BaseRelationProduct[] newArray(int size) {
            return new BaseRelationProduct[size];
        }
    };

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
        for (BaseLayoutBlock block : mLayoutBlocks) {
            if (block.getProductIdentifier() == null) {
                block.setProductIdentifier(mProductIdentifier);
            }
        }
        return mLayoutBlocks;
    }

    @Override
    public ProductIdentifier getProductIdentifier() {
        return mProductIdentifier;
    }

    @Override
    public String getTicketMatchingName() {
        return mTicketMatchingName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }
}
