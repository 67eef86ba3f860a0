/*
 * Tests the cart summary on its own. setUp logs in through the backend rule and marks the purchase
 * as confirmed, and showSummary writes a cart request into the stored CartContext before showing a
 * new SummaryFragment, so each test starts at a priced summary. From there the tests remove a
 * product, check the notice for an outdated product, and buy with the default payment, with a card
 * that must first be stored, and through a provider page. The provider page is a WebView whose
 * WebViewClient the test calls by hand through opens, built from the last URL the page was asked
 * to load.
 */
package de.rendavia.mticket.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

import backendstub.BuyEndpoints;
import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.summary.SummaryFragment;
import de.rendavia.mticket.fragment.context.CartContextStorage;
import de.rendavia.mticket.fragment.login.purchase.PurchaseConfirmationLoginFragment;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.cartprice.CartPriceRequestBody;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.cartprice.Voucher;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.peer.credit.CreditPeer;
import de.rendavia.mticket.peer.location.LocationPeer;
import de.rendavia.mticket.session.MobileShopSession;
import de.tickeos.mobile.android.R;
import eos.uptrade.ui_components.EosUiButton;
import eos.uptrade.ui_components.EosUiTextInput;

/** Jobs 16 and 18: the cart summary prices the cart, clears it, and buys it. */
@RunWith(RobolectricTestRunner.class)
public class SummaryBuyScreenTest {

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private final Application context = RuntimeEnvironment.getApplication();
    private TickeosActivity activity;
    /**
     * Set by showSummary; buyButton and the tests read it afterwards.
     */
    private SummaryFragment summary;

    @After
    public void endTicketServices() {
        CartPriceRulesTest.waitForTicketServices(context);
    }

    @Before
    public void setUp() {
        TickeosLibrary.init(context);
        // Unlike PurchaseLoginScreenTest, no manifest sync is forced; the activity is built before
        // the login and before the cart is cleared.
        activity = Robolectric.buildActivity(TickeosActivity.class).setup().get();
        backend.logIn(context, "anna.berg@example.org");
        // With the purchase marked confirmed, a buy goes on without the password screen, as the
        // buying test expects.
        MobileShopSession.setPurchaseConfirmation(context, true);
        CartContextStorage.getInstance(context).clearCartContext();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void showSummary(CartPriceRequestBody body) {
        // The request body goes into the stored context before the fragment is made, so both the
        // pricing done on show and refreshCart use it.
        CartContextStorage.getInstance(context).getCartContext().setCartPriceRequestBody(body);
        summary = new SummaryFragment();
        activity.getEosFragmentManager().performFragmentTransaction(summary, "SummaryFragment");
        // idle runs the queued transaction, so the summary is on screen before refreshCart is
        // called.
        idle();
        summary.refreshCart();
        // The wait ends at the first enabled buy button, which either pricing answer may bring;
        // waitForRequests then waits for the rest.
        StandInBackendRule.waitFor(() -> buyButton() != null && buyButton().isEnabled());
        // Showing the summary priced it too: let both answers arrive before the test goes on.
        StandInBackendRule.waitForRequests();
    }

    private EosUiButton buyButton() {
        ViewGroup container = summary.getView().findViewById(R.id.navigation_button_container);
        // Returns null while the container has no child yet, so waits can poll before the button
        // is added.
        return container.getChildCount() > 0 ? (EosUiButton) container.getChildAt(0) : null;
    }

    /**
     * Collects the texts of visible TextViews into the given list, depth first in layout order,
     * and returns that list; only a TextView's own visibility is checked, so visible texts inside
     * a hidden ViewGroup are still collected.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void summaryShowsThePricedCartWithItsVoucherAndClearingEmptiesIt() {
        CartPriceRequestBody body = new CartPriceRequestBody();
        body.getCart().getProducts().add(CartPriceRulesTest.product("single_adult", 2));
        body.getCart().addVoucher(new Voucher("SINGLE10"));
        showSummary(body);

        // 2 × 2.90, less 10 %
        assertEquals("Buy for €5.22", buyButton().getText().toString());
        List<String> shown = texts(summary.getView().findViewById(R.id.tickeos_summary_inflation_area), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("2 × Single ticket adult"));
        // The subtotal and discount appear as separate texts: 5.80 − 0.58 = 5.22, the amount on
        // the button.
        assertTrue(shown.toString(), shown.contains("5.80 EUR"));
        assertTrue(shown.toString(), shown.contains("-0.58 EUR"));
        // No payment was set in this test, so this is the one the summary chose by itself.
        assertTrue(shown.toString(), shown.contains("Direct debit"));
        // The total row shows the amount the stand-in computed for the cart.
        assertEquals(shown.toString(), "Total", shown.get(shown.indexOf("5.22 EUR") - 2));

        // Clearing the cart and adding products need the shopping cart licence, which is not granted.
        assertEquals(View.GONE, summary.getView().findViewById(R.id.clearCartButton).getVisibility());
        assertEquals(View.GONE, summary.getView().findViewById(R.id.addProductButton).getVisibility());

        // A product row takes its product out of the cart; the voucher for it then gives nothing.
        PaymentScreenTest.findText(summary.getView(), "2 × Single ticket adult").performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait reads the priced response and the assertions below read the request body: both
        // must be empty once the product is gone.
        StandInBackendRule.waitFor(() -> CartContextStorage.getInstance(context).getCartContext()
                .getCartPriceResponse().getCart().getProducts().isEmpty());
        idle();
        // idle lets the summary update before checking that an empty cart cannot be bought.
        assertFalse(buyButton().isEnabled());
        assertTrue(CartContextStorage.getInstance(context).getCartContext().getCartPriceRequestBody()
                .getCart().getProducts().isEmpty());
    }

    @Test
    public void productsLeftInTheCartTooLongAreRemovedWithANotice() {
        CartPriceRequestBody body = new CartPriceRequestBody();
        body.getCart().getProducts().add(CartPriceRulesTest.product("single_child", 1));
        // Built from JSON so that last_updated can be given a fixed small value, unlike the
        // product beside it.
        CartProduct forgotten = new com.google.gson.Gson().fromJson(
                "{\"guid\": \"g-old\", \"product\": {\"id\": \"single_adult\", \"type\": \"product\"}, \"last_updated\": 1000}",
                CartProduct.class);
        body.getCart().getProducts().add(forgotten);
        showSummary(body);

        // Showing the summary alone raises the notice; no click leads to it.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = notice.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(context.getString(R.string.eos_ms_dialog_cart_product_was_removed_title), title.getText().toString());
        // Confirming the notice leaves only the child product in the stored request.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<CartProduct> left = CartContextStorage.getInstance(context).getCartContext().getCartPriceRequestBody()
                .getCart().getProducts();
        assertEquals(1, left.size());
        assertEquals("single_child", left.get(0).getProductIdentifier().getId());
    }

    /** The clickable row that shows the text. */
    @Test
    public void buyingShowsThePurchaseDialogEmptiesTheCartAndTheTicketComesWithTheSync() {
        CartPriceRequestBody body = new CartPriceRequestBody();
        CartProduct product = CartPriceRulesTest.product("single_adult", 1);
        // This location is what the test later expects among the recent locations.
        product.getFields().addProperty("location", "Central Station");
        body.getCart().getProducts().add(product);
        showSummary(body);

        buyButton().performClick();
        StandInBackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(context.getString(R.string.eos_ms_dialog_purchase_Confirmation_title), title.getText().toString());
        // The cart is already empty once the confirmation dialog shows.
        assertTrue(CartContextStorage.getInstance(context).getCartContext().getCartPriceRequestBody()
                .getCart().getProducts().isEmpty());
        // The credits the purchase left are stored.
        CreditPeer credits = new CreditPeer(context, DatabaseProvider.getInstance(context), BackendManager.getActiveBackend().getKey());
        StandInBackendRule.waitFor(() -> !credits.queryAll(null, false, null).isEmpty());
        assertEquals("Travel credit", credits.queryAll(null, false, null).get(0).getName());

        assertTrue(CartPriceRulesTest.syncedTicketTitles(context).contains("Single ticket adult"));

        // The trip's places are kept as recent locations.
        LocationPeer locations = new LocationPeer(DatabaseProvider.getInstance(context));
        // Polls until the trip's location has been written to the history.
        StandInBackendRule.waitFor(() -> !locations.queryHistory().isEmpty());
        assertEquals("Central Station", locations.queryHistory().get(0).getName());
    }

    /** Buys one single ticket with the payment method. */
    private void buyWith(String paymentId) {
        CartPriceRequestBody body = new CartPriceRequestBody();
        body.getCart().getProducts().add(CartPriceRulesTest.product("single_adult", 1));
        showSummary(body);
        // Sets the priced response's payment method with that id; if none matches, the summary
        // keeps the payment it chose, and the buy goes on with it.
        for (Payment payment : CartContextStorage.getInstance(context).getCartContext().getCartPriceResponse().getPaymentMethods()) {
            if (payment.getId().equals(paymentId)) {
                summary.setPayment(payment);
            }
        }
        buyButton().performClick();
    }

    @Test
    public void aCardNotYetStoredIsAskedForAndStoredThenTheBuyGoesOn() {
        buyWith("creditcard");
        // The card method leads to the parameter form; the wait needs it both added and resumed
        // before its fields are typed into.
        StandInBackendRule.waitFor(() -> activity.getEosFragmentManager().getFragment("PaymentParameterFragment") != null
                && activity.getEosFragmentManager().getFragment("PaymentParameterFragment").isResumed());
        View parameters = activity.getEosFragmentManager().getFragment("PaymentParameterFragment").getView();
        PaymentScreenTest.type(parameters, "Card number", "4111111111111111");
        PaymentScreenTest.type(parameters, "Valid until (MM/YY)", "01/28");
        parameters.findViewById(R.id.tickeos_payment_save_button).performClick();
        // Stored; the purchase confirmation ended with that step (not kept: no stay-logged-in), so
        // the password is asked again before the buy goes on with the stored card.
        StandInBackendRule.waitFor(() -> activity.getEosFragmentManager().getCurrentVisibleFragment()
                instanceof PurchaseConfirmationLoginFragment);
        View confirm = activity.getEosFragmentManager().getCurrentVisibleFragment().getView();
        ((EosUiTextInput) confirm.findViewById(R.id.tickeos_login_password_input)).setText("Anna-2026");
        confirm.findViewById(R.id.tickeos_login_login_button).performClick();
        StandInBackendRule.waitFor(() -> context.getString(R.string.eos_ms_dialog_purchase_Confirmation_title)
                .equals(PurchaseLoginScreenTest.dialogTitle()));
    }

    private WebView paymentPage() {
        // Waits until the browser fragment is resumed; its view itself is the WebView.
        StandInBackendRule.waitFor(() -> activity.getEosFragmentManager().getFragment("BrowserInteractionFragment") != null
                && activity.getEosFragmentManager().getFragment("BrowserInteractionFragment").isResumed());
        return (WebView) activity.getEosFragmentManager().getFragment("BrowserInteractionFragment").getView();
    }

    /** The page's WebViewClient is driven by hand: Robolectric's WebView loads nothing. */
    private boolean opens(WebView page, String ending) {
        // Joins the server URL, "payment/", the given ending and the last path segment of the
        // page's last loaded URL with its slash; for a last URL ending in "/abc" and the ending
        // "cancel", that gives payment/cancel/abc. Returns whether the client takes that URL over.
        String url = shadowOf(page).getLastLoadedUrl();
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                backend.server().url() + "payment/" + ending + url.substring(url.lastIndexOf('/')));
    }

    @Test
    public void aPaymentOnTheProvidersPageStopsWhenCancelledThereAndGoesOnWhenPaid() {
        buyWith("online_banking");
        WebView page = paymentPage();
        // A URL with another ending is left to the page, while cancel is taken over and returns to
        // the summary with the cart still full.
        assertFalse(opens(page, "elsewhere"));
        assertTrue(opens(page, "cancel"));
        StandInBackendRule.waitFor(() -> summary.isResumed());
        assertFalse(CartContextStorage.getInstance(context).getCartContext().getCartPriceRequestBody()
                .getCart().getProducts().isEmpty());

        // A second try opens a new page, so its URL is read again.
        buyButton().performClick();
        page = paymentPage();
        String url = shadowOf(page).getLastLoadedUrl();
        // The provider's page is a billing stand-in: the test marks the transaction paid there.
        BuyEndpoints.PAID_ON_PAGE.add(url.substring(url.lastIndexOf('/') + 1));
        assertTrue(opens(page, "done"));
        StandInBackendRule.waitFor(() -> context.getString(R.string.eos_ms_dialog_purchase_Confirmation_title)
                .equals(PurchaseLoginScreenTest.dialogTitle()));
    }
}
