/*
 * Routes a dialog button press to one of two static SummaryFragment handlers, chosen by the kind
 * given at construction.
 */
package de.rendavia.mticket.buyticket.summary;

import android.content.DialogInterface;

public final class SummaryClickListener implements DialogInterface.OnClickListener {
    public final SummaryFragment fragment;
    public final int kind;

    public SummaryClickListener(SummaryFragment summaryFragment, int kind) {
        this.kind = kind;
        this.fragment = summaryFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kind 0 handles the clear-cart confirmation, and every other value, not only 1, goes to
        // the old-products handler.
        switch (this.kind) {
            case 0:
                SummaryFragment.onClearCartDialogConfirmed(this.fragment, dialogInterface, i);
                return;
            default:
                SummaryFragment.onOldProductsDialogConfirmed(this.fragment, dialogInterface, i);
                return;
        }
    }
}
