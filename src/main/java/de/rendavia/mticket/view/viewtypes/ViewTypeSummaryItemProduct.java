/*
 * Shows one product of the cart on the summary screen: the row shows its label and the content
 * "price", and a tap goes through a ViewClickDispatcher. onSummaryItemClicked asks in a dialog
 * whether to remove the product. Confirming removes the cart product whose guid equals the field's
 * name from the cart price request body and calls the summary's refreshCart. The field sends
 * nothing and is not focusable.
 */
package de.rendavia.mticket.view.viewtypes;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import de.rendavia.mticket.buyticket.productlist.ViewClickDispatcher;
import de.rendavia.mticket.buyticket.summary.SummaryFragment;
import de.rendavia.mticket.model.cartprice.CartPriceRequestBody;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.BaseLayoutField;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolder;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolderListItem;
import de.tickeos.mobile.android.R;
import eos.uptrade.ui_components.EosUiListItem;

/**
 * A product of the cart in the summary (field named by the cart product's guid): its label and
 * price; a tap offers to remove it from the cart, which the summary then prices anew.
 */
public class ViewTypeSummaryItemProduct extends ViewType {

    /**
     * The kind passed to the ViewClickDispatcher of this row.
     */
    private static final int KIND_SUMMARY_ITEM = 5;

    public ViewTypeSummaryItemProduct(LayoutFieldManager lfm) {
        super(lfm);
    }

    public static void onSummaryItemClicked(ViewTypeSummaryItemProduct viewType, View view) {
        viewType.askToRemove();
    }

    private void askToRemove() {
        new AlertDialog.Builder(getContext())
                .setTitle(getModel().getLabel())
                .setMessage(R.string.eos_ms_summary_remove_product)
                .setPositiveButton(R.string.eos_ms_dialog_set, (dialog, which) -> removeFromCart())
                .setNegativeButton(R.string.eos_ms_dialog_cancel, null)
                .show();
    }

    private void removeFromCart() {
        // Outside a SummaryFragment, confirming does nothing.
        if (getFragment() instanceof SummaryFragment) {
            SummaryFragment summary = (SummaryFragment) getFragment();
            CartPriceRequestBody body = summary.getCartContextProvider().getCartContext().getCartPriceRequestBody();
            for (CartProduct product : body.getCart().getProducts()) {
                // Only the first product with a matching guid is removed, and the loop stops right
                // after changing the list it walks.
                if (product.getGuid().equals(getModel().getName())) {
                    body.getCart().getProducts().remove(product);
                    break;
                }
            }
            // The cart is priced anew even when no product matched.
            summary.refreshCart();
        }
    }

    @Override
    protected EosUiViewHolder onCreateView(LayoutInflater inflater, BaseLayoutField content) {
        EosUiViewHolderListItem holder = new EosUiViewHolderListItem(new EosUiListItem(getContext()));
        holder.setHeadlineText(content.getLabel());
        JsonObject json = content.getContent();
        // The price is shown as given in the content, with no formatting here.
        if (json.has("price")) {
            holder.setValueText(json.get("price").getAsString());
        }
        holder.setOnClickListener(new ViewClickDispatcher(this, KIND_SUMMARY_ITEM));
        return holder;
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    @Override
    public void putJsonValue(JsonObject container, boolean forServerRequest, boolean saveToFavorites) {
    }
}
