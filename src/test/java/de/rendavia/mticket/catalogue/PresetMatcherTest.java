package de.rendavia.mticket.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backendstub.StubBackend;
import de.rendavia.mticket.TickeosLibraryProductPresetMatcher;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.ProductPreset;
import de.rendavia.mticket.peer.product.ProductPeer;
import de.rendavia.mticket.peer.product.ProductPresetPeer;
import de.rendavia.mticket.request.product.ProductEndpointResponse;

/** A preset matches when its product (and each chosen sub-product) can be bought via timetable now. */
@RunWith(RobolectricTestRunner.class)
public class PresetMatcherTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void storeCatalogue() {
        JsonObject catalogue = StubBackend.data("catalogue.json").getAsJsonObject();
        DatabaseProvider db = DatabaseProvider.getInstance(context);
        new ProductPeer(db).replaceAll(new Gson().fromJson(catalogue, ProductEndpointResponse.class).getProducts());
        List<ProductPreset> presets = new Gson().fromJson(catalogue.get("presets"), new TypeToken<List<ProductPreset>>() {
        }.getType());
        new ProductPresetPeer(db).replaceAll(presets);
    }

    @Test
    public void onlyATimetableProductOnSaleMatches() {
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
