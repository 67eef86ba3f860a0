/*
 * Tests the voucher screen on its own. setUp forces a manifest sync, empties the cart and shows a
 * new ProductVoucherFragment. redeem types a code, presses continue and waits for either a product
 * screen or an error at the field. The tests cover an unknown code, a code for one product, a code
 * for several products with and without one of them in the cart, and a code read by the barcode
 * scanner from a link.
 */
package de.rendavia.mticket.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.barcodescanner.BarcodeScannerFragment;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.buyticket.productvoucher.ProductVoucherFragment;
import de.rendavia.mticket.fragment.context.CartContextStorage;
import de.rendavia.mticket.model.cartprice.CartPriceRequestBody;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;
import de.tickeos.mobile.android.R;
import eos.uptrade.ui_components.EosUiSearchField;

/** Job 15: redeeming a voucher by code and by scan on the voucher screen. */
@RunWith(RobolectricTestRunner.class)
public class VoucherScreenTest {

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private TickeosActivity activity;
    /**
     * Replaced partway through one test; input and redeem read whichever fragment is current.
     */
    private ProductVoucherFragment voucher;

    @After
    public void endTicketServices() {
        CartPriceRulesTest.waitForTicketServices(RuntimeEnvironment.getApplication());
    }

    @Before
    public void setUp() {
        // Same order as the other screen tests: the sync has finished and the cart is emptied
        // before the activity is built.
        Application context = RuntimeEnvironment.getApplication();
        TickeosLibrary.init(context);
        TickeosLibrary.syncManifest(context, true);
        StandInBackendRule.waitFor(() -> !ManifestSyncService.isRunning(context));
        CartContextStorage.getInstance(context).clearCartContext();
        activity = Robolectric.buildActivity(TickeosActivity.class).setup().get();
        voucher = new ProductVoucherFragment();
        activity.getEosFragmentManager().performFragmentTransaction(voucher, "ProductVoucherFragment");
        // idle after the transaction, so the voucher view exists before any test reads its input.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EosUiSearchField input() {
        return voucher.getView().findViewById(R.id.tickeos_product_voucher_input);
    }

    private void redeem(String code) {
        // The error is cleared first, so a message left by an earlier code cannot end the wait at
        // once.
        input().setError(null);
        input().setText(code);
        voucher.getView().findViewById(R.id.continue_button).performClick();
        // The wait also ends at once if a ProductFragment is already present from before.
        StandInBackendRule.waitFor(() -> activity.getEosFragmentManager().getFragment("ProductFragment") != null
                || input().getError() != null);
    }

    @Test
    public void unknownCodeIsShownAtTheFieldAndAProductVoucherOpensItsProduct() {
        redeem("NOPE");
        assertEquals("The voucher code NOPE is not valid.", input().getError().toString());

        redeem("DAYFREE");
        assertTrue(activity.getEosFragmentManager().getFragment("ProductFragment") instanceof ProductFragment);
        // The redeemed voucher stays in the stored request as the first voucher in its list.
        assertEquals("DAYFREE", CartContextStorage.getInstance(activity).getCartContext()
                .getCartPriceRequestBody().getCart().getVouchers().get(0).getCode());
    }

    @Test
    public void aVoucherForSeveralProductsOffersTheChoiceOrLeadsToTheCartHoldingOne() {
        input().setText("SINGLE10");
        voucher.getView().findViewById(R.id.continue_button).performClick();
        // A code for several products shows a list dialog; the wait needs the list itself, not
        // just any dialog.
        StandInBackendRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView choice = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Single ticket child", choice.getAdapter().getItem(1));
        // Clicking the second row (position 1) opens that product, and its identifier argument
        // names the child ticket.
        choice.performItemClick(choice.getAdapter().getView(1, null, choice), 1, 1);
        idle();
        ProductFragment product = (ProductFragment) activity.getEosFragmentManager().getFragment("ProductFragment");
        assertTrue(product.getArguments().getString("product_identifier").contains("single_child"));

        // With one of its products in the cart, the voucher leads to the cart (through the purchase login).
        CartPriceRequestBody body = new CartPriceRequestBody();
        body.getCart().getProducts().add(CartPriceRulesTest.product("single_adult", 1));
        // The cart now holds a product the voucher applies to, and setUp made no login, so
        // continuing leads to the purchase login instead of a product.
        CartContextStorage.getInstance(activity).getCartContext().setCartPriceRequestBody(body);
        voucher = new ProductVoucherFragment();
        activity.getEosFragmentManager().performFragmentTransaction(voucher, "ProductVoucherFragment");
        idle();
        input().setText("SINGLE10");
        voucher.getView().findViewById(R.id.continue_button).performClick();
        StandInBackendRule.waitFor(() -> activity.getEosFragmentManager().getFragment("PurchaseLoginFragment") != null);
    }

    @Test
    public void scannedVoucherLinkFillsTheCode() {
        // Camera permission is granted first so that the scan click opens the scanner fragment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ProductVoucherFragment.dispatchScanClick(voucher, input());
        idle();
        BarcodeScannerFragment scanner = (BarcodeScannerFragment) activity.getEosFragmentManager()
                .getFragment(BarcodeScannerFragment.TAG);
        // Here the scanner's view is a LinearLayout with a text field first and a button second;
        // setting the link and pressing the button hands the scanned text back.
        LinearLayout layout = (LinearLayout) scanner.getView();
        ((EditText) layout.getChildAt(0)).setText("http://127.0.0.1/voucher/SPRING5");
        ((Button) layout.getChildAt(1)).performClick();
        idle();
        // Only the code after the link's last slash reaches the input.
        assertEquals("SPRING5", input().getText().toString());
    }
}
