/*
 * Exercises storing payment methods and buying through the request classes against the backend
 * rule's server, blocking on each request through CartPriceRulesTest.run. Each buy first prices a
 * cart, so the body carries that answer's transaction key and total. One field is then varied to
 * trigger a single rule. BrowserStepsTest also uses the static pricedBuyBody, and the @After wait
 * lets ticket services started by a sync end before the next test.
 */
package de.rendavia.mticket.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.model.buy.BuyRequestBody;
import de.rendavia.mticket.model.buy.BuyResponse;
import de.rendavia.mticket.model.cartprice.CartPriceRequestBody;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.payment.PaymentListContainer;
import de.rendavia.mticket.model.payment.PaymentMethodAddRequestBody;
import de.rendavia.mticket.model.payment.PaymentMethodAddResponse;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.request.BaseHttpRequest;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.buy.BuyRequest;
import de.rendavia.mticket.request.cartprice.CartPriceRequest;
import de.rendavia.mticket.request.payment.PaymentMethodAddRequest;
import de.rendavia.mticket.request.payment.PaymentMethodListRequest;
import de.rendavia.mticket.request.payment.PaymentMethodRemoveRequest;
import de.rendavia.mticket.request.payment.PaymentMethodSetDefaultRequest;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.session.MobileShopSession;

/**
 * The payment method and buy rules: one default among the stored payments, parameters checked
 * before storing, a priced cart bought with a payment for a customer, and what an anonymous buyer
 * must give.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentAndBuyRulesTest {

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void endTicketServices() {
        CartPriceRulesTest.waitForTicketServices(context);
    }

    @Before
    public void setUp() {
        BackendManager.initBackends(context);
    }

    private static Object run(BaseHttpRequest<?> request) {
        return CartPriceRulesTest.run(request);
    }

    /**
     * Returns the first payment with the id, or null. Callers dereference the result at once, so a
     * missing id fails the test with a NullPointerException.
     */
    private static Payment find(List<Payment> payments, String id) {
        for (Payment payment : payments) {
            if (payment.getId().equals(id)) {
                return payment;
            }
        }
        return null;
    }

    @Test
    public void onlyOneStoredPaymentIsTheDefaultAndRemovingItHandsItOn() {
        // Before login the list request fails, and run hands back the HttpResponseStatus, here
        // 401.
        assertEquals(401, ((HttpResponseStatus) run(new PaymentMethodListRequest(context))).getStatusCode());
        backend.logIn(context, "anna.berg@example.org");
        List<Payment> payments = ((PaymentListContainer) run(new PaymentMethodListRequest(context))).getPaymentList();
        assertTrue(find(payments, "sepa").isCustomerDefault());
        assertFalse(find(payments, "creditcard").isStored());

        HashMap<String, String> card = new HashMap<>();
        // The expiry 1/28 is refused with an error on that field and the card stays unstored; the
        // same card with 01/28 is accepted.
        card.put("Pan", "4111111111111111");
        card.put("expiry", "1/28");
        PaymentMethodAddResponse refused = (PaymentMethodAddResponse) run(
                new PaymentMethodAddRequest(context, new PaymentMethodAddRequestBody("creditcard", card)));
        assertTrue(refused.hasErrors());
        assertEquals("expiry", refused.getErrors().get(0).getFieldName());
        assertFalse(find(refused.getPaymentList(), "creditcard").isStored());

        card.put("expiry", "01/28");
        PaymentMethodAddResponse added = (PaymentMethodAddResponse) run(
                new PaymentMethodAddRequest(context, new PaymentMethodAddRequestBody("creditcard", card)));
        assertFalse(added.hasErrors());
        assertTrue(find(added.getPaymentList(), "creditcard").isStored());
        // Storing a method leaves the default flag on sepa. Only the set-default request moves it
        // to the card, and only then does sepa lose it.
        assertFalse(find(added.getPaymentList(), "creditcard").isCustomerDefault());

        payments = ((PaymentListContainer) run(new PaymentMethodSetDefaultRequest(context, "creditcard"))).getPaymentList();
        assertTrue(find(payments, "creditcard").isCustomerDefault());
        assertFalse(find(payments, "sepa").isCustomerDefault());

        // Removing the default card unstores it, and the default goes back to sepa.
        payments = ((PaymentListContainer) run(new PaymentMethodRemoveRequest(context, "creditcard"))).getPaymentList();
        assertFalse(find(payments, "creditcard").isStored());
        assertTrue(find(payments, "sepa").isCustomerDefault());
    }

    private BuyRequestBody pricedBuyBody(int type, String paymentId) {
        return pricedBuyBody(context, type, paymentId);
    }

    /** A buy of two single tickets, priced by the backend for the cart price type. */
    static BuyRequestBody pricedBuyBody(Context context, int type, String paymentId) {
        CartPriceRequestBody body = new CartPriceRequestBody();
        // Two single_adult make the two tickets that the registered buy test counts after syncing.
        body.getCart().getProducts().add(CartPriceRulesTest.product("single_adult", 2));
        CartPriceResponse priced = (CartPriceResponse) run(CartPriceRequest.getInstance(context, body, type));
        BuyRequestBody buy = new BuyRequestBody();
        buy.fillWithCart(priced.getCart());
        // The key and the total come from the same pricing answer. The buy test swaps the total
        // for 1.00 to show that a mismatch is refused as a general error.
        buy.setTransactionKey(priced.getTransactionKey());
        buy.setTotalPrice(priced.getCart().getTotalPrice());
        buy.setPaymentId(paymentId);
        return buy;
    }

    @Test
    public void registeredBuyNeedsThePricedTotalAndAnOfferedPaymentAndMakesATicketPerQuantity() {
        backend.logIn(context, "anna.berg@example.org");
        // A null payment id is refused as a payment error on the payment_choice field.
        BuyRequestBody buy = pricedBuyBody(1, null);
        BuyResponse noPayment = (BuyResponse) run(new BuyRequest(context, buy));
        assertTrue(noPayment.hasPaymentErrors());
        assertEquals("payment_choice", noPayment.getPaymentErrors().get(0).getFieldName());

        // A method that needs parameters and is not stored comes back to be stored first.
        buy = pricedBuyBody(1, "creditcard");
        BuyResponse toStore = (BuyResponse) run(new BuyRequest(context, buy));
        // An unstored creditcard comes back as a payment with layout blocks for its parameters,
        // and no order is made.
        assertNotNull(toStore.getPayment());
        assertTrue(toStore.getPayment().hasLayoutBlocks());
        assertNull(toStore.getOrder());

        buy = pricedBuyBody(1, "sepa");
        buy.setTotalPrice(new java.math.BigDecimal("1.00"));
        assertTrue(((BuyResponse) run(new BuyRequest(context, buy))).hasGeneralErrors());

        buy = pricedBuyBody(1, "sepa");
        BuyResponse bought = (BuyResponse) run(new BuyRequest(context, buy));
        assertFalse(bought.hasGeneralErrors());
        assertTrue(bought.getOrder().hasTickets());
        // Each ticket's purchase_id is expected to start with the order's purchase id. After the
        // sync, exactly two stored tickets carry that prefix, one per quantity.
        String purchaseId = bought.getOrder().getAnyTicket().get("purchase_id").getAsString();

        // The new tickets come with the next ticket sync.
        TickeosLibrary.init(context);
        // syncTickets must return true, so a sync that does not start fails here instead of in the
        // wait.
        assertTrue(TickeosLibrary.syncTickets(context, true));
        StandInBackendRule.waitFor(() -> !TicketSyncService.isRunning(context));
        int found = 0;
        for (BaseTicketMeta meta : TickeosLibrary.getTickets(context)) {
            if (meta.getPurchaseId().startsWith(bought.getOrder().getPurchaseId())) {
                assertEquals("Single ticket adult", meta.getTitle());
                found++;
            }
        }
        assertEquals(2, found);
        assertTrue(purchaseId.startsWith(bought.getOrder().getPurchaseId()));
    }

    @Test
    public void anonymousBuyerIsOfferedOnlyMethodsWithoutAccountAndMustGiveAnEmail() {
        MobileShopSession.setAnonymous(context, true);
        BuyRequestBody buy = pricedBuyBody(2, "sepa");
        // Without an account sepa is not offered, so it is a payment error. Invoice passes that
        // check and fails only on the missing email.
        assertTrue(((BuyResponse) run(new BuyRequest(context, buy))).hasPaymentErrors());

        buy = pricedBuyBody(2, "invoice");
        BuyResponse noEmail = (BuyResponse) run(new BuyRequest(context, buy));
        assertEquals("email", noEmail.getGeneralErrors().get(0).getFieldName());

        buy = pricedBuyBody(2, "invoice");
        // Adding an email to the customer fields is enough for the anonymous buy to produce
        // tickets.
        buy.getCustomerFields().put("email", "guest@example.org");
        BuyResponse bought = (BuyResponse) run(new BuyRequest(context, buy));
        assertTrue(bought.getOrder().hasTickets());
    }
}
