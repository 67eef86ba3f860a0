/*
 * Dialog button listener whose action is fixed by the id given at construction: id 0 dismisses the
 * dialog and any other id does nothing. PRIMARY and SECONDARY are shared instances for ids 0 and
 * 1.
 */
package de.rendavia.mticket.options;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public static final DialogClickListener PRIMARY = new DialogClickListener(0);
    public static final DialogClickListener SECONDARY = new DialogClickListener(1);
    public final int actionId;

    public DialogClickListener(int actionId) {
        this.actionId = actionId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The clicked button index is ignored, so only the construction id decides what happens.
        switch (this.actionId) {
            case 0:
                dialog.dismiss();
                return;
            default:
                return;
        }
    }
}
