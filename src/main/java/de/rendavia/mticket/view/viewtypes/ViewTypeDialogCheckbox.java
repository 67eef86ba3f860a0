/*
 * Gives a checkbox field a dialog whose content subclasses fill in through buildDialog and whose
 * button presses they answer in onClick.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.view.LayoutFieldManager;

/** A checkbox field that can ask something in a dialog, which subclasses build and answer. */
public class ViewTypeDialogCheckbox extends ViewTypeCheckbox implements DialogInterface.OnClickListener {
    public ViewTypeDialogCheckbox(LayoutFieldManager lfm, String iconName) {
        super(lfm, iconName);
    }

    public void buildDialog(@NonNull AlertDialog.Builder builder) {
    }

    public void showDialog() {
        // Unlike ViewTypeAlertDialog, each call builds and shows a new dialog, so buildDialog runs
        // every time.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        buildDialog(builder);
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
