/*
 * Drives the library's activity under Robolectric through the catalogue screens. Most tests first
 * run a forced manifest sync, then open a fragment through the activity's fragment manager. They
 * wait for asynchronous loads with StandInBackendRule.waitFor, then click rows and dialog buttons
 * and check what the views and the favorite database show. idle drains the main looper so work
 * queued by a click or a transaction has run before a check. laidOut gives a RecyclerView a fixed
 * size so it creates the child rows that clickRow and favRow read by position.
 */
package de.rendavia.mticket.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.buy.PaymentScreenTest;
import de.rendavia.mticket.buyticket.favorite.FavoriteListFragment;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListViewModel;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.buyticket.productlist.ProductListPagerFragment;
import de.rendavia.mticket.peer.product.FavoritePeer;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.BaseFavorite;

import eos.uptrade.ui_components.EosUiListItem;
import eos.uptrade.ui_components.EosUiListItemProduct;

@RunWith(RobolectricTestRunner.class)
/**
 * The catalogue screens from the library's activity, on the component DaggerMainComponent wires:
 * browse and save a favorite, favorites list, external product, product tabs, dashboard.
 */
public class CatalogueScreensTest {
    /**
     * JUnit only applies a rule held in a public field; the dashboard test also uses it to sign a
     * customer in before syncing.
     */
    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    /**
     * Runs the tasks queued on the main looper, so dialogs and fragment transactions posted by a
     * click exist before the test looks for them.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looked up afresh on every call because each navigation step replaces the fragment and with
     * it the list view; it returns null until a list is in the view tree, which the wait
     * conditions check first.
     */
    public static RecyclerView list(TickeosActivity a) {
        return a.findViewById(de.tickeos.mobile.android.R.id.listView);
    }

    /**
     * A RecyclerView creates child views for its rows only after measure and layout; with an exact
     * 1000 by 3000 pixel size, the rows that fit in that height become children that getChildAt
     * can reach.
     */
    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv;
    }

    /**
     * Clicks the first laid-out row whose headline equals the text and drains the looper so the
     * navigation it triggers starts. Each child is cast to EosUiListItemProduct, so it only suits
     * lists of product rows. With rows "A" and "B" and headline "C", it fails with "C not in
     * A|B|".
     */
    public static void clickRow(TickeosActivity a, String headline) {
        RecyclerView rv = laidOut(list(a));
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            EosUiListItemProduct row = (EosUiListItemProduct) rv.getChildAt(i);
            seen.append(row.getHeadlineText()).append("|");
            if (headline.contentEquals(row.getHeadlineText())) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(headline + " not in " + seen);
    }

    /**
     * Drills down three catalogue levels: the waits expect 3 top rows, 1 row under "Day tickets"
     * and 2 under "Regional". It then sets the date field, saves the product as a favorite and
     * reads the favorite back from the database.
     */
    @Test
    public void drillDownOpenFillAndSaveAsFavorite() {
        Context ctx = RuntimeEnvironment.getApplication();
        sync(ctx);
        TickeosActivity a = Robolectric.buildActivity(TickeosActivity.class).setup().get();
        a.getEosFragmentManager().performFragmentTransaction(new ProductListFragment(), "ProductListFragment");
        // The list fills asynchronously after the transaction, so the condition checks the view,
        // then its adapter, then the row count, and never dereferences null while the data is
        // still loading.
        StandInBackendRule.waitFor(() -> list(a) != null && list(a).getAdapter() != null && list(a).getAdapter().getItemCount() == 3);
        clickRow(a, "Day tickets");
        StandInBackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 1);
        clickRow(a, "Regional");
        StandInBackendRule.waitFor(() -> list(a).getAdapter().getItemCount() == 2);
        clickRow(a, "Day ticket regional");
        StandInBackendRule.waitFor(() -> a.getEosFragmentManager().getFragment("ProductFragment") != null && a.findViewById(de.tickeos.mobile.android.R.id.tickeos_product_inflation_area) != null
                && ((ViewGroup) a.findViewById(de.tickeos.mobile.android.R.id.tickeos_product_inflation_area)).getChildCount() > 0);
        ViewGroup area = a.findViewById(de.tickeos.mobile.android.R.id.tickeos_product_inflation_area);
        // The product form is inflated into the area; row 1 of its first child is the date field,
        // and clicking it opens an input dialog.
        EosUiListItem dateRow = (EosUiListItem) ((ViewGroup) area.getChildAt(0)).getChildAt(1);
        dateRow.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The input field is reached by layout position: it is the third child of the parent of
        // the dialog_error view, so reordering that dialog layout breaks this lookup.
        EditText edit = (EditText) ((ViewGroup) dialog.findViewById(de.tickeos.mobile.android.R.id.dialog_error).getParent()).getChildAt(2);
        edit.setText("2026-12-24");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The row's label shows exactly the text confirmed in the dialog.
        assertEquals("2026-12-24", dateRow.getLabel().toString());
        a.findViewById(de.tickeos.mobile.android.R.id.tickeos_favorite_add_button).performClick();
        idle();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepts the name dialog as prefilled; the assertions below show that the prefilled name
        // is the product's title.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The one-element array lets the lambda keep the list from its last poll for the
        // assertions, since a captured local must be effectively final.
        List<BaseFavorite>[] favs = new List[1];
        StandInBackendRule.waitFor(() -> !(favs[0] = new FavoritePeer(DatabaseProvider.getInstance(ctx)).getFavorites()).isEmpty());
        assertEquals("Day ticket regional", favs[0].get(0).getFavoriteName());
        // The saved cart product holds the chosen value under the field key validation_date.
        assertEquals("2026-12-24", favs[0].get(0).getCartProduct().getFields().get("validation_date").getAsString());
    }

    /**
     * Once the activity is destroyed, removing the view model's sync listener must return false,
     * which the test takes to mean that the listener is no longer registered.
     */
    @Test
    public void leavingTheProductListReleasesItsSyncListener() {
        ActivityController<TickeosActivity> c = Robolectric.buildActivity(TickeosActivity.class).setup();
        c.get().getEosFragmentManager().performFragmentTransaction(new ProductListFragment(), "ProductListFragment");
        idle();
        // Using the fragment as the owner returns the view model instance that the fragment itself
        // uses, not a fresh one.
        ProductListViewModel vm = new ViewModelProvider(c.get().getEosFragmentManager().getFragment("ProductListFragment")).get(ProductListViewModel.class);
        c.destroy();
        assertFalse(TickeosLibraryInternal.removeProductSyncEventListener(vm.getProductSyncListener()));
    }

    /**
     * Registers a listener that sets the flag on either outcome, then starts a forced manifest
     * sync and waits for the flag. A failed sync also returns here, and the later list waits are
     * left to fail.
     */
    private static void sync(Context ctx) {
        boolean[] done = {false};
        TickeosLibrary.addProductSyncEventListener(new de.rendavia.mticket.TickeosLibraryProductSyncEventListener() {
            public void onProductSyncFailed(int e) { done[0] = true; }
            public void onProductSyncFinished() { done[0] = true; }
        });
        TickeosLibrary.syncManifest(ctx, true);
        StandInBackendRule.waitFor(() -> done[0]);
    }

    /**
     * Saves a favorite straight through FavoritePeer, bypassing the UI. It points at product
     * day_regional with backend key demo. The day goes into the fields JSON as validation_date and
     * into the summary under "Day", which the list shows as the subtitle "Day: " followed by the
     * day.
     */
    private static BaseFavorite favorite(Context ctx, String name, String day) {
        BaseFavorite f = new BaseFavorite();
        f.setFavoriteName(name);
        f.setBackendKey("demo");
        f.setProductIdentifier(new de.rendavia.mticket.model.product.ProductIdentifier("day_regional", "product"));
        f.setFavoriteJsonFields("{\"product\":{\"id\":\"day_regional\",\"type\":\"product\"},\"fields\":{\"validation_date\":\"" + day + "\"}}");
        f.setFavoriteJsonFieldSummary("{\"title\":\"\",\"values\":{\"Day\":\"" + day + "\"}}");
        new FavoritePeer(DatabaseProvider.getInstance(ctx)).save(f);
        return f;
    }

    static RecyclerView favList(TickeosActivity a) {
        return a.findViewById(de.tickeos.mobile.android.R.id.tickeos_favorite_listview);
    }

    /**
     * Rows are read by position after layout, so index 0 is the first row in the adapter's order;
     * the rename checks depend on that order.
     */
    static EosUiListItem favRow(TickeosActivity a, int i) {
        RecyclerView rv = laidOut(favList(a));
        return (EosUiListItem) rv.getChildAt(i);
    }

    /**
     * Stores two favorites before the list opens. Rename, delete and open are then reached through
     * the long-click options dialog, in which item 0 renames and item 1 deletes.
     */
    @Test
    public void favoritesListOpenRenameDelete() {
        Context ctx = RuntimeEnvironment.getApplication();
        sync(ctx);
        favorite(ctx, "Christmas", "2026-12-24");
        favorite(ctx, "New year", "2027-01-01");
        TickeosActivity a = Robolectric.buildActivity(TickeosActivity.class).setup().get();
        a.getEosFragmentManager().performFragmentTransaction(new FavoriteListFragment(), "FavoriteListFragment");
        StandInBackendRule.waitFor(() -> favList(a) != null && favList(a).getAdapter().getItemCount() == 2);
        assertEquals("Christmas", favRow(a, 0).getHeadlineText().toString());
        assertEquals("Day: 2026-12-24", favRow(a, 0).getSubtitleText().toString());
        // Rename to a taken name is refused, to a free one done.
        favRow(a, 0).performLongClick();
        idle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(options.getListView()).performItemClick(0);
        idle();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.EditText nameField = PaymentScreenTest.findEditText(rename.getWindow().getDecorView());
        nameField.setText("New year");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Choosing a name that another favorite already has opens a dialog titled "Name already
        // used", and no rename happens.
        assertEquals("Name already used", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        favRow(a, 0).performLongClick();
        idle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        idle();
        rename = (AlertDialog) ShadowDialog.getLatestDialog();
        PaymentScreenTest.findEditText(rename.getWindow().getDecorView()).setText("Xmas");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After row 0 is renamed to "Xmas", "New year" moves to row 0 and "Xmas" to row 1, which
        // fits a list ordered by name.
        StandInBackendRule.waitFor(() -> favList(a).getAdapter().getItemCount() == 2 && "New year".contentEquals(favRow(a, 0).getHeadlineText()));
        assertEquals("Xmas", favRow(a, 1).getHeadlineText().toString());
        // Delete after confirming.
        favRow(a, 0).performLongClick();
        idle();
        // Item 1 asks for confirmation; the row disappears only after the positive button is
        // pressed.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInBackendRule.waitFor(() -> favList(a).getAdapter().getItemCount() == 1);
        // Open: the product screen shows with the favorite's values.
        favRow(a, 0).performClick();
        StandInBackendRule.waitFor(() -> a.findViewById(de.tickeos.mobile.android.R.id.tickeos_product_inflation_area) != null
                && ((ViewGroup) a.findViewById(de.tickeos.mobile.android.R.id.tickeos_product_inflation_area)).getChildCount() > 0
                && "2026-12-24".contentEquals(String.valueOf(((EosUiListItem) ((ViewGroup) ((ViewGroup) a.findViewById(de.tickeos.mobile.android.R.id.tickeos_product_inflation_area)).getChildAt(0)).getChildAt(1)).getLabel())));
    }

    /**
     * Opens ProductFragment with an external product identifier as the relation product. The wait
     * requires that no "ExternalProductFragment" remains and that a form is inflated. The form's
     * first field, "Licence plate", shows that the related product opened.
     */
    @Test
    public void externalProductOpensItsRelatedProduct() {
        Context ctx = RuntimeEnvironment.getApplication();
        sync(ctx);
        TickeosActivity a = Robolectric.buildActivity(TickeosActivity.class).setup().get();
        ProductFragment product = new ProductFragment();
        product.initArguments().putParcelable("de.rendavia.mticket.TickeosLibrary.RELATION_PRODUCT",
                new de.rendavia.mticket.model.product.ExternalProductIdentifier("P+R-NORTH", "north", "parking"));
        product.initArguments().putString("origin", "direct");
        a.getEosFragmentManager().performFragmentTransaction(product, "ProductFragment");
        StandInBackendRule.waitFor(() -> a.getEosFragmentManager().getFragment("ExternalProductFragment") == null
                && a.findViewById(de.tickeos.mobile.android.R.id.tickeos_product_inflation_area) != null
                && ((ViewGroup) a.findViewById(de.tickeos.mobile.android.R.id.tickeos_product_inflation_area)).getChildCount() > 0);
        ViewGroup area = a.findViewById(de.tickeos.mobile.android.R.id.tickeos_product_inflation_area);
        assertEquals("Licence plate", ((EosUiListItem) ((ViewGroup) area.getChildAt(0)).getChildAt(1)).getHeadlineText().toString());
    }

    /**
     * Page 0 of the pager is titled PRODUCTS, and switching to page 1 sets the activity title to
     * FAVORITES.
     */
    @Test
    public void productTabs() {
        Context ctx = RuntimeEnvironment.getApplication();
        sync(ctx);
        TickeosActivity a = Robolectric.buildActivity(TickeosActivity.class).setup().get();
        ProductListPagerFragment pager = new ProductListPagerFragment();
        pager.initArguments().putString("origin", "direct");
        a.getEosFragmentManager().performFragmentTransaction(pager, "ProductListPagerFragment");
        StandInBackendRule.waitFor(() -> list(a) != null && list(a).getAdapter() != null && list(a).getAdapter().getItemCount() == 3);
        androidx.viewpager.widget.ViewPager vp = a.findViewById(de.tickeos.mobile.android.R.id.tickeos_productlist_pager);
        assertEquals("PRODUCTS", vp.getAdapter().getPageTitle(0).toString());
        vp.setCurrentItem(1);
        idle();
        assertEquals("FAVORITES", a.getTitle().toString());
    }

    /**
     * Signs a customer in before syncing so that the dashboard has top sellers. It expects 3
     * category rows and 3 top sellers, and then checks where a click on each kind of row leads.
     */
    @Test
    public void dashboardShowsTheCatalogueAndTopSellers() {
        Context ctx = RuntimeEnvironment.getApplication();
        backend.logIn(ctx, "anna.berg@example.org");
        sync(ctx);
        TickeosActivity a = Robolectric.buildActivity(TickeosActivity.class).setup().get();
        a.getEosFragmentManager().performFragmentTransaction(new de.rendavia.mticket.fragment.dashboard.DashboardFragment(), "DashboardFragment");
        StandInBackendRule.waitFor(() -> a.findViewById(de.tickeos.mobile.android.R.id.dashboard_categories) != null
                && ((ViewGroup) a.findViewById(de.tickeos.mobile.android.R.id.dashboard_categories)).getChildCount() == 3
                && ((ViewGroup) a.findViewById(de.tickeos.mobile.android.R.id.dashboard_topsellers)).getChildCount() == 3);
        ViewGroup top = a.findViewById(de.tickeos.mobile.android.R.id.dashboard_topsellers);
        assertEquals("Single ticket adult", ((EosUiListItem) top.getChildAt(0)).getHeadlineText().toString());
        // A top seller opens its product; a category row the product list at that category.
        top.getChildAt(0).performClick();
        StandInBackendRule.waitFor(() -> a.getEosFragmentManager().getFragment("ProductFragment") != null
                && a.findViewById(de.tickeos.mobile.android.R.id.tickeos_product_inflation_area) != null
                && ((ViewGroup) a.findViewById(de.tickeos.mobile.android.R.id.tickeos_product_inflation_area)).getChildCount() > 0);
        // Going back returns to the dashboard, so its category rows can be clicked.
        a.onBackPressed();
        idle();
        ((ViewGroup) a.findViewById(de.tickeos.mobile.android.R.id.dashboard_categories)).getChildAt(1).performClick();
        StandInBackendRule.waitFor(() -> list(a) != null && list(a).getAdapter() != null && list(a).getAdapter().getItemCount() == 1);
        assertEquals("DAY TICKETS", a.getTitle().toString().toUpperCase());
    }

}
