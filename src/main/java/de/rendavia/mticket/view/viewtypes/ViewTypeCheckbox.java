/*
 * Checkbox field backed by a list-item holder that is created in onCreateView and is the only
 * source of the checked state. Each tap resets the error and feeds the new state back through
 * setValue. Saved instance state carries the checked flag, and the JSON request gets the live
 * checkbox state. The checkbox with the prefill-personal-data identifier also stores its state in
 * shared preferences and reads it back when its view is updated.
 */
package de.rendavia.mticket.view.viewtypes;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.model.product.BaseLayoutField;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolder;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolderCheckbox;
import de.rendavia.mticket.view.validator.RequiredValidator;
import de.rendavia.ticketkauf.helper.StateTagHelper;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiListItem;

public class ViewTypeCheckbox extends ViewType {

    private final static String TAG = "ViewTypeCheckbox";
    /**
     * Bundle key suffix. getStateTag namespaces it further per class.
     */
    private final static String TAG_IS_CHECKED = StateTagHelper.class.getCanonicalName() + ".IS_CHECKED";
    private EosUiViewHolderCheckbox mCheckboxHolder;

    public ViewTypeCheckbox(LayoutFieldManager lfm, String iconName) {
        super(lfm, iconName);
        addCheckboxValidator();
    }

    @SuppressWarnings("unchecked")
    private void addCheckboxValidator() {
        // Adds the required-check only when the field is required and no RequiredValidator is
        // registered yet, so the same rule is never added twice.
        if (isRequired() && getValidators().getValidatorIndexByClass(RequiredValidator.class) < 0) {
            String errorText = getContext().getString(R.string.eos_ms_validator_checkbox);
            getValidators().add(new RequiredValidator(this, errorText));
        }
    }

    public boolean isChecked() {
        // Needs onCreateView to have run first, because mCheckboxHolder is null before that.
        return mCheckboxHolder.isChecked();
    }

    @Override
    public void initValue() {
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    @Override
    public boolean isEmpty(boolean includeCheckboxes) {
        // When checkboxes are counted, a checkbox never counts as empty. Otherwise it is empty
        // unless its value parses as true: "false", null or "" all count as empty.
        if (includeCheckboxes) {
            return false;
        }
        return !Boolean.parseBoolean(getValueToValidate(includeCheckboxes));
    }

    @Override
    protected void onViewClick(@NonNull EosUiViewHolder viewHolder) {
        // For the prefill checkbox, unchecking turns the stored flag off and also clears the saved
        // field list. Checking only sets the flag.
        if (MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA.toString().equals(iconIdentifier)) {
            if (!isChecked()) {
                SharedPrefs.saveBoolean(getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA, false);
                SharedPrefs.saveString(getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_FIELDS_FOR_PREFILL, null);
            } else {
                SharedPrefs.saveBoolean(getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA, true);
            }
        }
        resetError();
        // Writes the widget's new state back as "true" or "false", keeping the stored value in
        // step with the UI.
        setValue(String.valueOf(isChecked()));
    }

    @Override
    public void putJsonValue(JsonObject obj, boolean isCartMode, boolean triggerOnProductUpdateCart) {
        // Sends the checkbox's current state, not the stored string value.
        addPropertyToRequestBlock(obj, isChecked());
    }

    @Override
    public void resetError() {
        super.resetError();

        EosUiViewHolder viewHolder = getViewHolder();
        viewHolder.setErrorText(null);
    }

    @Override
    public void restoreInstanceState(Bundle stateValues) {
        super.restoreInstanceState(stateValues);
        // A missing key reads as false, so the box restores unchecked. Mode 1 pushes the restored
        // value into the holder.
        boolean isChecked = stateValues.getBoolean(getStateTag(ViewTypeCheckbox.class, TAG_IS_CHECKED));
        setCurrentValue(String.valueOf(isChecked));
        updateView(getViewHolder(), String.valueOf(isChecked), 1);
    }

    @Override
    public void saveInstanceState(@NonNull Bundle outState) {
        super.saveInstanceState(outState);
        outState.putBoolean(getStateTag(ViewTypeCheckbox.class, TAG_IS_CHECKED), isChecked());
    }

    protected void setInitalState() {
        // Applies the "checked" flag from the model content only when it is present. This is
        // called from onCreateView after the holder exists.
        if (getModel().getContent().has("checked")) {
            setValue(String.valueOf(getModel().getContent().get("checked").getAsBoolean()));
        }
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        super.setViewEnabled(enabled);
        // Before onCreateView there is no holder, so only the parent state changes.
        if (getViewHolder() != null) {
            mCheckboxHolder.setEnabled(enabled);
        }
    }

    @Override
    protected void updateView(@NonNull EosUiViewHolder viewHolder, @Nullable String value, int mode) {
        // mode 1 updates the value, mode 2 shows an error
        if (mode == 1 && value != null && value.length() > 0) {
            if (MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA.toString().equals(iconIdentifier)) {
                // For the prefill checkbox the passed value is ignored; the stored preference
                // wins, defaulting to unchecked.
                mCheckboxHolder.setChecked(SharedPrefs.readBoolean(getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA, false));
            } else {
                mCheckboxHolder.setChecked(Boolean.parseBoolean(value));
            }
        } else if (mode == 2) {
            viewHolder.setErrorText(value);
        }
    }

    @Override
    public EosUiViewHolderCheckbox getViewHolder() {
        return mCheckboxHolder;
    }

    @Override
    protected EosUiViewHolderCheckbox onCreateView(LayoutInflater inflater, BaseLayoutField content) {
        // The backend feature chooses between a toggle-switch look and a selection look for the
        // same holder.
        int style = BackendManager.getActiveBackend().hasFeatureDisplaySwitchesInsteadOfCheckboxes() ?
                R.attr.eosUiListItemIconToggleStyle : R.attr.eosUiListItemIconSelectionStyle;

        EosUiListItem checkBoxItem = new EosUiListItem(getContext(), null,
                style);
        mCheckboxHolder = new EosUiViewHolderCheckbox(checkBoxItem);

        // Only the icon depends on the identifier. Any other identifier gets the generic "more"
        // icon.
        switch (iconIdentifier) {
            case "UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA":
                mCheckboxHolder.setIconLeftDrawable(getContext().getResources().getDrawable(R.drawable.eos_ui_ic_idcard));
                break;
            case "personalization_property":
                mCheckboxHolder.setIconLeftDrawable(getContext().getResources().getDrawable(R.drawable.eos_ui_ic_person));
                break;
            case "email_reminder":
                mCheckboxHolder.setIconLeftDrawable(getContext().getResources().getDrawable(R.drawable.eos_ui_ic_email));
                break;
            case "external_url":
                mCheckboxHolder.setIconLeftDrawable(getContext().getResources().getDrawable(R.drawable.eos_ui_ic_external_link));
                break;
            default:
                mCheckboxHolder.setIconLeftDrawable(getContext().getResources().getDrawable(R.drawable.eos_ui_ic_more));
                break;
        }
        mCheckboxHolder.setOnClickListener(this);
        mCheckboxHolder.setHeadlineText(content.getLabel());
        // Must come after mCheckboxHolder is assigned, because setValue and updateView write to
        // it.
        setInitalState();
        return mCheckboxHolder;
    }
}
