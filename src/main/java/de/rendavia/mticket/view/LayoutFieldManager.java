/*
 * Ties one layout field model to a view type chosen from its JSON type and to the row that view
 * type inflates into the block's LinearLayout. LayoutBlockManager constructs the manager, which
 * picks the view type at once, and later calls createView to add the row. View types call back
 * through the getters for the context, fragment, block and model. They call
 * notifyFieldValueChanged when the value changes, which fans out to every registered listener.
 */
package de.rendavia.mticket.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.model.product.BaseLayoutField;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolder;
import de.rendavia.mticket.view.fieldtype.FieldTypeDefault;
import de.rendavia.mticket.view.viewtypes.IViewTypePersonalizationSwitch;
import de.rendavia.mticket.view.viewtypes.ViewType;
import de.rendavia.mticket.view.viewtypes.ViewTypeCheckBoxPersonalization;
import de.rendavia.mticket.view.viewtypes.ViewTypeCheckbox;
import de.rendavia.mticket.view.viewtypes.ViewTypeCreditAmount;
import de.rendavia.mticket.view.viewtypes.ViewTypeCustomerConsent;
import de.rendavia.mticket.view.viewtypes.ViewTypeDisplayText;
import de.rendavia.mticket.view.viewtypes.ViewTypeLocation;
import de.rendavia.mticket.view.viewtypes.ViewTypePaymentChoice;
import de.rendavia.mticket.view.viewtypes.ViewTypeSummaryItemProduct;
import de.rendavia.mticket.view.viewtypes.ViewTypeSummaryItemVoucher;
import de.rendavia.mticket.view.viewtypes.ViewTypeTextInput;

import java.util.ArrayList;
import java.util.List;

/**
 * One field of a layout block: its model, the view type its JSON "type" names, and its row in the
 * block's view. It tells the registered listeners when the value changes.
 */
public class LayoutFieldManager {
    public interface OnFieldValueChangedListener {
        void onFieldValueChanged(LayoutFieldManager manager);
    }

    private final BaseFragment mFragment;
    private final LayoutBlockView mBlock;
    private final BaseLayoutField mModel;
    private final ViewGroup mParentView;
    /**
     * Assigned in the constructor after the other fields, so the view type constructors receive
     * this manager while getViewType still returns null.
     */
    private final ViewType mViewType;
    /**
     * Listeners are called in registration order, and addOnFieldValueChangedListener refuses
     * duplicates.
     */
    private final List<OnFieldValueChangedListener> mListeners = new ArrayList<>();

    LayoutFieldManager(BaseFragment fragment, LayoutBlockView block, BaseLayoutField model, ViewGroup parentView) {
        mFragment = fragment;
        mBlock = block;
        mModel = model;
        mParentView = parentView;
        mViewType = createViewType();
    }

    /** Adds the field's row to the block; called once every field of the block exists. */
    void createView() {
        mParentView.addView(mViewType.createView(LayoutInflater.from(getContext())));
    }

    private ViewType createViewType() {
        JsonObject content = mModel.getContent();
        // The icon name defaults to the field name when the content has no icon entry.
        String iconName = content.has("icon") ? content.get("icon").getAsString() : mModel.getName();
        // A null type becomes the empty string, because switching on a null String throws a
        // NullPointerException. It then falls to the default case.
        String type = mModel.getType() != null ? mModel.getType() : "";
        // For example, type voucher gets a ViewTypeTextInput just as text does, and an unknown
        // type such as date is shown as a ViewTypeDisplayText.
        switch (type) {
            case "checkbox":
                return new ViewTypeCheckbox(this, iconName);
            case "text":
            case "voucher":
                return new ViewTypeTextInput(this, iconName);
            case "location":
                return new ViewTypeLocation(this, iconName);
            case "summary_product":
                return new ViewTypeSummaryItemProduct(this);
            case "summary_voucher":
                return new ViewTypeSummaryItemVoucher(this);
            case "payment":
                return new ViewTypePaymentChoice(this);
            case "personalization_switch":
                return new ViewTypeCheckBoxPersonalization(this);
            case "customer_consent":
                return new ViewTypeCustomerConsent(this);
            case "credit_amount":
                return new ViewTypeCreditAmount(this);
            default:
                return new ViewTypeDisplayText(this);
        }
    }

    /**
     * Read from the parent view, so it is available from construction on.
     */
    public Context getContext() {
        return mParentView.getContext();
    }

    public BaseFragment getFragment() {
        return mFragment;
    }

    public LayoutBlockView getBlock() {
        return mBlock;
    }

    public BaseLayoutField getModel() {
        return mModel;
    }

    public ViewType getViewType() {
        return mViewType;
    }

    /** Plain fields are FieldTypeDefault; the personalization switch has no field type of its own. */
    public FieldTypeDefault getFieldType() {
        // Callers must handle a null result for the personalization switch.
        return mViewType instanceof IViewTypePersonalizationSwitch ? null : FieldTypeDefault.INSTANCE;
    }

    public ViewGroup getParentView() {
        return mParentView;
    }

    /**
     * Hidden fields are neither validated nor sent: those the backend marks with content "hidden"
     * and those a personalization switch hides.
     */
    public boolean isSkipped() {
        JsonObject content = mModel.getContent();
        // With no row yet, the visibility check does not apply. Only GONE counts as hidden;
        // INVISIBLE does not.
        EosUiViewHolder row = mViewType.getViewHolder();
        return (content.has("hidden") && content.get("hidden").getAsBoolean())
                || (row != null && row.getView().getVisibility() == View.GONE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mViewType.onActivityResult(requestCode, resultCode, data);
    }

    public void addOnFieldValueChangedListener(OnFieldValueChangedListener listener) {
        // Null and an already registered listener (compared by equals) are ignored, so each
        // listener is called once per change.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void notifyFieldValueChanged() {
        // Iterates over a copy, so a listener may register further listeners during the call
        // without a ConcurrentModificationException. Listeners added this way run from the next
        // change on.
        for (OnFieldValueChangedListener listener : new ArrayList<>(mListeners)) {
            listener.onFieldValueChanged(this);
        }
    }
}
