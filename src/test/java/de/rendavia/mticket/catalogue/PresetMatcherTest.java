/*
 * Writes the catalogue and presets from catalogue.json straight into the database before each
 * test, without running a sync. It then checks which identifiers and presets count as purchasable,
 * that the host can open a product screen, and what the valid-purchase listings return.
 * storeCatalogue and showProduct are public static, so other test classes can call them to get the
 * same state or screen.
 */
package de.rendavia.mticket.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import backendstub.StandInBackendRule;
import backendstub.StubBackend;
import de.rendavia.mticket.TICKeosMobileShopProductData;
import de.rendavia.mticket.TICKeosMobileShopSimpleProductData;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryProductPresetMatcher;
import de.rendavia.mticket.buy.PaymentScreenTest;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.ProductPreset;
import de.rendavia.mticket.peer.product.ProductPeer;
import de.rendavia.mticket.peer.product.ProductPresetPeer;
import de.rendavia.mticket.request.product.ProductEndpointResponse;
import de.rendavia.mticket.tickets.TicketSyncTest;
import de.tickeos.mobile.android.R;

/** A preset or the host's product data matches when its product (and each chosen sub-product) can be bought via timetable now. */
@RunWith(RobolectricTestRunner.class)
public class PresetMatcherTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    @Before
    public void storeCatalogue() {
        storeCatalogue(context);
    }

    /** The stand-in's catalogue and presets on the device, as the product sync stores them. */
    public static void storeCatalogue(Context context) {
        // The same JSON is parsed twice: as a ProductEndpointResponse for the products, and its
        // "presets" array as a list of ProductPreset. Each list is passed to its peer's
        // replaceAll.
        JsonObject catalogue = StubBackend.data("catalogue.json").getAsJsonObject();
        DatabaseProvider db = DatabaseProvider.getInstance(context);
        new ProductPeer(db).replaceAll(new Gson().fromJson(catalogue, ProductEndpointResponse.class).getProducts());
        // The anonymous TypeToken subclass keeps the element type List<ProductPreset>, so Gson
        // builds ProductPreset objects and not generic maps.
        List<ProductPreset> presets = new Gson().fromJson(catalogue.get("presets"), new TypeToken<List<ProductPreset>>() {
        }.getType());
        new ProductPresetPeer(db).replaceAll(presets);
    }

    /** Opens the product the host names the way the host does; returns the product screen once its form shows. */
    public static TickeosActivity showProduct(String id) {
        // A plain Activity acts as the host. The library's showProduct starts an activity, so the
        // test takes the started intent from the host's shadow and builds the library's activity
        // from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TickeosLibrary.showProduct(host, () -> new ProductIdentifier(id, "product"), false);
        TickeosActivity activity = Robolectric.buildActivity(TickeosActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The lambda assumes the inflation area exists as soon as the activity is set up, and
        // waits only for the form to be inflated into it.
        StandInBackendRule.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.tickeos_product_inflation_area)).getChildCount() > 0);
        return activity;
    }

    /**
     * single_adult is purchasable and an unknown id is not. The product's screen shows its own
     * "Take a bike along" field. For the synced customer, both valid-purchase listings hold
     * exactly that one product.
     */
    @Test
    public void hostProductDataOfAStoredProductIsPurchasableShownAndListedForValidTickets() {
        ProductIdentifier single = new ProductIdentifier("single_adult", "product");
        assertTrue(TickeosLibrary.purchaseableProduct(context, () -> single));
        assertFalse(TickeosLibrary.purchaseableProduct(context, () -> new ProductIdentifier("nope", "product")));
        // its screen shows its form (the bike field is that product's own)
        assertNotNull(PaymentScreenTest.findText(showProduct("single_adult").findViewById(R.id.tickeos_product_inflation_area), "Take a bike along"));

        // Anna's valid single ticket is of that product; the listings are behind their licence: asked behind the check
        TicketSyncTest.syncedCustomer(backend);
        // Uses the internal variants, not the public TickeosLibrary method that ManifestSyncTest
        // shows throwing MissingLicenseException. The product listing yields the single_adult
        // identifier and the simple listing yields the preset preset_single.
        assertEquals(List.of(single), TickeosLibraryInternal.getValidPurchasesWithProductData(context).stream()
                .map(TICKeosMobileShopProductData::getProductIdentifier).collect(Collectors.toList()));
        assertEquals(List.of("preset_single"), TickeosLibraryInternal.getValidPurchasesWithSimpleProductData(context).stream()
                .map(TICKeosMobileShopSimpleProductData::getTMSIdentifier).collect(Collectors.toList()));
    }

    @Test
    public void onlyATimetableProductOnSaleMatches() {
        // isExistingProduct is true only for a preset whose product is on sale and purchasable via
        // timetable. getProduct still returns the stored product for a preset that fails this, as
        // with the winter pass, and returns null only for an unknown preset id.
        TickeosLibraryProductPresetMatcher single = new TickeosLibraryProductPresetMatcher(context, "preset_single");
        assertTrue(single.isExistingProduct());
        assertEquals("Single ticket adult", single.getProduct().getTicketName());
        // Not purchasable via timetable; the winter pass is also past its sale window.
        assertFalse(new TickeosLibraryProductPresetMatcher(context, "preset_day").isExistingProduct());
        TickeosLibraryProductPresetMatcher winter = new TickeosLibraryProductPresetMatcher(context, "preset_winter");
        assertFalse(winter.isExistingProduct());
        assertEquals("Winter pass 2024", winter.getProduct().getTicketName());
        TickeosLibraryProductPresetMatcher unknown = new TickeosLibraryProductPresetMatcher(context, "nope");
        assertFalse(unknown.isExistingProduct());
        assertNull(unknown.getProduct());
    }
}
