/*
 * Holds one form field's string value and links it to its row, its LayoutFieldManager and its
 * validators. The manager builds the row through createView, which calls the subclass's
 * onCreateView and keeps the returned holder. setValue stores a value, shows it through updateView
 * and notifies the manager, while setCurrentValue only stores it. Before a request, hasLocalErrors
 * runs the validators and putJsonValue writes the value under the field's name in its request
 * block. Server errors and corrections come back through setError and handleCorrection, and
 * subclasses override these hooks to change how the value is shown, checked and sent.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.model.price.Correction;
import de.rendavia.mticket.model.price.ValidationError;
import de.rendavia.mticket.model.product.BaseLayoutField;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.mticket.view.UnhandledError;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolder;
import de.rendavia.mticket.view.validator.Validator;
import de.rendavia.mticket.view.validator.ValidatorList;

import java.util.ArrayList;
import java.util.Map;

/**
 * How one form field shows, edits, validates and hands on its value. The value is a string; it
 * goes into the request JSON as {requestBlock: {name: value}}. updateView's mode 1 shows a value,
 * mode 2 an error.
 */
public abstract class ViewType implements View.OnClickListener {
    /**
     * Suffix of the saved-state key of the value; see getStateTag.
     */
    private static final String TAG_VALUE = ".VALUE";

    private final LayoutFieldManager mLayoutFieldManager;
    private final ValidatorList mValidators = new ValidatorList();
    protected String iconIdentifier;
    private FieldHandler mContainerFieldHandler;
    private EosUiViewHolder mViewHolder;
    private String mValue;
    /**
     * Set by setError and setLocalValidationError and cleared only by resetError; storing or
     * showing a new value leaves it as it is.
     */
    private boolean mHasError;

    public ViewType(LayoutFieldManager lfm) {
        this(lfm, null);
    }

    public ViewType(LayoutFieldManager lfm, String iconName) {
        mLayoutFieldManager = lfm;
        // A missing icon name becomes an empty string, so iconIdentifier is not null after
        // construction.
        iconIdentifier = iconName != null ? iconName : "";
    }

    /**
     * Builds the row of this field; called once by its LayoutFieldManager. onViewCreated follows
     * once every row of the block exists.
     */
    public View createView(LayoutInflater inflater) {
        // The holder is kept before the row is returned; until then getViewHolder is null, and
        // setValue, setError and the validators take their no-row paths.
        mViewHolder = onCreateView(inflater, getModel());
        return mViewHolder.getView();
    }

    protected abstract EosUiViewHolder onCreateView(LayoutInflater inflater, BaseLayoutField content);

    public void onViewCreated() {
        String description = getModel().getDescription();
        if (description != null) {
            getViewHolder().setDescriptionText(description);
        }
    }

    public EosUiViewHolder getViewHolder() {
        return mViewHolder;
    }

    public LayoutFieldManager getLayoutFieldManager() {
        return mLayoutFieldManager;
    }

    public BaseLayoutField getModel() {
        return mLayoutFieldManager.getModel();
    }

    public Context getContext() {
        return mLayoutFieldManager.getContext();
    }

    public BaseFragment getFragment() {
        return mLayoutFieldManager.getFragment();
    }

    public void setContainerFieldHandler(FieldHandler fieldHandler) {
        mContainerFieldHandler = fieldHandler;
    }

    public FieldHandler getContainerFieldHandler() {
        return mContainerFieldHandler;
    }

    /** The handler of the fields nested in this one (sub-products); plain fields have none. */
    public FieldHandler getSubFieldHandler() {
        return null;
    }

    public String getValue() {
        return mValue;
    }

    /** Sets the value without showing it or telling the listeners. */
    public void setCurrentValue(String value) {
        mValue = value;
    }

    public void setValue(String value) {
        mValue = value;
        // Without a row the value is only stored. The manager is notified either way, after the
        // value is in place, so a listener reading getValue sees the new one.
        if (getViewHolder() != null) {
            updateView(getViewHolder(), value, 1);
        }
        mLayoutFieldManager.notifyFieldValueChanged();
    }

    public String getDefaultValueFromContent() {
        JsonObject content = getModel().getContent();
        // A "default" that is absent or JSON null gives null; any other primitive comes back as
        // its text, e.g. 3 as "3".
        return content.has("default") && !content.get("default").isJsonNull() ? content.get("default").getAsString() : null;
    }

    public void initValue() {
        // Only a field that has no value yet takes the default, so a value restored from saved
        // state or set earlier is kept.
        if (mValue == null && getDefaultValueFromContent() != null) {
            setValue(getDefaultValueFromContent());
        }
    }

    public boolean isChangable() {
        JsonObject content = getModel().getContent();
        // A field is changeable unless its content says "changeable": false.
        return !content.has("changeable") || content.get("changeable").getAsBoolean();
    }

    public boolean saveToFavorites() {
        return true;
    }

    public void putJsonValue(JsonObject container, boolean forServerRequest, boolean saveToFavorites) {
        if (mValue != null) {
            addPropertyToRequestBlock(container, mValue);
        }
    }

    protected JsonObject getRequestBlock(JsonObject container) {
        String block = getModel().getRequestBlock();
        // A block that is missing or not an object is replaced by an empty object, so every field
        // of that block writes into the same object.
        if (!container.has(block) || !container.get(block).isJsonObject()) {
            container.add(block, new JsonObject());
        }
        return container.getAsJsonObject(block);
    }

    public void addPropertyToRequestBlock(JsonObject container, String value) {
        // A second field with the same name in the same block overwrites the first one's property.
        getRequestBlock(container).addProperty(getModel().getName(), value);
    }

    public void addPropertyToRequestBlock(JsonObject container, boolean value) {
        getRequestBlock(container).addProperty(getModel().getName(), value);
    }

    public void fillSummary(Map<String, String> summary, boolean useDate) {
        if (mValue != null && !mValue.isEmpty()) {
            String label = getModel().getLabel();
            // The label names the entry, else the field name; an entry with the same key is
            // replaced.
            summary.put(label != null ? label : getModel().getName(), mValue);
        }
    }

    /** Shows a server error at the field; without a row it can't, and hands it back. */
    public UnhandledError setError(ValidationError error) {
        if (getViewHolder() == null) {
            return new UnhandledError(error);
        }
        mHasError = true;
        updateView(getViewHolder(), error.getErrorMessage(), 2);
        return null;
    }

    public boolean hasError() {
        return mHasError;
    }

    public void setLocalValidationError(String error) {
        mHasError = true;
        if (getViewHolder() != null) {
            updateView(getViewHolder(), error, 2);
        }
    }

    public void resetError() {
        mHasError = false;
        if (mViewHolder != null) {
            mViewHolder.setErrorText(null);
        }
    }

    /**
     * Runs the validators; the first that fails puts its text at the field, or among the unhandled
     * errors when the field has no row.
     */
    public boolean hasLocalErrors(boolean collectAllErrors, ArrayList<UnhandledError> unhandledErrors) {
        // Validators run in list order and the first failing one decides; the rest are not
        // checked. With no row, the error also goes into unhandledErrors so the caller can show it
        // elsewhere, and mHasError is set either way.
        for (Validator validator : mValidators) {
            if (!validator.isValid()) {
                if (getViewHolder() == null) {
                    unhandledErrors.add(new UnhandledError(new ValidationError(null, getModel().getName(), validator.getErrorText())));
                }
                setLocalValidationError(validator.getErrorText());
                return true;
            }
        }
        return false;
    }

    public void handleCorrection(Correction correction) {
        // setValue shows and announces the corrected value first; the correction message is put on
        // the row afterwards.
        setValue(correction.getValue());
        if (getViewHolder() != null) {
            getViewHolder().setCorrectionText(correction.getMessage());
        }
    }

    public boolean isRequired() {
        return getModel().isRequired();
    }

    public ValidatorList getValidators() {
        return mValidators;
    }

    public boolean isEmpty(boolean includeCheckboxes) {
        String value = getValueToValidate(includeCheckboxes);
        // A value of only spaces counts as empty, e.g. "  " trims to "".
        return value == null || value.trim().isEmpty();
    }

    public String getValueToValidate(boolean includeCheckboxes) {
        return mValue;
    }

    public boolean isFocusable() {
        return true;
    }

    public void setViewEnabled(boolean enabled) {
        if (getViewHolder() != null) {
            getViewHolder().setEnabled(enabled);
        }
    }

    protected void updateView(@NonNull EosUiViewHolder viewHolder, @Nullable String value, int mode) {
        // Mode 1 writes the value text and mode 2 the error text; any other mode does nothing.
        if (mode == 1) {
            viewHolder.setValueText(value);
        } else if (mode == 2) {
            viewHolder.setErrorText(value);
        }
    }

    @Override
    public void onClick(View v) {
        if (getViewHolder() != null) {
            onViewClick(getViewHolder());
        }
    }

    protected void onViewClick(@NonNull EosUiViewHolder viewHolder) {
    }

    public String getStateTag(Class<?> clazz, String tag) {
        // The key joins the class name, the tag, the request block and the field name, e.g.
        // ViewType with block "customer" and name "email" gives
        // "de.rendavia.mticket.view.viewtypes.ViewType.VALUE.customer.email". Fields with the same
        // name in different blocks therefore don't clash.
        return clazz.getName() + tag + "." + getModel().getRequestBlock() + "." + getModel().getName();
    }

    public void saveInstanceState(@NonNull Bundle outState) {
        outState.putString(getStateTag(ViewType.class, TAG_VALUE), mValue);
    }

    public void restoreInstanceState(Bundle savedState) {
        String tag = getStateTag(ViewType.class, TAG_VALUE);
        if (savedState.containsKey(tag)) {
            // Restoring uses setCurrentValue, so neither the row nor the manager hears of it; a
            // missing key leaves the current value alone.
            setCurrentValue(savedState.getString(tag));
        }
    }

    /** The result of a screen this field opened (e.g. the location picker). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
