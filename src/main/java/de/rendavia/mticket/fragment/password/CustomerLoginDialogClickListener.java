/*
 * Dialog button listener that forwards a click to a static handler of
 * CustomerLoginCredentialsFragment chosen by type: 0 saves, 1 leaves without saving, and any other
 * value only dismisses the dialog.
 */
package de.rendavia.mticket.fragment.password;

import android.content.DialogInterface;

public final class CustomerLoginDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;

    public CustomerLoginDialogClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
            {
                // Each branch casts target to CustomerLoginCredentialsFragment, so any other
                // target object makes the cast throw a ClassCastException.
                CustomerLoginCredentialsFragment.onSaveClicked((CustomerLoginCredentialsFragment) target, dialog, which);
                return;
            }
            case 1:
            {
                CustomerLoginCredentialsFragment.onDismissClicked((CustomerLoginCredentialsFragment) target, dialog, which);
                return;
            }
            default:
            {
                CustomerLoginCredentialsFragment.onOkClicked((CustomerLoginCredentialsFragment) target, dialog, which);
                return;
            }
        }
    }
}
