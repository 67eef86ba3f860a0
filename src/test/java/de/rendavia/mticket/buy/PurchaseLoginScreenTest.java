/*
 * Drives one purchase through the real activity under Robolectric. setUp forces a manifest sync
 * and empties the stored cart before the activity is built. The single test then walks the product
 * list, product form, purchase login, summary, payment list and password confirmation in the order
 * a user taps them. Each step is followed by StandInBackendRule.waitFor on a condition of the
 * screen or of the stored CartContext, because the backend's answers arrive asynchronously. The
 * private helpers find fragments by tag or as the visible one, and dialogTitle is also used by
 * SummaryBuyScreenTest.
 */
package de.rendavia.mticket.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.buyticket.payment.PaymentListFragment;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment;
import de.rendavia.mticket.buyticket.summary.SummaryFragment;
import de.rendavia.mticket.catalogue.CatalogueScreensTest;
import de.rendavia.mticket.fragment.context.CartContext;
import de.rendavia.mticket.fragment.context.CartContextStorage;
import de.rendavia.mticket.fragment.login.purchase.PurchaseConfirmationLoginFragment;
import de.rendavia.mticket.fragment.login.purchase.PurchaseLoginFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketListPagerFragment;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.tickeos.mobile.android.R;
import eos.uptrade.ui_components.EosUiButton;
import eos.uptrade.ui_components.EosUiTextInput;

/**
 * Jobs 16 to 18 one after the other, as a user taps: a product into the cart, the purchase login,
 * a voucher and a payment method on the summary, the password confirmation, the purchase-finished
 * dialog and the new ticket after the sync.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseLoginScreenTest {

    /**
     * JUnit needs a rule field to be public; JUnit makes a new test instance, and so a new rule,
     * for each test.
     */
    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private final Application context = RuntimeEnvironment.getApplication();
    private TickeosActivity activity;

    @After
    public void endTicketServices() {
        // Runs after each test, whether it passed or failed, handing the application context to
        // CartPriceRulesTest.waitForTicketServices.
        CartPriceRulesTest.waitForTicketServices(context);
    }

    @Before
    public void setUp() {
        TickeosLibrary.init(context);
        // The forced sync is started before anything else; the wait below blocks until
        // ManifestSyncService no longer reports running.
        TickeosLibrary.syncManifest(context, true);
        StandInBackendRule.waitFor(() -> !ManifestSyncService.isRunning(context));
        // The cart is emptied before the activity is built, so the activity starts from an empty
        // CartContext.
        CartContextStorage.getInstance(context).clearCartContext();
        activity = Robolectric.buildActivity(TickeosActivity.class).setup().get();
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, which Robolectric does not run on its
        // own while the test thread is busy.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T> T shown(String tag) {
        // The cast is unchecked: a fragment of another type fails only where the caller assigns
        // it, and the waits compare the result with null before using it.
        @SuppressWarnings("unchecked")
        T fragment = (T) activity.getEosFragmentManager().getFragment(tag);
        return fragment;
    }

    private boolean shows(Class<?> screen) {
        // isInstance is false for null, so this stays false while no fragment is visible.
        return screen.isInstance(activity.getEosFragmentManager().getCurrentVisibleFragment());
    }

    private EosUiButton buyButton(SummaryFragment summary) {
        // The buy button is the first child of the navigation button container; getChildAt gives
        // null while the container is empty, which the waits below check for.
        return (EosUiButton) ((ViewGroup) summary.getView().findViewById(R.id.navigation_button_container)).getChildAt(0);
    }

    /** The title of the dialog shown last. */
    static String dialogTitle() {
        // Reads the title view of the last dialog Robolectric recorded, so it reflects only the
        // newest dialog, not earlier ones.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void fromAProductThroughThePurchaseLoginToTheNewTicket() {
        // The launcher shows the ticket list; the product list is behind its licence (none is
        // granted), so it is shown from its fragment.
        assertTrue(shows(TicketListPagerFragment.class));
        activity.getEosFragmentManager().performFragmentTransaction(new ProductListFragment(), "ProductListFragment");
        // The list needs its adapter and all three rows before a row can be clicked; the category
        // click below narrows it to two rows.
        StandInBackendRule.waitFor(() -> CatalogueScreensTest.list(activity) != null
                && CatalogueScreensTest.list(activity).getAdapter() != null
                && CatalogueScreensTest.list(activity).getAdapter().getItemCount() == 3);
        CatalogueScreensTest.clickRow(activity, "Single tickets");
        StandInBackendRule.waitFor(() -> CatalogueScreensTest.list(activity).getAdapter().getItemCount() == 2);
        CatalogueScreensTest.clickRow(activity, "Single ticket adult");
        // The product screen counts as ready only when its From field is found in its view, not
        // just when the fragment is visible.
        StandInBackendRule.waitFor(() -> shows(ProductFragment.class) && PaymentScreenTest.findText(
                activity.getEosFragmentManager().getCurrentVisibleFragment().getView(), "From") != null);
        View product = activity.getEosFragmentManager().getCurrentVisibleFragment().getView();
        // a field opens again to correct its value; the continue button shows its label
        PaymentScreenTest.type(product, "From", "Central");
        // Types into the same field a second time, replacing the first value.
        PaymentScreenTest.type(product, "From", "Central Station");
        PaymentScreenTest.type(product, "To", "Airport");
        EosUiButton proceed = product.findViewById(R.id.btn_continue);
        assertEquals("Add to cart", proceed.getText().toString());
        proceed.performClick();

        // Into the cart: without a login the purchase login comes first.
        StandInBackendRule.waitFor(() -> shown("PurchaseLoginFragment") != null);
        PurchaseLoginFragment login = shown("PurchaseLoginFragment");
        // Anonymous purchase needs its licence, which is not granted.
        assertEquals(View.GONE, login.getView().findViewById(R.id.tickeos_login_buy_unregistered_button).getVisibility());
        ((EosUiTextInput) login.getView().findViewById(R.id.tickeos_login_email_input)).setText("anna.berg@example.org");
        ((EosUiTextInput) login.getView().findViewById(R.id.tickeos_login_password_input)).setText("Anna-2026");
        // The login click sends the typed credentials; the wait checks the buy button twice
        // because it may not exist yet when the summary first becomes visible.
        login.getView().findViewById(R.id.tickeos_login_login_button).performClick();
        StandInBackendRule.waitFor(() -> shows(SummaryFragment.class)
                && buyButton(shown("SummaryFragment")) != null && buyButton(shown("SummaryFragment")).isEnabled());
        SummaryFragment summary = shown("SummaryFragment");
        CartContext cart = CartContextStorage.getInstance(context).getCartContext();
        // The stored cart records that it was priced for a password login.
        assertEquals(MobileShopAuthType.USER_PASSWORD, cart.getAuthType());
        // BigDecimal.equals compares scale too, so the total must come back as 2.90, not 2.9.
        assertEquals(new BigDecimal("2.90"), cart.getCartPriceResponse().getCart().getTotalPrice());

        // A voucher typed into the summary reprices the cart.
        PaymentScreenTest.type(summary.getView(), "Voucher code", "SINGLE10");
        // 10 % of 2.90 is 0.29, giving 2.61; cart is read again on each poll, so the wait sees the
        // repriced response.
        StandInBackendRule.waitFor(() -> new BigDecimal("2.61").equals(cart.getCartPriceResponse().getCart().getTotalPrice()));

        // The customer's default payment (direct debit) is offered; the invoice is chosen from the payment list.
        assertEquals("sepa", cart.getPayment().getId());
        // Tapping the payment method row opens the payment list; idle lets that transaction finish
        // before the list is looked up by its tag.
        PaymentScreenTest.findText(summary.getView(), "Payment method").performClick();
        idle();
        PaymentListFragment payments = shown("PaymentListFragment");
        StandInBackendRule.waitFor(() -> PaymentScreenTest.row(payments, "Invoice") != null);
        PaymentScreenTest.row(payments, "Invoice").performClick();
        // Choosing a row returns to the summary; the wait needs it resumed again before its buy
        // button is trusted.
        StandInBackendRule.waitFor(() -> summary.isResumed() && buyButton(summary).isEnabled());
        assertEquals("invoice", cart.getPayment().getId());

        // Buying asks for the password first (the purchase is not yet confirmed for this login).
        buyButton(summary).performClick();
        StandInBackendRule.waitFor(() -> shows(PurchaseConfirmationLoginFragment.class));
        View confirm = activity.getEosFragmentManager().getCurrentVisibleFragment().getView();
        // The confirmation screen comes with the login's email filled in, and its button is priced
        // with the voucher total.
        assertEquals("anna.berg@example.org", ((EosUiTextInput) confirm.findViewById(R.id.tickeos_login_email_input)).getText().toString());
        EosUiButton buy = confirm.findViewById(R.id.tickeos_login_login_button);
        assertEquals("Buy for €2.61", buy.getText().toString());
        // A wrong password is refused and nothing is bought.
        ((EosUiTextInput) confirm.findViewById(R.id.tickeos_login_password_input)).setText("wrong");
        buy.performClick();
        // The refusal shows as a dialog whose title matches the wrong-auth string; after
        // dismissing it the confirmation screen is still visible, so the same view and button are
        // reused for the second try.
        StandInBackendRule.waitFor(() -> context.getString(R.string.eos_ms_error_wrong_auth_title).equals(dialogTitle()));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(shows(PurchaseConfirmationLoginFragment.class));
        ((EosUiTextInput) confirm.findViewById(R.id.tickeos_login_password_input)).setText("Anna-2026");
        buy.performClick();
        // The correct password ends in the purchase confirmation dialog.
        StandInBackendRule.waitFor(() -> context.getString(R.string.eos_ms_dialog_purchase_Confirmation_title).equals(dialogTitle()));

        // The bought product's title must be among the ticket titles after the sync.
        assertTrue(CartPriceRulesTest.syncedTicketTitles(context).contains("Single ticket adult"));
    }
}
