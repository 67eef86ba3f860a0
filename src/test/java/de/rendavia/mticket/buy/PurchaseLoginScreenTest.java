package de.rendavia.mticket.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.buyticket.productvoucher.ProductVoucherFragment;
import de.rendavia.mticket.buyticket.summary.SummaryFragment;
import de.rendavia.mticket.fragment.context.CartContextStorage;
import de.rendavia.mticket.fragment.login.purchase.PurchaseLoginFragment;
import de.rendavia.mticket.model.cartprice.CartPriceRequestBody;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.tickeos.mobile.android.R;
import eos.uptrade.ui_components.EosUiSearchField;
import eos.uptrade.ui_components.EosUiTextInput;

/** Job 18: without a login the cart reaches the summary through the purchase login. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseLoginScreenTest {

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private final Application context = RuntimeEnvironment.getApplication();
    private TickeosActivity activity;

    @After
    public void endTicketServices() {
        CartPriceRulesTest.waitForTicketServices(context);
    }

    @Before
    public void setUp() {
        TickeosLibrary.init(context);
        TickeosLibrary.syncManifest(context, true);
        StandInBackendRule.waitFor(() -> !ManifestSyncService.isRunning(context));
        CartContextStorage.getInstance(context).clearCartContext();
        activity = Robolectric.buildActivity(TickeosActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T> T shown(String tag) {
        @SuppressWarnings("unchecked")
        T fragment = (T) activity.getEosFragmentManager().getFragment(tag);
        return fragment;
    }

    @Test
    public void withoutLoginTheCartIsPricedThroughThePurchaseLogin() {
        CartPriceRequestBody body = new CartPriceRequestBody();
        body.getCart().getProducts().add(CartPriceRulesTest.product("single_adult", 1));
        CartContextStorage.getInstance(context).getCartContext().setCartPriceRequestBody(body);
        ProductVoucherFragment voucher = new ProductVoucherFragment();
        activity.getEosFragmentManager().performFragmentTransaction(voucher, "ProductVoucherFragment");
        idle();
        // A voucher for a product already in the cart leads to the cart, which needs a login.
        ((EosUiSearchField) voucher.getView().findViewById(R.id.tickeos_product_voucher_input)).setText("SINGLE10");
        voucher.getView().findViewById(R.id.continue_button).performClick();
        StandInBackendRule.waitFor(() -> shown("PurchaseLoginFragment") != null);

        PurchaseLoginFragment login = shown("PurchaseLoginFragment");
        // Anonymous purchase needs its licence, which is not granted.
        assertEquals(View.GONE, login.getView().findViewById(R.id.tickeos_login_buy_unregistered_button).getVisibility());
        ((EosUiTextInput) login.getView().findViewById(R.id.tickeos_login_email_input)).setText("anna.berg@example.org");
        ((EosUiTextInput) login.getView().findViewById(R.id.tickeos_login_password_input)).setText("Anna-2026");
        login.getView().findViewById(R.id.tickeos_login_login_button).performClick();
        StandInBackendRule.waitFor(() -> activity.getEosFragmentManager().getFragment("SummaryFragment") != null && activity.getEosFragmentManager().getFragment("SummaryFragment").isResumed());
        assertTrue(MobileShopSession.isAuthenticated(context));

        // The cart came priced for Anna; the payment chosen before the login is still offered and kept.
        de.rendavia.mticket.fragment.context.CartContext cart = CartContextStorage.getInstance(context).getCartContext();
        assertEquals(MobileShopAuthType.USER_PASSWORD, cart.getAuthType());
        assertEquals(new java.math.BigDecimal("2.61"), cart.getCartPriceResponse().getCart().getTotalPrice());
        assertEquals("invoice", cart.getPayment().getId());
    }
}
