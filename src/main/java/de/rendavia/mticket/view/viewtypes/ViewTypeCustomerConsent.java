/*
 * Consent field shown as a list item with a switch or clickable row and an HTML headline, usually
 * linking to terms. The headline comes from the label HTML when present, otherwise from the label
 * wrapped in a link to the content's "url", otherwise from the plain label. As with the checkbox
 * type, a required field gets one RequiredValidator, and taps feed the widget state back through
 * setValue. The request JSON gets the live checked state.
 */
package de.rendavia.mticket.view.viewtypes;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.helper.SpanUtils;
import de.rendavia.mticket.model.product.BaseLayoutField;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolder;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolderListItemCustomerConsent;
import de.rendavia.mticket.view.validator.RequiredValidator;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiListItemCustomerConsent;
import eos.uptrade.ui_components.EosUiSwitch;

public class ViewTypeCustomerConsent extends ViewType {

    /**
     * Content key whose value becomes the link target in the headline.
     */
    public final static String URL = "url";
    private EosUiViewHolderListItemCustomerConsent customerConsent;

    public ViewTypeCustomerConsent(LayoutFieldManager lfm) {
        super(lfm);
        addCheckboxValidator();
    }

    @SuppressWarnings("unchecked")
    private void addCheckboxValidator() {
        // Added only when required and not already present, so the rule is never registered twice.
        if (isRequired() && getValidators().getValidatorIndexByClass(RequiredValidator.class) < 0) {
            String errorText = getContext().getString(R.string.eos_ms_validator_checkbox);
            getValidators().add(new RequiredValidator(this, errorText));
        }
    }

    public boolean isChecked() {
        // Needs onCreateView to have run, because the holder is null before that.
        return customerConsent.isChecked();
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    @Override
    public boolean isEmpty(boolean includeCheckboxes) {
        // With checkboxes counted it is never empty. Otherwise it is empty unless the value parses
        // as true, so "false", "" or null count as empty.
        if (includeCheckboxes) {
            return false;
        }
        return !Boolean.parseBoolean(getValueToValidate(includeCheckboxes));
    }

    @Override
    protected void onViewClick(@NonNull EosUiViewHolder viewHolder) {
        resetError();
        // Stores the widget's new state as "true" or "false" after clearing the old error.
        setValue(String.valueOf(isChecked()));
    }

    @Override
    public void putJsonValue(JsonObject obj, boolean isCartMode, boolean triggerOnProductUpdateCart) {
        addPropertyToRequestBlock(obj, customerConsent.isChecked());
    }

    @Override
    public void resetError() {
        super.resetError();

        EosUiViewHolder viewHolder = getViewHolder();
        // Assumes the view exists. getViewHolder returns null before onCreateView.
        viewHolder.setErrorText(null);
    }

    protected void setInitialState() {
        // Applies the "checked" flag from the model content only if it is present. onCreateView
        // calls this last.
        if (getModel().getContent().has("checked")) {
            setValue(String.valueOf(getModel().getContent().get("checked").getAsBoolean()));
        }
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        super.setViewEnabled(enabled);
        // Before onCreateView there is no holder, so only the parent state changes.
        if (getViewHolder() != null) {
            customerConsent.setEnabled(enabled);
        }
    }

    @Override
    public void initValue(){
    }

    @Override
    protected void updateView(@NonNull EosUiViewHolder viewHolder, @Nullable String value, int mode) {
        // mode 1 updates the value, mode 2 shows an error
        if (mode == 1 && value != null && value.length() > 0) {
            customerConsent.setChecked(Boolean.parseBoolean(value));
        } else if (mode == 2) {
            viewHolder.setErrorText(value);
        }
    }

    @Override
    public EosUiViewHolderListItemCustomerConsent getViewHolder() {
        return customerConsent;
    }

    @Override
    protected EosUiViewHolderListItemCustomerConsent onCreateView(LayoutInflater inflater, BaseLayoutField content) {
        EosUiListItemCustomerConsent eosUiListItemCustomerConsent = new EosUiListItemCustomerConsent(getContext(), null, 0);
        customerConsent = new EosUiViewHolderListItemCustomerConsent(eosUiListItemCustomerConsent);
        // Bottom padding comes from a dimension resource, rounded to whole pixels.
        customerConsent.getView().setPadding(0, 0, 0, Math.round(inflater.getContext().getResources()
                .getDimension(R.dimen.eos_ms_eos_ticket_list_ticket_padding_horizontal)));
        // With a switch present, the listener goes on the switch itself; otherwise it goes on the
        // whole row.
        if (customerConsent.getView().getHasSwitch()) {
            EosUiSwitch eos_ui_switch = (EosUiSwitch) customerConsent.getView().getSwitchView();
            eos_ui_switch.setOnClickListener(this);
        } else {
            customerConsent.setOnClickListener(this);
        }
        final StringBuilder customerConsentHTML = new StringBuilder();
        // Label HTML wins over the url entry. With url U and label L the headline becomes <a
        // href="U">L</a>.
        if (content.hasLabelHtml()) {
            customerConsentHTML.append(content.getLabelHtml());
        } else if (content.getContent().has(URL)) {
            String urlHTML = content.getContent().get(URL).getAsString();
            customerConsentHTML.append("<a href=\"" + urlHTML + "\">");
            customerConsentHTML.append(content.getLabel());
            customerConsentHTML.append("</a>");
        } else {
            customerConsentHTML.append(content.getLabel());
        }
        // The context must be a TickeosActivity, or this cast throws.
        customerConsent.setHeadlineText(SpanUtils.getHTMLSpannable((TickeosActivity) getContext(), customerConsentHTML.toString()));
        // Runs after the holder is assigned, because setValue ends in updateView writing to
        // customerConsent.
        setInitialState();
        return customerConsent;
    }

}
