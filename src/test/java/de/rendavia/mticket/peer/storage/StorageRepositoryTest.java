/*
 * Exercises the storage repository against the backend rule's server under Robolectric, checking
 * where saved, synced and deleted items end up. Each test builds a fresh repository in setUp and
 * optionally logs the test customer in. It then drives an asynchronous save, sync or delete
 * through callbacks that fill an AtomicReference the test waits on. Local state is read back
 * through a storage peer on the same database provider, and server state through the customer's
 * JSON record, so a test can compare both sides.
 */
package de.rendavia.mticket.peer.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.request.HttpResponseStatus;

@RunWith(RobolectricTestRunner.class)
public class StorageRepositoryTest {

    private static final String ANNA = "anna.berg@example.org";

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private Context context;
    private StorageRepositoryImpl repository;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BackendManager.initBackends(context);
        repository = new StorageRepositoryImpl(context);
    }

    private void loginAnna() {
        backend.logIn(context, ANNA);
    }

    private JsonObject serverStorage() {
        JsonObject anna = backend.server().findCustomer(ANNA);
        // A customer that has never saved anything has no "storage" member, so an empty object is
        // returned instead and callers can call has() on it without a null check.
        return anna.has("storage") ? anna.getAsJsonObject("storage") : new JsonObject();
    }

    /**
     * Returns "saved" or "rejected " followed by the reason, whichever callback has set the
     * reference when the wait ends; every item goes into the "season_ticket" storage.
     */
    private String save(String key, String value) {
        AtomicReference<String> outcome = new AtomicReference<>();
        repository.save("season_ticket", new StorageItem(key, value), new SaveStorageCallback<StorageItem>() {
            @Override
            public void onSaved() {
                outcome.set("saved");
            }

            @Override
            public void onRejected(StorageItem rejected, HttpResponseStatus status, String reason) {
                outcome.set("rejected " + reason);
            }
        });
        StandInBackendRule.waitFor(() -> outcome.get() != null);
        return outcome.get();
    }

    private StorageItem localItem(String key) {
        // Reads straight from the database through a new peer rather than through the repository,
        // so assertions see what was actually stored locally; the delete test relies on it
        // returning null for a missing key.
        return new StoragePeer(DatabaseProvider.getInstance(context)).getStorageItem("season_ticket", key);
    }

    @Test
    public void registeredSaveIsStoredLocallyAndOnTheServer() {
        loginAnna();
        assertEquals("saved", save("guid-1", "{\"name\":\"Work\"}"));
        assertEquals("{\"name\":\"Work\"}", localItem("guid-1").getValue());
        // On the server an item sits under storage name, then key, as an object with a "value"
        // field holding the same JSON string that was saved.
        assertEquals("{\"name\":\"Work\"}", serverStorage().getAsJsonObject("season_ticket")
                .getAsJsonObject("guid-1").get("value").getAsString());
    }

    @Test
    public void unregisteredSaveStaysLocal() {
        // Without a login the save still reports "saved", yet the customer record never gains a
        // "season_ticket" member.
        assertEquals("saved", save("guid-2", "x"));
        assertEquals("x", localItem("guid-2").getValue());
        assertFalse(serverStorage().has("season_ticket"));
    }

    @Test
    public void olderCopyIsRejectedLocally() {
        // The conflict is built entirely through the peer: the item with the later timestamp is
        // stored first, then a list holding an older copy of the same key is saved over it.
        StorageItem newer = new StorageItem("k", "new");
        newer.setUpdatedAt("2030-01-01T00:00:00.000Z");
        StoragePeer peer = new StoragePeer(DatabaseProvider.getInstance(context));
        peer.save("season_ticket", newer);
        StorageItem older = new StorageItem("k", "old");
        older.setUpdatedAt("2020-01-01T00:00:00.000Z");
        // The list save returns the items it refused, and the stored value stays "new", so the
        // timestamps and not the call order decide which copy wins.
        assertTrue(peer.save(new Storage("season_ticket", Collections.singletonList(older))).contains(older));
        assertEquals("new", localItem("k").getValue());
    }

    @Test
    public void syncFetchesTheServerStorage() {
        loginAnna();
        save("guid-3", "kept");
        // Wiping the local database after the save leaves the server as the only copy, so a value
        // that appears locally again can only have come from the sync.
        new StoragePeer(DatabaseProvider.getInstance(context)).deleteAll();
        repository.syncStorage();
        // syncStorage takes no callback, so the test polls the database until the item reappears.
        StandInBackendRule.waitFor(() -> localItem("guid-3") != null);
        assertEquals("kept", localItem("guid-3").getValue());
    }

    @Test
    public void registeredDeleteRemovesTheItemEverywhere() {
        loginAnna();
        save("guid-3", "gone");
        AtomicReference<Integer> deleted = new AtomicReference<>();
        // An error stores the negated status code, so it can never be read as a delete count; for
        // example a 404 would arrive as -404 and fail the check for 1.
        repository.delete("season_ticket", localItem("guid-3"), new DeleteStorageCallback() {
            @Override
            public void onDeleted(int count) {
                deleted.set(count);
            }

            @Override
            public void onError(HttpResponseStatus status) {
                deleted.set(-status.getStatusCode());
            }
        });
        StandInBackendRule.waitFor(() -> deleted.get() != null);
        assertEquals(Integer.valueOf(1), deleted.get());
        assertNull(localItem("guid-3"));
        assertFalse(serverStorage().getAsJsonObject("season_ticket").has("guid-3"));
    }
}
