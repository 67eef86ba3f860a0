/*
 * Lets the user pick a location and keeps it as the field's value in JSON text. A tap starts the
 * host app's picker intent when one is set, otherwise the library's LocationFragment. Both target
 * the form's fragment with REQUEST_LOCATION and carry a FieldIdentifier of this field.
 * onActivityResult takes the chosen location, stores its JSON through setValue and clears any
 * error. For display and the summary, the JSON is turned back into the location's complete name,
 * and putJsonValue sends it as a JSON object. A value that is not JSON text passes through as a
 * plain string.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.Intent;
import android.location.Criteria;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.TICKeosMobileShopLocation;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.fragment.location.LocationFragment;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.location.BaseLocation;
import de.rendavia.mticket.model.product.BaseLayoutField;
import de.rendavia.mticket.view.FieldIdentifier;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolder;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolderListItem;
import de.rendavia.mticket.view.validator.RequiredValidator;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * The location field of a product form. A tap opens the host's location picker (set through
 * TickeosLibrary.setLocationPickerIntent, behind its licence), else the library's LocationFragment,
 * which searches the field's content "url" for autocompletion. The chosen location is the value as
 * its JSON text (as FieldHandler.fillFields sets objects), shown by its name and sent as an object.
 */
public class ViewTypeLocation extends ViewType {
    /**
     * Request code under which both pickers return their result to the form's fragment.
     */
    public static final int REQUEST_LOCATION = 40;

    public ViewTypeLocation(LayoutFieldManager lfm, String iconName) {
        super(lfm, iconName);
        // A required field gets a RequiredValidator, so an empty value fails with the generic
        // required message.
        if (isRequired()) {
            getValidators().add(new RequiredValidator(this, getContext().getString(R.string.eos_ms_validator_required)));
        }
    }

    /** A station-level position is enough: coarse accuracy at low power. */
    public static Criteria createLocationCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    @Override
    protected EosUiViewHolder onCreateView(LayoutInflater inflater, BaseLayoutField content) {
        EosUiViewHolderListItem holder = new EosUiViewHolderListItem(new EosUiListItem(getContext(), null, R.attr.eosUiListItemIconLabelStyle));
        holder.setHeadlineText(content.getLabel());
        holder.setOnClickListener(this);
        return holder;
    }

    @Override
    protected void onViewClick(@NonNull EosUiViewHolder viewHolder) {
        Intent hostPicker = TickeosLibraryInternal.getLocationPickerIntent();
        // The extra goes onto a copy made with new Intent, leaving the intent that
        // getLocationPickerIntent returned unchanged.
        if (hostPicker != null) {
            // the field goes along; TickeosLibrary.setLocationResult hands it back
            getFragment().startActivityForResult(new Intent(hostPicker)
                    .putExtra(BaseFragment.ARG_FIELD, new FieldIdentifier(getLayoutFieldManager())), REQUEST_LOCATION);
            return;
        }
        JsonObject content = getModel().getContent();
        // The picker gets the content "url" when present, else null, together with the field's
        // label.
        LocationFragment picker = new LocationFragment(content.has("url") ? content.get("url").getAsString() : null, null,
                new ArrayList<>(), getModel().getLabel());
        // handed back with the result, so the form finds this field again
        picker.initArguments().putParcelable(BaseFragment.ARG_FIELD, new FieldIdentifier(getLayoutFieldManager()));
        picker.setTargetFragment(getFragment(), REQUEST_LOCATION);
        getFragment().startFragment(picker, LocationFragment.TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A location from the host's picker wins over the library picker's list; it is rebuilt as
        // a BaseLocation from its id, name, region and coordinates.
        ArrayList<BaseLocation> chosen = data.getParcelableArrayListExtra(LocationFragment.RESULT_LOCATION);
        TICKeosMobileShopLocation host = (TICKeosMobileShopLocation) data.getSerializableExtra(TickeosLibrary.EXTRA_LOCATION);
        if (host != null) {
            chosen = new ArrayList<>(Collections.singletonList(new BaseLocation(host.getId(), host.getName(), host.getRegion(),
                    host.getLatitude(), host.getLongitude())));
        }
        // Only the first location of the list is kept; an empty or missing list changes nothing,
        // the error included.
        if (chosen != null && !chosen.isEmpty()) {
            resetError();
            setValue(GsonUtils.getGson().toJson(chosen.get(0)));
        }
    }

    /** The chosen location, or null for none or a plain name (e.g. from a preset). */
    private static BaseLocation toLocation(String value) {
        // Only text starting with "{" after trimming is parsed. For example, "Hauptbahnhof" gives
        // null, while a location's JSON gives back the BaseLocation.
        return value != null && value.trim().startsWith("{") ? GsonUtils.getGson().fromJson(value, BaseLocation.class) : null;
    }

    private static String toName(String value) {
        BaseLocation location = toLocation(value);
        return location != null ? location.getCompleteName() : value;
    }

    @Override
    protected void updateView(@NonNull EosUiViewHolder viewHolder, @Nullable String value, int mode) {
        // Only shown values are turned into names; error texts in mode 2 pass through unchanged.
        super.updateView(viewHolder, mode == 1 ? toName(value) : value, mode);
    }

    @Override
    public void fillSummary(Map<String, String> summary, boolean useDate) {
        if (getValue() != null && !getValue().isEmpty()) {
            summary.put(getModel().getLabel() != null ? getModel().getLabel() : getModel().getName(), toName(getValue()));
        }
    }

    @Override
    public void putJsonValue(JsonObject container, boolean forServerRequest, boolean saveToFavorites) {
        BaseLocation location = toLocation(getValue());
        if (location != null) {
            // A parsed location goes in as a nested JSON object rather than as its text; a plain
            // name falls back to the base class and is sent as a string.
            getRequestBlock(container).add(getModel().getName(), GsonUtils.getGson().toJsonTree(location));
        } else {
            super.putJsonValue(container, forServerRequest, saveToFavorites);
        }
    }
}
