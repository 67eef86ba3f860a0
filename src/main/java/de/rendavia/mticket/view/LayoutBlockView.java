package de.rendavia.mticket.view;

import android.widget.LinearLayout;

import de.rendavia.mticket.model.product.BaseLayoutBlock;

import java.util.ArrayList;
import java.util.List;

/** The view of one layout block: its title and the rows of its fields, top to bottom. */
public class LayoutBlockView {
    private final BaseLayoutBlock mModel;
    private final LinearLayout mView;
    private final List<LayoutFieldManager> mFieldManagers = new ArrayList<>();

    LayoutBlockView(BaseLayoutBlock model, LinearLayout view) {
        mModel = model;
        mView = view;
    }

    public BaseLayoutBlock getModel() {
        return mModel;
    }

    public LinearLayout getView() {
        return mView;
    }

    public List<LayoutFieldManager> getLayoutFieldManagerList() {
        return mFieldManagers;
    }
}
