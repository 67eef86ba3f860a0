/*
 * Runs the library's manifest sync and checks what it leaves on the device: categories, products,
 * presets, personal top sellers and the launch message. It also checks that a refused sync reports
 * its status and leaves the first-sync flag set. A single listener records each outcome as a
 * string in events. sync registers it, requires syncManifest to return true and waits for the
 * first event, and the @After method unregisters the listener.
 */
package de.rendavia.mticket.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.AccountTestSupport;
import de.rendavia.mticket.MessagesChecker;
import de.rendavia.mticket.MissingLicenseException;
import de.rendavia.mticket.TICKeosCategoryIdentifier;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryProductSyncEventListener;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.peer.product.PersonalTopSellerPeer;
import de.rendavia.mticket.peer.product.ProductPeer;

/** Job 3 (catalogue part) and job 8: the product sync against the stand-in and what it feeds. */
@RunWith(RobolectricTestRunner.class)
public class ManifestSyncTest {
    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * Outcomes are kept as strings so the tests compare with plain equality: "finished", or
     * "failed " plus the code, so a 403 becomes "failed 403".
     */
    private final TickeosLibraryProductSyncEventListener listener = new TickeosLibraryProductSyncEventListener() {
        @Override
        public void onProductSyncFailed(int errorCode) {
            events.add("failed " + errorCode);
        }

        @Override
        public void onProductSyncFinished() {
            events.add("finished");
        }
    };

    @After
    public void removeListener() {
        TickeosLibrary.removeProductSyncEventListener(listener);
    }

    private void sync() {
        TickeosLibrary.addProductSyncEventListener(listener);
        assertTrue(TickeosLibrary.syncManifest(context, true));
        // Waiting for any event covers success and failure alike, and the tests then read
        // events.get(0).
        StandInBackendRule.waitFor(() -> !events.isEmpty());
    }

    @Test
    public void syncStoresTheCatalogueForTheApi() {
        // Before the first sync, the first-sync flag is set and the category map is empty.
        assertTrue(TickeosLibrary.isFirstProductSync(context));
        assertTrue(TickeosLibrary.getProductCategories(context).isEmpty());
        sync();
        assertEquals("finished", events.get(0));
        assertFalse(TickeosLibrary.isFirstProductSync(context));
        assertTrue(TickeosLibrary.hasSyncedProducts());
        Map<TICKeosCategoryIdentifier, String> categories = TickeosLibrary.getProductCategories(context);
        // The synced catalogue yields 4 categories, one of them named Regional, and products
        // become readable through ProductPeer.
        assertEquals(4, categories.size());
        assertTrue(categories.containsValue("Regional"));
        assertEquals("Group day ticket", new ProductPeer(DatabaseProvider.getInstance(context))
                .getProductByIdentifier(new ProductIdentifier("day_group", "product")).getTicketName());
        // Presets came along: the simple product form of purchaseableProduct matches them.
        assertTrue(TickeosLibrary.purchaseableProduct(context, () -> "preset_single"));
        // preset_winter comes with the sync but does not match; PresetMatcherTest gives the reason
        // as a closed sale window.
        assertFalse(TickeosLibrary.purchaseableProduct(context, () -> "preset_winter"));
        // Anonymous: no personal top sellers.
        assertTrue(new PersonalTopSellerPeer(DatabaseProvider.getInstance(context)).getPersonalTopSellersTopThree().isEmpty());
    }

    @Test
    public void aLoggedInCustomerGetsTheirTopSellers() {
        // Signing in before the sync makes it return personal top sellers; the expected top three
        // come in descending order of count, 41, 17 and 9.
        backend.logIn(context, "anna.berg@example.org");
        sync();
        List<String> names = new ArrayList<>();
        new PersonalTopSellerPeer(DatabaseProvider.getInstance(context)).getPersonalTopSellersTopThree()
                .forEach(topSeller -> names.add(topSeller.getCartProduct().getName() + " " + topSeller.getCount()));
        assertEquals(java.util.Arrays.asList("Single ticket adult 41", "Day ticket regional 17", "Monthly ticket 9"), names);
    }

    /** Job 34: the launch message the sync brought shows at the next start, full screen. */
    @Test
    public void theSyncedLaunchMessageShowsAtTheNextStart() {
        sync();
        MessagesChecker.getInstance().setMessages(null); // a new process holds only what the sync stored
        AccountTestSupport.startActivity();
        // The message is shown in a dialog containing a WebView; the assertion reads the data
        // passed to that view's last loadDataWithBaseURL call.
        WebView content = ShadowDialog.getLatestDialog().findViewById(de.tickeos.mobile.android.R.id.webview);
        assertEquals("Your tickets, now on your phone.", shadowOf(content).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aRefusedSyncIsReportedAndKeepsTheOldState() {
        TickeosLibrary.getProductCategories(context);
        // A wrong API key makes the sync fail with 403; the finally block restores the key even if
        // sync throws, so later tests use the right one.
        BackendManager.getActiveBackend().setAPIKey("wrong-key");
        try {
            sync();
        } finally {
            BackendManager.getActiveBackend().setAPIKey("demo-api-key");
        }
        assertEquals("failed 403", events.get(0));
        // A failed sync leaves the first-sync flag set.
        assertTrue(TickeosLibrary.isFirstProductSync(context));
    }

    /**
     * Without a licence, getValidPurchasesWithSimpleProductData throws MissingLicenseException,
     * and the test passes only if that exception escapes.
     */
    @Test(expected = MissingLicenseException.class)
    public void validPurchasesNeedTheirLicence() {
        TickeosLibrary.getProductCategories(context);
        TickeosLibrary.getValidPurchasesWithSimpleProductData(context);
    }
}
