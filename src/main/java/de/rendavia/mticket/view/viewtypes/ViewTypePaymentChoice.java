/*
 * Holds the chosen payment as JSON text and shows its name on the row. A tap opens a
 * PaymentListFragment through the fragment's EOS fragment manager. This class does not set the
 * value itself; it arrives through setValue. Validation counts only a value that parses as a JSON
 * object, and the request gets only the payment's "id".
 */
package de.rendavia.mticket.view.viewtypes;

import android.view.LayoutInflater;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.buyticket.payment.PaymentListFragment;
import de.rendavia.mticket.model.product.BaseLayoutField;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolder;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolderListItem;
import de.tickeos.mobile.android.R;
import eos.uptrade.ui_components.EosUiListItem;

/**
 * The payment of a purchase: shows the chosen payment (its value is the payment's JSON) and on a
 * tap opens the payment list of the purchase, where one is chosen. Sends the payment's id.
 */
public class ViewTypePaymentChoice extends ViewType {

    private EosUiViewHolderListItem mHolder;

    public ViewTypePaymentChoice(LayoutFieldManager lfm) {
        super(lfm);
        if (isRequired()) {
            getValidators().add(new de.rendavia.mticket.view.validator.RequiredValidator(this,
                    getContext().getString(R.string.eos_ms_summary_choose_payment)));
        }
    }

    private JsonObject payment() {
        try {
            // Anything that is not a JSON object gives null. Malformed text throws
            // JsonParseException, and text such as a plain number parses but fails getAsJsonObject
            // with IllegalStateException.
            return getValue() != null ? JsonParser.parseString(getValue()).getAsJsonObject() : null;
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    @Override
    public String getValueToValidate(boolean includeCheckboxes) {
        // A value that isn't a payment object reads as null, so RequiredValidator treats it as
        // empty.
        return payment() != null ? getValue() : null;
    }

    @Override
    protected void updateView(EosUiViewHolder viewHolder, String value, int mode) {
        if (mode == 1) {
            JsonObject payment = payment();
            // The passed value is not used; the stored one is parsed instead, so a payment without
            // a "name" shows the choose-payment prompt.
            viewHolder.setValueText(payment != null && payment.has("name") ? payment.get("name").getAsString()
                    : getContext().getString(R.string.eos_ms_summary_choose_payment));
        } else {
            super.updateView(viewHolder, value, mode);
        }
    }

    @Override
    public EosUiViewHolderListItem getViewHolder() {
        // Returns the same holder that onCreateView gave the base class, typed as a list-item
        // holder.
        return mHolder;
    }

    @Override
    protected EosUiViewHolder onCreateView(LayoutInflater inflater, BaseLayoutField content) {
        mHolder = new EosUiViewHolderListItem(new EosUiListItem(getContext()));
        mHolder.setHeadlineText(content.getLabel());
        mHolder.setValueText(getContext().getString(R.string.eos_ms_summary_choose_payment));
        mHolder.setOnClickListener(v -> {
            BaseFragment fragment = getFragment();
            fragment.getEosFragmentManager().performFragmentTransaction(new PaymentListFragment(false), "PaymentListFragment");
        });
        return mHolder;
    }

    @Override
    public boolean saveToFavorites() {
        return false;
    }

    @Override
    public void putJsonValue(JsonObject container, boolean forServerRequest, boolean saveToFavorites) {
        JsonObject payment = payment();
        if (payment != null && payment.has("id")) {
            // The id is sent as text, e.g. a numeric id 7 becomes "7"; a payment without an id
            // sends nothing.
            addPropertyToRequestBlock(container, payment.get("id").getAsString());
        }
    }
}
