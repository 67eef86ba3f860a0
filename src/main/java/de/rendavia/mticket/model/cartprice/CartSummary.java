package de.rendavia.mticket.model.cartprice;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import de.rendavia.mticket.model.price.ValidationError;
import de.rendavia.mticket.model.product.BaseLayoutBlock;

/**
 * The priced cart as the backend lays it out for the summary screen, with its errors.
 */
public class CartSummary {

    @SerializedName("layout_blocks")
    private List<BaseLayoutBlock> mLayoutBlocks = new ArrayList<>();
    @SerializedName("errors")
    private List<ValidationError> mErrors = new ArrayList<>();

    public List<BaseLayoutBlock> getLayoutBlocks() {
        return mLayoutBlocks;
    }

    /**
     * A deep copy, so callers may change the blocks without touching the response.
     */
    public List<BaseLayoutBlock> getLayoutBlocksCopied() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(mLayoutBlocks), new TypeToken<List<BaseLayoutBlock>>() {}.getType());
    }

    public List<ValidationError> getErrors() {
        return mErrors;
    }

    public boolean hasErrors() {
        return mErrors != null && !mErrors.isEmpty();
    }
}
