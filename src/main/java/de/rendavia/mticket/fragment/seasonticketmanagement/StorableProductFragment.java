package de.rendavia.mticket.fragment.seasonticketmanagement;

import android.os.Bundle;

import androidx.annotation.Nullable;

import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.seasonticket.SeasonTicketConfig;

/**
 * The product screen for a season ticket of the customer storage: the product of the season
 * ticket, its fields filled from the ticket's config; the config and guid stay in its arguments.
 */
public class StorableProductFragment extends ProductFragment {
    public static final String ARG_PRODUCT = StorableProductFragment.class.getName() + ".PRODUCT";
    public static final String ARG_SEASON_TICKET_CONFIG = StorableProductFragment.class.getName() + ".SEASON_TICKET_CONFIG";
    public static final String ARG_GUID = StorableProductFragment.class.getName() + ".GUID";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = initArguments();
        BaseProduct product = args.getParcelable(ARG_PRODUCT);
        if (product != null) {
            args.putString("product_identifier", GsonUtils.getGson().toJson(product.getProductIdentifier()));
        }
        SeasonTicketConfig config = args.getParcelable(ARG_SEASON_TICKET_CONFIG);
        if (config != null && !args.containsKey(ARG_CART_PRODUCT)) {
            // The fields show the values the season ticket keeps.
            CartProduct cartProduct = new CartProduct();
            cartProduct.setProductIdentifier(config.getProductIdentifier());
            cartProduct.setFields(config.getValues());
            args.putParcelable(ARG_CART_PRODUCT, cartProduct);
        }
        super.onCreate(savedInstanceState);
    }
}
