/*
 * Routes a dialog button or list click to one of four handlers, picked by argument when the
 * listener is built, and casts kind and target to the types that handler expects. The dialog and
 * the clicked index are passed on unchanged, except in case 2, which uses only target.
 */
package de.rendavia.mticket.buyticket.productvoucher;

import android.content.Context;
import android.content.DialogInterface;

import de.rendavia.mticket.fragment.location.LocationFragment;
import de.rendavia.mticket.model.cartprice.CartPriceRequestBody;
import de.rendavia.mticket.model.location.BaseLocation;
import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.view.viewtypes.ViewTypeSummaryItemVoucher;

import java.util.List;

public final class ProductVoucherClickListener implements DialogInterface.OnClickListener {

    // Selects which dialog handler receives the click
    public final int argument;

    /**
     * Receiver of the routed click. Its runtime type must match the argument case, or onClick
     * throws ClassCastException when the click arrives.
     */
    public final Object kind;

    /**
     * Payload handed to the handler. By case it is a voucher product list, a location, a context
     * or a cart request body.
     */
    public final Object target;

    public ProductVoucherClickListener(Object owner, Object obj, int i) {
        this.argument = i;
        this.kind = owner;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.argument) {
            case 0:
                ProductVoucherFragment.onVoucherProductSelected((ProductVoucherFragment) this.kind, (List) this.target, dialogInterface, i);
                return;
            case 1:
                ((LocationFragment) this.kind).onHistoryItemDelete((BaseLocation) this.target, dialogInterface, i);
                return;
            case 2:
                ((BaseOptionFragment) this.kind).logout((Context) this.target);
                return;
            // Any argument other than 0, 1 or 2 lands here.
            default:
                ViewTypeSummaryItemVoucher.onVoucherDialogClick((ViewTypeSummaryItemVoucher) this.kind, (CartPriceRequestBody) this.target, dialogInterface, i);
                return;
        }
    }
}
