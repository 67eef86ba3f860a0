/*
 * Logs a customer in with a login request through RequestHandler and MobileShopSession.asyncLogin,
 * then uses only the library facade. Through the facade it reads customer data, requests an access
 * token, saves to customer storage, logs out and watches login events. The login helper chains two
 * asynchronous steps into one reference holding a string, a Throwable or an HttpResponseStatus,
 * while customerData turns any failure code into null. The main test runs its steps in order on
 * one session, so each later step relies on the login lasting until the logout at the end.
 */
package de.rendavia.mticket.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.annotation.NonNull;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.LogoutCallback;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryAccessTokenCallback;
import de.rendavia.mticket.TickeosLibraryLoginEventListener;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.exception.NoUsernameException;
import de.rendavia.mticket.model.customer.CustomerData;
import de.rendavia.mticket.model.login.LoginRequestBody;
import de.rendavia.mticket.model.login.LoginResponse;
import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.peer.storage.SaveStorageCallback;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.customer.CustomerDataRequestCallback;
import de.rendavia.mticket.request.login.LoginRequest;

/**
 * The host app's session and customer storage API (TickeosLibrary) after a login with the login
 * request, as the login screen sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionApiTest {

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BackendManager.initBackends(context);
    }

    /** The login request's outcome: the login stored in the session, or the error status. */
    private Object login(String username, String password) {
        AtomicReference<Object> outcome = new AtomicReference<>();
        new RequestHandler<LoginResponse>(new RequestResultCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                // Only a successful login response reaches asyncLogin, which receives the username
                // together with the authorizations the server returned.
                MobileShopSession.asyncLogin(context, username, response.getAuthorizations(), true, new LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        outcome.set("logged in");
                    }

                    @Override
                    public void onLoginError(@NonNull Throwable throwable) {
                        outcome.set(throwable);
                    }
                });
            }

            @Override
            public void onError(HttpResponseStatus status) {
                // A refused login never reaches asyncLogin, so the outcome is the status alone.
                outcome.set(status);
            }
        }).executeWithName(LoginRequest.create(context, new LoginRequestBody(username, password)), "test");
        StandInBackendRule.waitFor(() -> outcome.get() != null);
        return outcome.get();
    }

    private CustomerData customerData() {
        AtomicReference<Object> outcome = new AtomicReference<>();
        TickeosLibrary.requestCustomerData(context, new CustomerDataRequestCallback() {
            @Override
            public void onCustomerDataAvailable(CustomerData customerData) {
                outcome.set(customerData);
            }

            @Override
            public void onCustomerDataRequestFailed(int code) {
                outcome.set(code);
            }
        });
        StandInBackendRule.waitFor(() -> outcome.get() != null);
        // The failure code is dropped; the wrong-password test relies on getting null here.
        return outcome.get() instanceof CustomerData ? (CustomerData) outcome.get() : null;
    }

    @Test
    public void loggedInCustomerUsesTheSessionApiAndLogsOut() throws Exception {
        // Slot 0 records the listener's logged-out event and slot 1 the logout callback, two
        // separate notifications that are checked apart.
        boolean[] loggedOut = new boolean[2];
        TickeosLibraryLoginEventListener listener = new TickeosLibraryLoginEventListener() {
            @Override
            public void onUserLoggedIn() {
            }

            @Override
            public void onUserLoggedOut() {
                loggedOut[0] = true;
            }
        };
        // Registered before the login and removed again after the logout, so the listener is in
        // place for the whole run.
        TickeosLibrary.addLoginEventListener(listener);
        assertEquals("logged in", login("anna.berg@example.org", "Anna-2026"));
        assertTrue(TickeosLibrary.isUserLoggedIn(context));
        assertEquals("anna.berg@example.org", TickeosLibrary.getUsername(context));
        assertEquals("Berg", customerData().getLastName());

        AtomicReference<String> token = new AtomicReference<>();
        TickeosLibrary.requestAccessToken(context, "journey-planner", new TickeosLibraryAccessTokenCallback() {
            @Override
            public void onAccessTokenAvailable(String accessToken) {
                token.set(accessToken);
            }

            @Override
            public void onAccessTokenRequestFailed(int code) {
                token.set("failed " + code);
            }
        });
        StandInBackendRule.waitFor(() -> token.get() != null);
        // The failure callback writes "failed " plus the code, so any other string is a token that
        // was delivered.
        assertFalse(token.get().startsWith("failed"));

        boolean[] saved = new boolean[1];
        TickeosLibrary.saveIntoCustomerStorage(context, "favourites", "home", "Berlin Hbf", new SaveStorageCallback<StorageItem>() {
            @Override
            public void onSaved() {
                saved[0] = true;
            }

            @Override
            public void onRejected(StorageItem rejected, HttpResponseStatus status, String reason) {
            }
        });
        StandInBackendRule.waitFor(() -> saved[0]);
        // A "favourites" member on the server record shows the save left the device for a
        // logged-in customer.
        assertTrue(backend.server().findCustomer("anna.berg@example.org").getAsJsonObject("storage").has("favourites"));

        TickeosLibrary.logoutCurrentUser(context, new LogoutCallback() {
            @Override
            public void onLogoutComplete() {
                loggedOut[1] = true;
            }

            @Override
            public void onLogoutError(@NonNull Throwable exception) {
            }
        });
        StandInBackendRule.waitFor(() -> loggedOut[1]);
        TickeosLibrary.removeLoginEventListener(listener);
        // The test waits only for the logout callback, so this asserts that the listener has
        // already been told by then.
        assertTrue(loggedOut[0]);
        assertFalse(TickeosLibrary.isUserLoggedIn(context));
        // After logout the facade's username getter throws NoUsernameException instead of
        // returning a value.
        assertThrows(NoUsernameException.class, () -> TickeosLibrary.getUsername(context));
        // The reference starts with an item whose key is empty, so the wait can tell "no answer
        // yet" from an answer of null; it ends on null or on an item with a non-empty key.
        AtomicReference<StorageItem> local = new AtomicReference<>(new StorageItem("", ""));
        TickeosLibrary.getFromCustomerStorage(context, "favourites", "home", local::set);
        StandInBackendRule.waitFor(() -> local.get() == null || !local.get().getKey().isEmpty());
        // After logout, the item saved earlier is no longer returned from customer storage.
        assertNull(local.get());
    }

    @Test
    public void wrongPasswordIsRefusedAndNobodyIsLoggedIn() {
        Object outcome = login("anna.berg@example.org", "wrong");
        // The server refuses the password with 401, no session is created, and the customer data
        // request then fails.
        assertEquals(401, ((HttpResponseStatus) outcome).getStatusCode());
        assertFalse(TickeosLibrary.isUserLoggedIn(context));
        assertNull(customerData());
    }
}
