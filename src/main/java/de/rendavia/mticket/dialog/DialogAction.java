package de.rendavia.mticket.dialog;

import android.content.Context;
import android.content.DialogInterface;

import de.rendavia.mticket.common.LogCat;

/**
 * A button action of a server-defined error dialog, chosen by its identifier.
 */
public abstract class DialogAction implements DialogInterface.OnClickListener {

    private static final String TAG = "DialogAction";

    /** Identifier of {@link ResubmitMailAction}. */
    public static final String IDENTIFIER_RESUBMIT_MAIL = "resubmit_mail";

    private final Context mContext;

    protected DialogAction(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    protected abstract void execute(DialogInterface dialog);

    @Override
    public void onClick(DialogInterface dialog, int which) {
        execute(dialog);
    }

    /**
     * @return the action for the identifier, or null (the button only closes the dialog)
     */
    public static DialogInterface.OnClickListener createFromIdentifier(Context context, String identifier) {
        if (IDENTIFIER_RESUBMIT_MAIL.equals(identifier)) {
            return new ResubmitMailAction(context);
        }
        LogCat.e(TAG, "unknown dialog action " + identifier);
        return null;
    }
}
