package de.rendavia.mticket.fragment.seasonticketmanagement;

import android.os.Bundle;

import androidx.annotation.Nullable;

import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.model.product.BaseProduct;

/**
 * The product screen for a season ticket of the customer storage: the product of the season
 * ticket, with the ticket's config and guid in its arguments.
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
        super.onCreate(savedInstanceState);
    }
}
