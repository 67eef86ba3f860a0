package de.rendavia.mticket.helper;

import android.content.Context;

import de.rendavia.mticket.CustomInfoDialog;
import de.rendavia.mticket.EosFragmentManager;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.tickeos.mobile.android.R;

/**
 * Handles the backend's answer that a product of the cart is no longer sold (HTTP 404 to a cart
 * request): the cart's products are dropped, the user is told, and the screens go back to the
 * start.
 */
public class ProductNotFoundHelper {

    private static final int PRODUCT_NOT_FOUND = 404;

    private final Context mContext;
    private final EosFragmentManager mFragmentManager;
    private final CartContextProvider mCartContextProvider;

    public ProductNotFoundHelper(Context context, EosFragmentManager fragmentManager, CartContextProvider cartContextProvider) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mCartContextProvider = cartContextProvider;
    }

    /**
     * @return whether the status was a product-not-found answer (and so is handled)
     */
    public boolean handleResponseStatus(HttpResponseStatus status) {
        if (status.getStatusCode() != PRODUCT_NOT_FOUND) {
            return false;
        }
        if (mCartContextProvider.getCartContext().getCartPriceRequestBody() != null) {
            mCartContextProvider.getCartContext().getCartPriceRequestBody().getCart().clearProducts();
        }
        CustomInfoDialog.build(mContext)
                .setTitle(R.string.eos_ms_dialog_product_not_found_title)
                .setMessage(status.getServerMessage() != null ? status.getServerMessage()
                        : mContext.getString(R.string.eos_ms_dialog_product_not_found))
                .setPositiveButton(R.string.eos_ms_dialog_set, (dialog, which) -> mFragmentManager.showFragmentAfterPurchase(false))
                .show();
        return true;
    }
}
