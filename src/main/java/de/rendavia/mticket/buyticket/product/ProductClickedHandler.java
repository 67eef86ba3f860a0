/*
 * Routes a tapped product to its screen. A product with an external identifier opens
 * ExternalProductFragment, which gets the identifier as JSON and the favorite if one is given. Any
 * other product opens ProductFragment, which gets the product itself, the favorite's id and the
 * cart product. Both screens receive the origin and are shown through the activity's fragment
 * manager.
 */
package de.rendavia.mticket.buyticket.product;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.BaseFavorite;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.category_tree.ProductTreeNode;
import de.rendavia.mticket.tracking.Tracking;

/** Opens a product: an external one in ExternalProductFragment, any other in ProductFragment. */
public class ProductClickedHandler {
    private ProductClickedHandler() {
    }

    public static void onProductClicked(ProductTreeNode node, TickeosActivity activity, String trackingLabel) {
        BaseProduct product = node.getBaseProduct();
        // Tree nodes without a product are ignored. Any other node is tracked under the label and
        // opened as a "direct" click, with no favorite or cart product.
        if (product != null) {
            Tracking.getTracker().trackListItemEvent(trackingLabel, product.getTicketName());
            onProductClicked(product, null, null, activity, "direct");
        }
    }

    /** The favorite, or else the cart product, fills the form; origin tells the cart where it came from. */
    public static void onProductClicked(BaseProduct product, BaseFavorite favorite, CartProduct cartProduct,
            TickeosActivity activity, String origin) {
        Bundle args = new Bundle();
        args.putString("origin", origin);
        Fragment fragment;
        String tag;
        // An external product ignores the cart product. Its favorite goes whole to the external
        // screen, while ProductFragment gets only the favorite's id and loads the favorite again.
        if (product.getProductIdentifier().isExternalProduct()) {
            args.putString("product_identifier", GsonUtils.getGson().toJson(product.getProductIdentifier()));
            if (favorite != null) {
                args.putParcelable(ExternalProductFragment.ARG_FAVORITE, favorite);
            }
            fragment = new ExternalProductFragment();
            tag = ExternalProductFragment.TAG;
        } else {
            // The key of ExternalProductFragment is used on purpose, because
            // ProductFragment.onCreate reads the product under that same key.
            args.putParcelable(ExternalProductFragment.EXTERNAL_BASE_PRODUCT, product);
            if (favorite != null) {
                args.putLong(ProductFragment.ARG_FAVORITE_ID, favorite.getFavoriteId());
            }
            if (cartProduct != null) {
                args.putParcelable(ProductFragment.ARG_CART_PRODUCT, cartProduct);
            }
            fragment = new ProductFragment();
            tag = ProductFragment.TAG;
        }
        fragment.setArguments(args);
        activity.getEosFragmentManager().performFragmentTransaction(fragment, tag);
    }
}
