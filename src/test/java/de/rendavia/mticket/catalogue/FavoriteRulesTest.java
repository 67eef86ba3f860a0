/*
 * Opens the add-favorite dialog twice for the same cart product and name, confirms each time, and
 * collects the result code that the callback reports. The first save returns resultCodeOk and the
 * second resultCodeNameExists. Only one favorite must be stored, carrying the product identifier
 * and backend key.
 */
package de.rendavia.mticket.catalogue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.buyticket.product.FavoriteManager;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.SummaryResult;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.product.BaseFavorite;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.peer.product.FavoritePeer;

/** A new favorite needs a name no other favorite has; it keeps what reopens the product filled. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteRulesTest {
    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    @Test
    public void aFavoriteNameIsUsedOnce() {
        TickeosActivity activity = Robolectric.buildActivity(TickeosActivity.class).setup().get();
        List<Integer> results = new ArrayList<>();
        CartProduct cartProduct = new CartProduct();
        cartProduct.setProductIdentifier(new ProductIdentifier("single_adult", "product"));
        // expected captures the pass number, so each wait ends only once that pass's result has
        // arrived, and the second dialog opens after the first save has finished.
        for (int i = 1; i <= 2; i++) {
            final int expected = i;
            AlertDialog dialog = FavoriteManager.showAddFavoriteDialog(results::add, activity, "Way to work", cartProduct,
                    cartProduct.getProductIdentifier(), new SummaryResult("", new java.util.LinkedHashMap<>()));
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StandInBackendRule.waitFor(() -> results.size() == expected);
            // Drains the looper so work posted after the callback, such as the dialog closing,
            // runs before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(java.util.Arrays.asList(FavoriteManager.SaveFavoriteTask.resultCodeOk,
                FavoriteManager.SaveFavoriteTask.resultCodeNameExists), results);
        List<BaseFavorite> favorites = new FavoritePeer(DatabaseProvider.getInstance(activity)).getFavorites();
        assertEquals(1, favorites.size());
        // The stored favorite keeps the identifier of the cart product it was made from and the
        // backend key demo.
        assertEquals("single_adult", favorites.get(0).getCartProduct().getProductIdentifier().getId());
        assertEquals("demo", favorites.get(0).getBackendKey());
    }
}
