/*
 * Routes a dialog button click to one of three fragments' handlers. An integer kind, fixed at
 * construction, picks the handler, so one listener class serves several dialogs.
 */
package de.rendavia.mticket.buyticket.product;

import android.content.DialogInterface;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.buyticket.productvoucher.ProductVoucherFragment;
import de.rendavia.mticket.fragment.login.purchase.PurchaseConfirmationLoginFragment;

public final class ProductDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 sends clicks to ProductFragment and 1 to ProductVoucherFragment; any other value sends
     * them to PurchaseConfirmationLoginFragment.
     */
    public final int kind;
    public final Object target;

    /**
     * The fragment passed in must be the class that kind selects. onClick casts it, and a mismatch
     * throws ClassCastException only when a button is clicked.
     */
    public ProductDialogClickListener(BaseCartFragment baseCartFragment, int kind) {
        this.kind = kind;
        this.target = baseCartFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // kind selects which fragment's dialog handler receives the click
        switch (this.kind) {
            case 0:
                ProductFragment.onDialogButtonClicked((ProductFragment) this.target, dialogInterface, i);
                return;
            case 1:
                ProductVoucherFragment.dispatchNoProductDialogClick((ProductVoucherFragment) this.target, dialogInterface, i);
                return;
            default:
                ((PurchaseConfirmationLoginFragment) this.target).dismissDialogAndPopBack(dialogInterface, i);
                return;
        }
    }
}
