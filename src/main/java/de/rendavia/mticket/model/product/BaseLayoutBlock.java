package de.rendavia.mticket.model.product;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of layout fields, as the backend describes it.
 */
public class BaseLayoutBlock {

    @SerializedName("fields")
    private List<BaseLayoutField> mFields = new ArrayList<>();

    public List<BaseLayoutField> getFields() {
        return mFields;
    }
}
