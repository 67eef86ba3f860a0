/*
 * Builds the summary row of one redeemed voucher and handles its removal. onCreateView makes a
 * list item with the field label and, when the content has one, the price text; a tap calls
 * askToRemove. askToRemove only acts inside a SummaryFragment: it takes the cart price request
 * body from that fragment's cart context and shows a confirmation dialog. The dialog's positive
 * listener receives this view type and that body. removeVoucher then drops the voucher whose code
 * equals the field name and asks the summary to refresh the cart.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.DialogInterface;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import de.rendavia.mticket.buyticket.productvoucher.ProductVoucherClickListener;
import de.rendavia.mticket.buyticket.summary.SummaryFragment;
import de.rendavia.mticket.model.cartprice.CartPriceRequestBody;
import de.rendavia.mticket.model.cartprice.Voucher;
import de.rendavia.mticket.model.product.BaseLayoutField;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolder;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolderListItem;
import de.tickeos.mobile.android.R;
import eos.uptrade.ui_components.EosUiListItem;

/**
 * A redeemed voucher in the summary (field named by its code) with its discount; a tap offers to
 * take it out of the cart, which the summary then prices anew.
 */
public class ViewTypeSummaryItemVoucher extends ViewType {

    /**
     * Passed to ProductVoucherClickListener along with this view type and the body; the value
     * itself is not interpreted here.
     */
    private static final int KIND_SUMMARY_VOUCHER = 3;

    public ViewTypeSummaryItemVoucher(LayoutFieldManager lfm) {
        super(lfm);
    }

    /**
     * A static entry point that forwards to removeVoucher; the dialog and which arguments play no
     * part in it.
     */
    public static void onVoucherDialogClick(ViewTypeSummaryItemVoucher viewType, CartPriceRequestBody body,
                                            DialogInterface dialog, int which) {
        viewType.removeVoucher(body);
    }

    private void removeVoucher(CartPriceRequestBody body) {
        // Only the first voucher whose code equals the field name is removed. The break ends the
        // loop right after the list it walks has changed. If no voucher matches, the cart is still
        // refreshed.
        for (Voucher voucher : body.getCart().getVouchers()) {
            if (voucher.getCode().equals(getModel().getName())) {
                body.getCart().getVouchers().remove(voucher);
                break;
            }
        }
        ((SummaryFragment) getFragment()).refreshCart();
    }

    private void askToRemove() {
        // Outside the summary there is no cart to change, so a tap does nothing.
        if (!(getFragment() instanceof SummaryFragment)) {
            return;
        }
        CartPriceRequestBody body = ((SummaryFragment) getFragment()).getCartContextProvider()
                .getCartContext().getCartPriceRequestBody();
        new AlertDialog.Builder(getContext())
                .setTitle(getModel().getLabel())
                .setMessage(R.string.eos_ms_summary_remove_voucher)
                .setPositiveButton(R.string.eos_ms_dialog_set, new ProductVoucherClickListener(this, body, KIND_SUMMARY_VOUCHER))
                .setNegativeButton(R.string.eos_ms_dialog_cancel, null)
                .show();
    }

    @Override
    protected EosUiViewHolder onCreateView(LayoutInflater inflater, BaseLayoutField content) {
        EosUiViewHolderListItem holder = new EosUiViewHolderListItem(new EosUiListItem(getContext()));
        holder.setHeadlineText(content.getLabel());
        JsonObject json = content.getContent();
        // Without a "price" entry the row shows the label only.
        if (json.has("price")) {
            holder.setValueText(json.get("price").getAsString());
        }
        holder.setOnClickListener(v -> askToRemove());
        return holder;
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    /**
     * Writes nothing, so this row adds no value to a server request or to favourites.
     */
    @Override
    public void putJsonValue(JsonObject container, boolean forServerRequest, boolean saveToFavorites) {
    }
}
