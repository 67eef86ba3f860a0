/*
 * Checkbox field for personalization whose checked state decides whether the other default-type
 * fields in the same block are shown; checked means not personalized and hides them. The sibling
 * fields are found once and cached, then shown or hidden and cleared of errors on each change.
 * When the box becomes unchecked and contacts permission is granted, a dialog offers manual entry
 * or the address book. Its negative button opens the contact picker through the fragment.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.PermissionUtils;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolder;
import de.rendavia.mticket.view.fieldtype.FieldTypeDefault;
import de.tickeos.mobile.android.R;

import java.util.ArrayList;
import java.util.Map;

public class ViewTypeCheckBoxPersonalization extends ViewTypeDialogCheckbox implements IViewTypePersonalizationSwitch {

    private final static String TAG = "ViewTypeCheckBoxPersonalization";
    private final ArrayList<LayoutFieldManager> mPersonalizationViews = new ArrayList<>();
    private boolean mViewsFound = false;


    public ViewTypeCheckBoxPersonalization(LayoutFieldManager layoutFieldManager) {
        super(layoutFieldManager, "personalization_property");
    }

    @Override
    public void fillSummary(Map<String, String> summary, boolean isSummary) {
        // Nothing to do
    }

    /**
     * Passing true hides the siblings (GONE) and false shows them. The first call scans the block
     * and keeps only FieldTypeDefault fields; every other type is logged and left alone. Later
     * calls reuse that cached list, so fields added to the block afterwards are not picked up.
     */
    private void setChildVisibility(boolean visible) {
        int visibility = visible ? View.GONE : View.VISIBLE;
        if (mViewsFound) {
            for (LayoutFieldManager f : mPersonalizationViews) {
                f.getViewType().getViewHolder().getView().setVisibility(visibility);
                f.getViewType().resetError();
            }
        } else {
            mViewsFound = true;
            for (LayoutFieldManager f : getLayoutFieldManager().getBlock().getLayoutFieldManagerList()) {
                if (f.getFieldType() instanceof FieldTypeDefault) {
                    f.getViewType().getViewHolder().getView().setVisibility(visibility);
                    f.getViewType().resetError();
                    mPersonalizationViews.add(f);
                } else {
                    LogCat.w(TAG, "setChildVisibility: viewType=" + f.getViewType());
                }
            }
        }
    }

    @Override
    public boolean isPersonalized() {
        // Inverted on purpose: a checked box means the ticket is not personalized.
        return !isChecked();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // the "address book" button opens the contact picker
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
            getFragment().showContactPicker();
        }
        // Every button, including the negative one after opening the picker, is still passed on to
        // the parent handler.
        super.onClick(dialog, which);
    }

    @Override
    public void onViewClick(@NonNull EosUiViewHolder viewHolder) {
        super.onViewClick(viewHolder);

        // Runs after super has toggled the box, so this sees the new state. Without contacts
        // permission no dialog appears.
        if (!isChecked()) {
            if (PermissionUtils.hasContactsPermission(getContext())) {
                showDialog();
            }
        }
    }

    @Override
    public void onViewCreated() {
        setChildVisibility(isChecked());
    }

    @Override
    protected void setInitalState() {
        // Starts checked, so the personal-data fields are hidden once onViewCreated applies
        // visibility.
        getViewHolder().setChecked(true);
    }

    @Override
    public void setValue(String value) {
        // Only the exact strings "true" and "false" are taken as they are. "{}" counts as checked,
        // and any other string, e.g. "abc", shows the fields and stores "false". A null value
        // throws in equals.
        if (value.equals("true") || value.equals("false")) {
            setChildVisibility(Boolean.parseBoolean(value));
            super.setValue(value);
        } else if (value.equals("{}")) {
            setChildVisibility(true);
            super.setValue("true");
        } else {
            setChildVisibility(false);
            super.setValue("false");
        }
    }

    @Override
    public void buildDialog(@NonNull AlertDialog.Builder builder) {
        // The dialog has no title. Both buttons route back to onClick above.
        builder.setTitle(null);
        builder.setMessage(getContext().getResources().getString(R.string.eos_ms_contact_chooser_title));
        builder.setPositiveButton(R.string.eos_ms_contact_chosser_insert_manually, this);
        builder.setNegativeButton(R.string.eos_ms_contact_chooser_address_book, this);
    }

}
