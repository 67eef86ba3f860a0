/*
 * Tests the view models behind the location picker and the backend list, with no screen involved.
 * Location history is read through LocationViewModel, LocationRepositoryImpl and
 * LocationPeerWrapperImpl over a LocationPeer. It is ordered by last use and, after a reload, no
 * longer holds a deleted entry. BackendListViewModel narrows the backend list by name or URL host,
 * ignoring case. The latest helper waits on LiveData because its values arrive asynchronously.
 */
package de.rendavia.mticket.misc;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.lifecycle.LiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.fragment.backend.BackendListViewModel;
import de.rendavia.mticket.fragment.location.LocationPeerWrapperImpl;
import de.rendavia.mticket.fragment.location.LocationRepositoryImpl;
import de.rendavia.mticket.fragment.location.LocationViewModel;
import de.rendavia.mticket.model.location.BaseLocation;
import de.rendavia.mticket.peer.location.LocationPeer;
import de.rendavia.mticket.utils.CoDispatchers;

/** Rules behind jobs 31 and 32: the location history and the backend search. */
@RunWith(RobolectricTestRunner.class)
public class PickerRulesTest {

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BackendManager.initBackends(context);
    }

    @After
    public void tearDown() throws Exception {
        // Removes the backend that the backend search test adds, so that other tests see only the
        // initial one.
        StandInBackendRule.forgetBackend("second");
    }

    private static <T> T latest(LiveData<T> data, java.util.function.Predicate<T> until) {
        AtomicReference<T> value = new AtomicReference<>();
        // observeForever needs no lifecycle owner; the observer is never removed, so each call
        // adds another one.
        data.observeForever(value::set);
        // The null check covers the time before any value has been posted.
        StandInBackendRule.waitFor(() -> value.get() != null && until.test(value.get()));
        return value.get();
    }

    @Test
    public void historyListsTheLastUsedFirstAndForgetsADeletedEntry() {
        LocationPeer peer = new LocationPeer(DatabaseProvider.getInstance(context));
        BaseLocation older = new BaseLocation("1", "Altona", "Hamburg", 53.55, 9.93);
        // The larger last-used value marks the more recent entry: 2000 against 1000 puts
        // "Marienplatz" first.
        older.setLastUsed(1000);
        BaseLocation newer = new BaseLocation("2", "Marienplatz", "München", 48.14, 11.58);
        newer.setLastUsed(2000);
        peer.insertAll(List.of(older, newer));
        LocationViewModel history = new LocationViewModel(new LocationRepositoryImpl(
                new LocationPeerWrapperImpl(peer), new CoDispatchers()));

        assertEquals(List.of(newer, older), latest(history.getBaseLocations(), list -> list.size() == 2));
        history.deleteLocation(newer);
        // Deletion is asynchronous, so the database is polled until one row is left before
        // reloading.
        StandInBackendRule.waitFor(() -> peer.queryHistory().size() == 1);
        // The list is loaded explicitly again before it is read, and the wait below expects it to
        // hold one entry.
        history.loadLocations();
        assertEquals(List.of(older), latest(history.getBaseLocations(), list -> list.size() == 1));
    }

    @Test
    public void backendSearchMatchesNameOrHost() {
        BackendManager.addBackend(GsonUtils.getGson().fromJson("{\"key\": \"second\", \"name\": \"Second shop\", "
                + "\"url\": \"https://second.example.org/mobile/\", \"apiKey\": \"k\"}", Backend.class), context);
        BackendListViewModel backends = new BackendListViewModel();
        // Two backends: the one from initBackends and "second".
        assertEquals(2, latest(backends.getBackendList(), list -> list.size() == 2).size());
        // Upper case "SECOND.EXAMPLE" still matches the host second.example.org, showing that the
        // host match ignores case.
        backends.filterBackends("SECOND.EXAMPLE");
        assertEquals("second", latest(backends.getBackendList(), list -> list.size() == 1).get(0).getKey());
        backends.filterBackends("demo");
        // "demo" matches only the backend that was active from the start.
        assertEquals(BackendManager.getActiveBackend(), latest(backends.getBackendList(), list -> list.size() == 1).get(0));
    }
}
