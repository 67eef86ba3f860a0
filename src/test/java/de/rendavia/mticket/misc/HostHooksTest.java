/*
 * Exercises the hooks that a host app sets on TickeosLibrary for the backend active after
 * initBackends. Most intent setters throw MissingLicenseException, while the ticket list intent is
 * stored. A location picker intent, set through TickeosLibraryInternal, is started from a
 * product's "From" field, and its result flows back into the field and into the cart request.
 * Dynamic shortcuts registered with ShortcutManager follow the host's switches within the licence.
 * The location test borrows helpers from PresetMatcherTest and PaymentScreenTest to store a
 * catalogue, open a product and find or fill fields.
 */
package de.rendavia.mticket.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TICKeosMobileShopLocation;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibrary.LibraryAction;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buy.PaymentScreenTest;
import de.rendavia.mticket.fragment.context.CartContextStorage;
import de.rendavia.mticket.catalogue.PresetMatcherTest;
import de.rendavia.mticket.MissingLicenseException;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.shortcut.ApplicationShortcutHandler;
import de.tickeos.mobile.android.R;
import eos.uptrade.ui_components.EosUiListItem;

/** Job 10: the host app's hooks and the launcher shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class HostHooksTest {

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private Context context;
    private String key;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BackendManager.initBackends(context);
        // Every setter below is keyed by this backend key.
        key = BackendManager.getActiveBackend().getKey();
    }

    @Test
    public void intentsBehindALicenceAreRefusedTheTicketListIntentIsKept() {
        Intent intent = new Intent("host.JOURNEY");
        // Each of these four setters must refuse with MissingLicenseException; the ticket list
        // setter below must not.
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.setJourneyPlannerIntent(context, key, intent));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.setLocationPickerIntent(context, key, intent));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.setProductListIntent(context, key, intent));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.setExternalTrackerForBackend(context, key, null));
        TickeosLibrary.setTicketListIntent(context, key, intent);
        // assertSame requires the very intent that was passed in, not an equal one.
        assertSame(intent, TickeosLibraryInternal.getTicketListIntent());
    }

    @Test
    public void hostPickersLocationIsShownInTheFieldAndSentAndHandlersMayBeCleared() {
        // The catalogue must be stored first so that showProduct can find "single_child".
        PresetMatcherTest.storeCatalogue(context);
        // the host picker is behind its licence: set behind the check
        TickeosLibraryInternal.setLocationPickerIntent(context, key, new Intent("host.PICK_LOCATION"));
        TickeosActivity activity = PresetMatcherTest.showProduct("single_child");
        View product = activity.getEosFragmentManager().getCurrentVisibleFragment().getView();
        EosUiListItem from = (EosUiListItem) PaymentScreenTest.findText(product, "From");
        // Clicking the field starts the host's picker intent, which the activity's shadow records.
        from.performClick();
        // Clearing happens after the click has already started the picker; the recorded intent is
        // read afterwards, so it is unaffected, and passing null must not throw.
        TickeosLibraryInternal.setLocationPickerIntent(context, key, null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The picker activity is built from a copy of the started intent so that setLocationResult
        // can set a result on it.
        Activity picker = Robolectric.buildActivity(Activity.class, new Intent(started)).setup().get();
        TickeosLibrary.setLocationResult(picker, new TICKeosMobileShopLocation() {
            public String getId() { return "7"; }
            public String getName() { return "Altona"; }
            public String getRegion() { return "Hamburg"; }
            public double getLatitude() { return 53.55; }
            public double getLongitude() { return 9.93; }
        });
        // Feeds the picker's result code and data back to the product screen as though the picker
        // had finished.
        shadowOf(activity).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The field label joins name and region: "Altona" and "Hamburg" give "Altona, Hamburg".
        assertEquals("Altona, Hamburg", String.valueOf(from.getLabel()));

        PaymentScreenTest.type(product, "To", "Airport");
        // Continuing builds the cart price request from the form; the product just added is the
        // last one in it.
        product.findViewById(R.id.btn_continue).performClick();
        List<CartProduct> cart = CartContextStorage.getInstance(context).getCartContext().getCartPriceRequestBody().getCart().getProducts();
        // The chosen location is sent by name inside the product's "location" field.
        assertEquals("Altona", cart.get(cart.size() - 1).getFields().getAsJsonObject("location").get("name").getAsString());
        // "passing null clears" the drawer handler, also in the XiXo accessor
        TickeosLibrary.setNavigationDrawerHandler(null);
    }

    @Test
    public void shortcutsFollowTheHostsSwitchesAndTheLicence() {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        // right after the start the host's switches take effect
        TickeosLibrary.init(context);
        TickeosLibrary.setMyTicketAppShortcutActive(true);
        TickeosLibrary.setProductListAppShortcutActive(true);
        List<ShortcutInfo> shortcuts = manager.getDynamicShortcuts();
        // no product list licence: only the ticket list
        assertEquals(1, shortcuts.size());
        Intent open = shortcuts.get(0).getIntent();
        // getScreen maps the shortcut's intent back to the screen it opens.
        assertEquals(LibraryAction.SHOW_TICKET_LIST_SCREEN, ApplicationShortcutHandler.getScreen(open));

        TickeosLibrary.disableAllAppShortcuts();
        // Disabling removes every dynamic shortcut, including the one allowed above.
        assertEquals(0, manager.getDynamicShortcuts().size());
    }
}
