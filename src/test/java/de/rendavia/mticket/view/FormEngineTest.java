/*
 * Runs the product form engine against products taken from the catalogue data. A small fragment
 * lays out a product's layout blocks and wraps them in a ProductFieldHandler; the tests then drive
 * that handler and read its row views. show must run before row or values, because both go through
 * the handler that onCreateView creates. initLibrary sets up the library before each test, ahead
 * of any form.
 */
package de.rendavia.mticket.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backendstub.StandInBackendRule;
import backendstub.StubBackend;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.model.price.ValidationError;
import de.rendavia.mticket.model.product.BaseProduct;

import eos.uptrade.ui_components.EosUiListItem;

/** The form engine on the stand-in's product forms: fill, edit, validate, collect, show errors. */
@RunWith(RobolectricTestRunner.class)
public class FormEngineTest {
    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    /** Hosts one product form the way the product screens build it. */
    public static class FormFragment extends BaseFragment {
        /**
         * Must be set before the fragment is added, because onCreateView lays out its blocks.
         * handler exists only after that.
         */
        BaseProduct product;
        ProductFieldHandler handler;
        /**
         * Counts field-change callbacks from the handler; the tests only check that it rose above
         * zero.
         */
        int changes;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            LinearLayout area = new LinearLayout(inflater.getContext());
            area.setOrientation(LinearLayout.VERTICAL);
            // The blocks go into a vertical LinearLayout built in code, with no inflated layout.
            LayoutBlockManager manager = new LayoutBlockManager(this, area, false);
            manager.addBlocks(product.getLayoutBlocks());
            handler = new ProductFieldHandler(getActivity(), manager.getBlocks(), product, field -> changes++);
            return area;
        }
    }

    private FormFragment form;

    /**
     * Scans the catalogue's products array for a matching identifier.id and deserializes that
     * entry. An unknown id fails the test with the id as its message.
     */
    private static BaseProduct product(String id) {
        for (JsonElement product : StubBackend.data("catalogue.json").getAsJsonObject().getAsJsonArray("products")) {
            if (product.getAsJsonObject().getAsJsonObject("identifier").get("id").getAsString().equals(id)) {
                return new Gson().fromJson(product, BaseProduct.class);
            }
        }
        throw new AssertionError(id);
    }

    /**
     * Each call builds a new activity and replaces form, so a second show in one test works on a
     * fresh form and handler.
     */
    private void show(String productId) {
        TickeosActivity activity = Robolectric.buildActivity(TickeosActivity.class).setup().get();
        form = new FormFragment();
        form.product = product(productId);
        activity.getEosFragmentManager().performFragmentTransaction(form, "Form");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reaches a row's view through the handler's sub-map by block and field name, then through the
     * field's view type and its holder.
     */
    private EosUiListItem row(String block, String name) {
        return (EosUiListItem) form.handler.getSubMap(block).get(name).getViewType().getViewHolder().getView();
    }

    /**
     * Always writes into a new JsonObject, so a comparison sees only what the handler put in.
     */
    private JsonObject values() {
        JsonObject json = new JsonObject();
        form.handler.putFieldValues(json, true, false);
        return json;
    }

    @Before
    public void initLibrary() {
        de.rendavia.mticket.internal.TickeosLibraryInternal.init(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @Test
    public void fieldsAreFilledEditedAndCollected() {
        show("single_adult");
        // fillFields takes values nested under their block name, here fields.location and
        // fields.bike. destination stays empty until the dialog below.
        form.handler.fillFields(JsonParser.parseString("{\"fields\":{\"location\":\"Central station\",\"bike\":true}}").getAsJsonObject());
        assertEquals("Central station", row("fields", "location").getLabel().toString());
        // The destination is typed into the field's dialog.
        row("fields", "destination").performClick();
        // The text input is taken as the third child of the parent of the dialog's error view, so
        // this step depends on the dialog layout's child order.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(de.tickeos.mobile.android.R.id.dialog_error).getParent()).getChildAt(2)).setText("Airport");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // JsonObject equality compares content as a map, so key order does not affect the match.
        assertEquals(JsonParser.parseString("{\"fields\":{\"location\":\"Central station\",\"destination\":\"Airport\",\"bike\":true}}"), values());
        // The summary joins "label: value" pairs with ", " in field order, and the boolean prints
        // as true.
        assertEquals("From: Central station, To: Airport, Take a bike along: true", form.handler.buildSummaryResult(true).getSummaryString());
        assertTrue(form.changes > 0);
        assertFalse(form.handler.hasLocalErrors(true));
    }

    @Test
    public void requiredAndPatternFieldsAreCheckedLocally() {
        show("day_group");
        // The default fills the people count; it must be 1 to 5.
        assertEquals("2", values().getAsJsonObject("fields").get("quantity").getAsString());
        // Filling the block directly with 7 breaks the allowed range. Local validation gives
        // quantity the format message and makes it the first error field.
        form.handler.fillFieldsInBlock(JsonParser.parseString("{\"quantity\":\"7\"}").getAsJsonObject(), "fields", true);
        assertTrue(form.handler.hasLocalErrors(true));
        assertEquals("Please check the format.", row("fields", "quantity").getErrorMessage().toString());
        assertEquals("quantity", form.handler.getFirstErrorField().getModel().getName());

        // A fresh form for single_child: its two route fields are empty, and both report the
        // fill-in message.
        show("single_child");
        assertTrue(form.handler.hasLocalErrors(true));
        assertEquals("Please fill in this field.", row("fields", "location").getErrorMessage().toString());
        assertEquals("Please fill in this field.", row("fields", "destination").getErrorMessage().toString());
    }

    @Test
    public void serverErrorsShowAtTheirFieldOrInADialog() {
        show("single_adult");
        Gson gson = new Gson();
        ValidationError atField = gson.fromJson("{\"product\":{\"id\":\"single_adult\",\"type\":\"product\"},"
                + "\"block\":\"fields\",\"field\":\"location\",\"message\":\"Unknown stop\"}", ValidationError.class);
        ValidationError elsewhere = gson.fromJson("{\"product\":{\"id\":\"single_adult\",\"type\":\"product\"},"
                + "\"block\":\"fields\",\"field\":\"zone\",\"message\":\"Zone closed\"}", ValidationError.class);
        // An error naming a field on this form shows at that field. The zone error has no matching
        // row and appears in a dialog instead. Fields without an error keep an empty message.
        form.handler.setErrors(Arrays.asList(atField, elsewhere));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unknown stop", row("fields", "location").getErrorMessage().toString());
        assertEquals("", row("fields", "destination").getErrorMessage().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Zone closed", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void thePersonalizationSwitchHidesAndSkipsThePersonalFields() {
        // The month form starts with the personal name fields hidden, and hidden fields do not
        // count as missing.
        show("month");
        assertEquals(View.GONE, row("fields", "first_name").getVisibility());
        assertFalse(form.handler.hasLocalErrors(true));
        // For someone else: the name fields show and must be filled.
        row("fields", "personalization_switch").performClick();
        // Draining the looper applies the switch, so the name fields show, and their empty values
        // now fail validation.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row("fields", "last_name").getVisibility());
        assertTrue(form.handler.hasLocalErrors(true));
        assertEquals("Please fill in this field.", row("fields", "first_name").getErrorMessage().toString());
    }
}
