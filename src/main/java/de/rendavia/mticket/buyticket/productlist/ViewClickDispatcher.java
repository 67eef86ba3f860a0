/*
 * A single click listener class shared by several screens. The kind chosen at construction decides
 * which of six handlers runs and what type the stored target is cast to. Kinds 0 to 4 each name a
 * specific fragment, and every other kind is treated as a summary item view type. The target's
 * runtime type must match its kind, or the cast throws ClassCastException at click time.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.view.View;

import de.rendavia.mticket.buyticket.productvoucher.ProductVoucherFragment;
import de.rendavia.mticket.fragment.location.LocationFragment;
import de.rendavia.mticket.fragment.login.BaseLoginFragment;
import de.rendavia.mticket.fragment.login.purchase.PurchaseConfirmationLoginFragment;
import de.rendavia.mticket.view.viewtypes.ViewTypeSummaryItemProduct;

// Forwards a view click to the handler selected by kind.
public final class ViewClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ProductListFragment.onVoucherButtonClicked((ProductListFragment) this.target, view);
                return;
            case 1:
                ProductVoucherFragment.dispatchScanClick((ProductVoucherFragment) this.target, view);
                return;
            case 2:
                ((LocationFragment) this.target).onSubmitClick(view);
                return;
            case 3:
                BaseLoginFragment.showTConnectBottomSheet((BaseLoginFragment) this.target, view);
                return;
            case 4:
                ((PurchaseConfirmationLoginFragment) this.target).onLoginClick(view);
                return;
            // Any kind above 4, or a negative one, lands here.
            default:
                ViewTypeSummaryItemProduct.onSummaryItemClicked((ViewTypeSummaryItemProduct) this.target, view);
                return;
        }
    }
}
