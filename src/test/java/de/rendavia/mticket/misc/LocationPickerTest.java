/*
 * Runs the location picker, LocationFragment, in a Robolectric activity against the rule's server.
 * One test reaches it from a product's "From" field after a product sync; the others open it
 * directly with local stations, targeting an Opener fragment. The tests check several behaviours.
 * Local stations are filtered as the user types. From three characters the server is asked, after
 * a debounce. The chosen station returns to the opener, a history entry is deleted after
 * confirmation, and distances appear once a position arrives. Each test first resets the library's
 * per-process initialisation, so the picker reads this test's database. The list helpers measure
 * and lay out the RecyclerView first, because view holders exist only after layout.
 */
package de.rendavia.mticket.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryProductSyncEventListener;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.fragment.location.LocationFragment;
import de.rendavia.mticket.model.location.BaseLocation;
import de.rendavia.mticket.peer.location.LocationPeer;
import de.tickeos.mobile.android.R;
import eos.uptrade.ui_components.EosUiListItem;
import eos.uptrade.ui_components.EosUiListItemProduct;
import eos.uptrade.ui_components.EosUiSearchField;

/** Job 31: the location picker from a product's location field, its history, the station filter, autocompletion and GPS. */
@RunWith(RobolectricTestRunner.class)
public class LocationPickerTest {

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    /** The screen that opened the picker: receives its result. */
    public static class Opener extends Fragment {
        /**
         * Holds the data intent of the last result and stays null until the picker returns one;
         * onActivityResult ignores the request code, so any result overwrites it.
         */
        Intent result;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            result = data;
        }
    }

    private Context context;
    private TickeosActivity activity;
    private Opener opener;
    private LocationFragment picker;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Must precede initBackends and every library use so that this test's database is the one
        // used.
        FreshLibrary.reset();
        context = RuntimeEnvironment.getApplication();
        BackendManager.initBackends(context);
    }

    private static BaseLocation station(String id, String name, String region) {
        // Every local station shares the same coordinates; only the name, region and id differ.
        return new BaseLocation(id, name, region, 52.5, 13.4);
    }

    private void open(BaseLocation... localStations) {
        activity = Robolectric.buildActivity(TickeosActivity.class).setup().get();
        opener = new Opener();
        activity.getSupportFragmentManager().beginTransaction().add(opener, "opener").commitNow();
        // Local candidates are set before the transaction below, so the first list built already
        // contains them.
        picker = new LocationFragment("locations/autocomplete", null, new ArrayList<>(), "From");
        picker.setLocalCandidates(new ArrayList<>(List.of(localStations)));
        // The opener and request code 7 are passed in so that the picker's result reaches
        // Opener.onActivityResult.
        activity.getEosFragmentManager().performFragmentTransaction(picker, opener, 7, null, true, LocationFragment.TAG, -1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        return picker.requireView().findViewById(R.id.tickeos_list_candidates);
    }

    private EosUiListItem row(int position) {
        RecyclerView list = list();
        list.measure(0, 0);
        // Without measure and layout, findViewHolderForAdapterPosition returns null and the cast
        // below fails.
        list.layout(0, 0, 1000, 4000);
        return (EosUiListItem) list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void type(String text) {
        EosUiSearchField field = picker.requireView().findViewById(R.id.tickeos_location_input);
        // Each call replaces the whole query rather than appending to it.
        field.getEditText().setText(text);
    }

    private void pastTheDebounce() {
        // Advances the main looper clock 600 ms so that searches deferred by the picker's debounce
        // run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Taps the catalogue row with this headline once the product list shows it. */
    private void tapCatalogueRow(String headline) {
        // Polled because the sync and the product list load asynchronously; returning true right
        // after the click ends the wait, so a row is tapped only once.
        StandInBackendRule.waitFor(() -> {
            RecyclerView rows = activity.findViewById(R.id.listView);
            // The product list may not be attached yet, or may have no adapter yet; returning
            // false keeps polling.
            if (rows == null || rows.getAdapter() == null) return false;
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 4000);
            for (int i = 0; i < rows.getChildCount(); i++) {
                EosUiListItemProduct row = (EosUiListItemProduct) rows.getChildAt(i);
                // contentEquals compares the String with the CharSequence headline by content.
                if (headline.contentEquals(row.getHeadlineText())) {
                    row.performClick();
                    return true;
                }
            }
            return false;
        });
    }

    /** The first field of the product screen's form ("From"), built again whenever the screen returns. */
    private EosUiListItem fromField() {
        ViewGroup form = activity.findViewById(R.id.tickeos_product_inflation_area);
        // Returns null while the form is missing or empty so that waitFor keeps polling; the field
        // is child 1 of the form's first row group.
        return form == null || form.getChildCount() == 0 ? null : (EosUiListItem) ((ViewGroup) form.getChildAt(0)).getChildAt(1);
    }

    @Test
    public void productLocationFieldOpensThePickerAndShowsTheChosenStation() {
        // A one-element array lets the anonymous listener set a flag that the lambda below reads.
        boolean[] synced = {false};
        TickeosLibrary.addProductSyncEventListener(new TickeosLibraryProductSyncEventListener() {
            // Either outcome ends the wait, so a failed sync shows up later as a missing catalogue
            // row rather than as a timeout here.
            public void onProductSyncFailed(int error) { synced[0] = true; }
            public void onProductSyncFinished() { synced[0] = true; }
        });
        TickeosLibrary.syncManifest(context, true);
        StandInBackendRule.waitFor(() -> synced[0]);
        activity = Robolectric.buildActivity(TickeosActivity.class).setup().get();
        // the product list is behind its licence: shown the way its opener shows it
        activity.getEosFragmentManager().performFragmentTransaction(new ProductListFragment(), "ProductListFragment");
        // The category row is tapped first, then the product inside it.
        tapCatalogueRow("Single tickets");
        tapCatalogueRow("Single ticket child");
        StandInBackendRule.waitFor(() -> fromField() != null);
        fromField().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The picker was opened by the field, so it is looked up by its tag instead of being
        // created here.
        picker = (LocationFragment) activity.getEosFragmentManager().getFragment(LocationFragment.TAG);
        type("Alt");
        pastTheDebounce();
        // On the server, "Alt" matches exactly one station.
        StandInBackendRule.waitFor(() -> list().getAdapter().getItemCount() == 1);
        row(0).performClick();
        // The product screen rebuilds its form when it returns, so the label is read afresh from
        // the current field on every poll.
        StandInBackendRule.waitFor(() -> fromField() != null && "Altona, Hamburg".contentEquals(String.valueOf(fromField().getLabel())));
    }

    @Test
    public void typedStationIsFoundByTheServerAndReturnedToTheOpener() {
        open(station("1", "Hauptbahnhof", "Berlin"), station("2", "Altona", "Hamburg"));
        // below three characters only the local stations are filtered, no request goes out
        type("Ha");
        pastTheDebounce();
        // "Ha" keeps both stations: "Hauptbahnhof" matches by name, and "Altona" through its
        // region "Hamburg".
        assertEquals(2, list().getAdapter().getItemCount());
        type("Hau");
        // The local filter applies at once, without the debounce: "Hau" keeps only "Hauptbahnhof".
        assertEquals(1, list().getAdapter().getItemCount());
        pastTheDebounce();
        // from three characters the stand-in's stations answer: five main stations
        StandInBackendRule.waitFor(() -> list().getAdapter().getItemCount() == 5);
        // A second word narrows the server's five main stations down to the single one in Köln;
        // "haupt" is typed in lower case.
        type("haupt köln");
        pastTheDebounce();
        StandInBackendRule.waitFor(() -> list().getAdapter().getItemCount() == 1);

        row(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker returns its choice as a list, whose first element is the chosen station.
        ArrayList<BaseLocation> chosen = opener.result.getParcelableArrayListExtra(LocationFragment.RESULT_LOCATION);
        assertEquals("Hauptbahnhof, Köln", chosen.get(0).getCompleteName());
    }

    @Test
    public void historyEntryIsDeletedAfterConfirmation() {
        LocationPeer history = new LocationPeer(DatabaseProvider.getInstance(context));
        // The station exists only in the history, so it is the single row the picker shows.
        history.insertAll(List.of(station("9", "Marienplatz", "München")));
        open();
        StandInBackendRule.waitFor(() -> list().getAdapter().getItemCount() == 1);

        // A long press asks for confirmation before the entry is deleted.
        row(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion runs asynchronously, so the stored history is polled until it is empty.
        StandInBackendRule.waitFor(() -> history.queryHistory().isEmpty());
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void ownPositionFromTheLocationManagerShowsDistances() {
        open(station("1", "Hauptbahnhof", "Berlin"));
        LocationManager manager = context.getSystemService(LocationManager.class);
        // without the geolocation licence the picker does not ask for the position itself
        assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(picker));

        // The test registers the picker as a listener itself so that the simulated position
        // reaches it.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, picker);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.37);
        shadowOf(manager).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        // With a position known, each row's subtitle ends with a distance in " km".
        assertTrue(String.valueOf(row(0).getSubtitleText()).endsWith(" km"));
    }
}
