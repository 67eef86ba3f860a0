package de.rendavia.mticket.view;

import android.content.Context;

import java.util.List;

/** The field handler of a form that belongs to no product (summary, customer data). */
public class GeneralFieldHandler extends FieldHandler {
    public GeneralFieldHandler(Context context, List<LayoutBlockView> layoutBlocks, List<LayoutFieldManager> layoutFields,
            LayoutFieldManager.OnFieldValueChangedListener listener) {
        super(context, layoutBlocks, layoutFields);
        initLayoutFieldViews();
        if (listener != null) {
            setOnFieldValueChangedListener(listener);
        }
    }
}
