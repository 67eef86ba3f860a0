/*
 * Prices carts through CartPriceRequest against the backend rule's server and checks totals,
 * vouchers and the payment CartContext chooses. Its static helpers build cart products, turn a
 * callback request into a blocking call and wait for or read synced tickets. The other tests in
 * this package reuse them, so a change to them affects all of those tests.
 */
package de.rendavia.mticket.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.payment.PaymentStoringManager;
import de.rendavia.mticket.buyticket.payment.QuickCheckoutPaymentRepository;
import de.rendavia.mticket.fragment.context.CartContext;
import de.rendavia.mticket.model.cartprice.Cart;
import de.rendavia.mticket.model.cartprice.CartPriceRequestBody;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.cartprice.Voucher;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.price.ValidationError;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.request.BaseHttpRequest;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.cartprice.CartPriceRequest;
import de.rendavia.mticket.services.sync.tickets.TicketDownloadService;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.session.MobileShopSession;

/**
 * The cart price rules: product prices times quantities, voucher discounts, unknown codes refused
 * at the voucher field, and the payment the cart context chooses from an answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CartPriceRulesTest {

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BackendManager.initBackends(context);
    }

    static CartProduct product(String id, int quantity) {
        CartProduct product = new CartProduct();
        // A random guid makes each call a distinct cart line, even for the same id and quantity.
        product.setGuid(java.util.UUID.randomUUID().toString());
        product.setProductIdentifier(new ProductIdentifier(id, "product"));
        JsonObject fields = new JsonObject();
        fields.addProperty("quantity", quantity);
        product.setFields(fields);
        return product;
    }

    /** Runs the request and waits for its outcome: the answer, or the HttpResponseStatus of a failure. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object run(BaseHttpRequest<?> request) {
        // Null means no answer yet. A success that delivers null would therefore keep waitFor
        // polling.
        AtomicReference<Object> outcome = new AtomicReference<>();
        new RequestHandler(new RequestResultCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                outcome.set(response);
            }

            @Override
            public void onError(HttpResponseStatus status) {
                // A failure stores the HttpResponseStatus itself, so callers tell the outcomes
                // apart by casting, as the payment tests do for the 401.
                outcome.set(status);
            }
        }).executeWithName(request, "test");
        StandInBackendRule.waitFor(() -> outcome.get() != null);
        return outcome.get();
    }

    /** Lets the ticket sync and downloads a test started end, so the next test starts without them. */
    static void waitForTicketServices(Context context) {
        StandInBackendRule.waitFor(() -> !TicketSyncService.isRunning(context) && !TicketDownloadService.isRunning(context));
    }

    /** Syncs the tickets and gives the titles of the tickets then stored. */
    static java.util.List<String> syncedTicketTitles(Context context) {
        // Only TicketSyncService is waited for here; waitForTicketServices also covers
        // TicketDownloadService.
        TickeosLibrary.syncTickets(context, true);
        StandInBackendRule.waitFor(() -> !TicketSyncService.isRunning(context));
        return ticketTitles(context);
    }

    /** The titles of the tickets stored. */
    static java.util.List<String> ticketTitles(Context context) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (BaseTicketMeta meta : TickeosLibrary.getTickets(context)) {
            titles.add(meta.getTitle());
        }
        return titles;
    }

    /**
     * A failed pricing returns a status, so the cast throws ClassCastException. These tests pass 1
     * where a logged-in customer's payments matter and 2 otherwise.
     */
    private CartPriceResponse price(CartPriceRequestBody body, int type) {
        return (CartPriceResponse) run(CartPriceRequest.getInstance(context, body, type));
    }

    @Test
    public void totalIsPricesTimesQuantitiesLessProductAndAmountVouchers() {
        CartPriceRequestBody body = new CartPriceRequestBody();
        body.getCart().getProducts().add(product("single_adult", 2));
        body.getCart().getProducts().add(product("day_regional", 1));
        // Two single_adult and one day_regional come to 14.40 before any voucher.
        assertEquals(new BigDecimal("14.40"), price(body, 2).getCart().getTotalPrice());

        body.getCart().addVoucher(new Voucher("SINGLE10"));
        body.getCart().addVoucher(new Voucher("SPRING5"));
        Cart cart = price(body, 2).getCart();
        // Line prices stay undiscounted: 5.80 for the two singles (2.90 each) plus 8.60 for the
        // day ticket is the same 14.40. The voucher discount shows only in the cart total.
        assertEquals(new BigDecimal("5.80"), cart.getProducts().get(0).getPrice());
        assertEquals(new BigDecimal("8.60"), cart.getProducts().get(1).getPrice());
        // 10 % of the single tickets (0.58), then 5.00 off: 14.40 - 5.58
        assertEquals(new BigDecimal("8.82"), cart.getTotalPrice());
        // SINGLE10 was added first and stays first, and this product voucher names the product it
        // applies to.
        assertEquals("SINGLE10", cart.getVouchers().get(0).getCode());
        assertEquals(new ProductIdentifier("single_adult", "product"),
                cart.getVouchers().get(0).getProducts().get(0).getProductIdentifier());
        assertFalse(cart.getSummary().hasErrors());
    }

    @Test
    public void amountVoucherNeverTakesTheTotalBelowZeroAndUnknownCodeIsRefusedAtTheField() {
        CartPriceRequestBody body = new CartPriceRequestBody();
        body.getCart().getProducts().add(product("single_child", 1));
        body.getCart().addVoucher(new Voucher("SPRING5"));
        body.getCart().addVoucher(new Voucher("NOPE"));
        Cart cart = price(body, 2).getCart();
        // SPRING5 takes 5.00 off a single child ticket, and the total is clamped at 0.00 rather
        // than going negative.
        assertEquals(new BigDecimal("0.00"), cart.getTotalPrice());
        // Only SPRING5 is kept. NOPE comes back as a field error on the vouchers block, not a
        // global error, and its message names the code.
        assertEquals(1, cart.getVouchers().size());
        ValidationError error = cart.getSummary().getErrors().get(0);
        assertEquals("vouchers", error.getRequestBlock());
        assertEquals("voucher", error.getFieldName());
        assertFalse(error.isGlobalError());
        assertTrue(error.getErrorMessage().contains("NOPE"));
    }

    @Test
    public void cartContextKeepsAnOfferedChoiceElseTakesTheDefaultElseTheLastUsedPayment() {
        backend.logIn(context, "anna.berg@example.org");
        CartPriceRequestBody body = new CartPriceRequestBody();
        body.getCart().getProducts().add(product("single_adult", 1));
        CartContext cartContext = new CartContext();

        // With no earlier choice, the customer's default, sepa, is chosen and is reported as
        // stored.
        cartContext.setCartPriceResponse(price(body, 1), context);
        assertEquals("sepa", cartContext.getPayment().getId());
        assertTrue(cartContext.getPayment().isStored());

        Payment invoice = null;
        for (Payment payment : cartContext.getCartPriceResponse().getPaymentMethods()) {
            if (payment.getId().equals("invoice")) {
                invoice = payment;
            }
        }
        // A chosen method that the new answer still offers survives the re-pricing.
        cartContext.setPayment(invoice);
        cartContext.setCartPriceResponse(price(body, 1), context);
        assertEquals("invoice", cartContext.getPayment().getId());

        // Anonymous: no default, and only what needs no account is offered; the payment used last
        // on this device is taken while it is offered.
        CartContext anonymous = new CartContext();
        // Invoice is stored as the device's last-used method before the session turns anonymous.
        // With no default, the anonymous context falls back to it, and it is the one method
        // offered.
        new PaymentStoringManager(new QuickCheckoutPaymentRepository(context)).storeLastUsedPaymentLocal(invoice);
        MobileShopSession.setAnonymous(context, true);
        anonymous.setCartPriceResponse(price(body, 2), context);
        assertEquals("invoice", anonymous.getPayment().getId());
        assertEquals(1, anonymous.getCartPriceResponse().getPaymentMethods().size());
    }
}
