/*
 * Handles a tapped credit. Without a product nothing happens. A product found in the category tree
 * opens in a new ProductFragment. Otherwise an alert explains that the credit cannot be bought,
 * with a hint about the timetable when the product can be bought there.
 */
package de.rendavia.mticket.buyticket.product;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.model.product.BaseProduct;
import de.tickeos.mobile.android.R;

/**
 * A tapped credit opens its product when the catalogue offers it; otherwise it says why the
 * credit cannot be bought here.
 */
public final class CreditClickedHandler {
    private CreditClickedHandler() {
    }

    public static void onCreditClicked(boolean existsInCategoryTree, @Nullable BaseProduct product, TickeosActivity activity) {
        if (product == null) {
            return;
        }
        if (existsInCategoryTree) {
            // Only the identifier is passed, with no cart product, so the product screen loads the
            // product itself and starts with an empty form.
            activity.getEosFragmentManager().performFragmentTransaction(
                    new ProductFragment(product.getProductIdentifier(), null), "ProductFragment");
        } else {
            new AlertDialog.Builder(activity)
                    .setMessage(product.isPurchasableViaTimetable()
                            ? R.string.eos_ms_tickeos_credit_notpurchasable_timetable_hint
                            : R.string.eos_ms_tickeos_credit_notpurchasable_hint)
                    .setPositiveButton(R.string.eos_ms_dialog_set, null)
                    .show();
        }
    }
}
