/*
 * Opens a dialog when the field's row is tapped: onViewClick calls showDialog. On its first call,
 * showDialog builds the dialog from a builder titled with the field's label and passed through the
 * buildDialog hook, then keeps it. Later taps show that same dialog again, so buildDialog runs
 * once per field.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolder;

/** A field edited in a dialog that opens when its row is tapped. */
public abstract class ViewTypeAlertDialog extends ViewType implements DialogInterface.OnClickListener {
    private AlertDialog mDialog;

    public ViewTypeAlertDialog(LayoutFieldManager lfm, String iconName) {
        super(lfm, iconName);
    }

    public AlertDialog.Builder buildDialog(AlertDialog.Builder builder) {
        return builder;
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

    public void showDialog() {
        if (mDialog == null) {
            mDialog = buildDialog(new AlertDialog.Builder(getContext()).setTitle(getModel().getLabel())).create();
        }
        mDialog.show();
    }

    @Override
    protected void onViewClick(@NonNull EosUiViewHolder viewHolder) {
        showDialog();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onDestroy() {
        // A dialog still showing is dismissed when the field is destroyed, so its window does not
        // outlive the screen.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }
}
