package de.rendavia.mticket;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

/**
 * Base of the library's dialogs: builders with the library's defaults.
 */
public class CustomDialog extends AlertDialog {

    @Deprecated
    public CustomDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message);
    }

    public static AlertDialog.Builder build(Context context) {
        return new AlertDialog.Builder(context).setCancelable(true);
    }

    /**
     * Sets the single (positive) button of a builder.
     */
    public static AlertDialog.Builder setDefaultButton(AlertDialog.Builder builder, @StringRes int textId,
                                                       DialogInterface.OnClickListener listener) {
        return builder.setPositiveButton(textId, listener);
    }
}
