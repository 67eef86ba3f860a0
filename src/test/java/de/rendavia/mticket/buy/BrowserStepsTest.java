/*
 * Runs the web shop path through the activity against the backend rule's server, and checks how
 * registration done URLs are resolved. The first test registers and activates a backend whose
 * product list is a web page and opens it from the navigation button. It then buys through
 * BuyRequest directly, so that leaving the page shows the new ticket in the list.
 */
package de.rendavia.mticket.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.fragment.web.interaction.RegistrationDoneUrlParser;
import de.rendavia.mticket.fragment.web.purchase.BrowserPurchaseFragment;
import de.rendavia.mticket.request.buy.BuyRequest;
import de.tickeos.mobile.android.R;

/** Job 18's web steps outside the summary: the web shop of a backend that sells on a page, and the done URL rule. */
@RunWith(RobolectricTestRunner.class)
public class BrowserStepsTest {

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private final Application context = RuntimeEnvironment.getApplication();

    @After
    public void endTicketServices() {
        CartPriceRulesTest.waitForTicketServices(context);
    }

    @Test
    public void theWebShopOpensFromTheTicketListAndLeavingItSyncsTheTicketsBoughtThere() {
        // A host's backend that sells through a web product list (a setting, no licence).
        String shop = backend.server().url() + "shop";
        // The JSON gives both a url and a webViewProductListUrl on the rule's server. Saving and
        // then loading the backend makes it active before the library is initialised.
        BackendManager.addBackend(GsonUtils.getGson().fromJson("{\"key\": \"webshop\", \"name\": \"Web shop\", \"url\": \""
                + backend.server().url() + "\", \"clientName\": \"webshop\", \"apiKey\": \"demo-api-key\", "
                + "\"statusBarFile\": \"eos_ms_tickeos_statusbar_background\", \"webViewProductListUrl\": \"" + shop + "\"}", Backend.class), context);
        BackendManager.saveActiveBackend(context, BackendManager.getBackend(context, "webshop"));
        BackendManager.loadActiveBackend(context);
        TickeosLibrary.init(context);
        backend.logIn(context, "anna.berg@example.org");
        TickeosActivity activity = Robolectric.buildActivity(TickeosActivity.class).setup().get();

        // Idling the main looper lets the fragment transaction run, so the fragment can then be
        // looked up by its tag.
        activity.findViewById(R.id.tickeos_navigation_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BrowserPurchaseFragment page = (BrowserPurchaseFragment) activity.getEosFragmentManager().getFragment("BrowserPurchaseFragment");
        WebView web = (WebView) page.getView();
        assertEquals(shop, shadowOf(web).getLastLoadedUrl());
        // It has no done or cancel URL: every page of the shop opens in it.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shop + "/done"));
        // Waiting for ticket services to end keeps the absence check from reading the list while a
        // sync is still running.
        CartPriceRulesTest.waitForTicketServices(context);
        assertFalse(CartPriceRulesTest.ticketTitles(context).contains("Single ticket adult"));

        // Bought on the shop's page (the same backend), seen in the ticket list after leaving it.
        CartPriceRulesTest.run(new BuyRequest(context, PaymentAndBuyRulesTest.pricedBuyBody(context, 1, "invoice")));
        // Popping the web page is the step that should bring the ticket in; waitFor polls the
        // stored titles until it shows.
        activity.getEosFragmentManager().popBackStack();
        StandInBackendRule.waitFor(() -> CartPriceRulesTest.ticketTitles(context).contains("Single ticket adult"));
    }

    @Test
    public void registrationDoneUrlIsMadeAbsoluteOnTheRegistrationPagesServer() {
        // The done path is resolved against the scheme, host and port of the page. A relative path
        // and a rooted path both drop the page's path and query, a value with its own scheme is
        // kept as given, and with no page the path comes back unchanged.
        String page = "https://shop.example:8443/register/start?x=1";
        assertEquals("https://shop.example:8443/done", RegistrationDoneUrlParser.getDoneURLWithPath(page, "done"));
        assertEquals("https://shop.example:8443/account/done", RegistrationDoneUrlParser.getDoneURLWithPath(page, "/account/done"));
        assertEquals("app://registered", RegistrationDoneUrlParser.getDoneURLWithPath(page, "app://registered"));
        assertEquals("done", RegistrationDoneUrlParser.getDoneURLWithPath(null, "done"));
    }
}
