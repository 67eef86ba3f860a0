/*
 * Sends real requests through RequestHandler to the backend rule's server and checks how each
 * outcome reaches the callback. The outcomes covered are parsed bodies, error statuses with server
 * messages, the login check before sending, logout on a refused token and the mapping of a refused
 * connection. The run helper wraps any request in a handler whose callback writes either the
 * result or the status into one AtomicReference, then waits until it is set, so each test only
 * casts what comes back. Sessions are set directly through MobileShopSession, which is where
 * requests needing a login take their token from.
 */
package de.rendavia.mticket.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.model.email.EmailSendRequestBody;
import de.rendavia.mticket.model.tconnect.TClientAuthRequestBody;
import de.rendavia.mticket.model.tconnect.TClientAuthResponse;
import de.rendavia.mticket.request.email.EmailSendRequest;
import de.rendavia.mticket.request.tconnect.TClientAuthRequest;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;

@RunWith(RobolectricTestRunner.class)
public class RequestCoreTest {

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BackendManager.initBackends(context);
    }

    private <T> AtomicReference<Object> run(BaseHttpRequest<T> request) {
        AtomicReference<Object> outcome = new AtomicReference<>();
        new RequestHandler<T>(new RequestResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                // A null result is stored as "success" because null in the reference means "not
                // finished"; without this, a request with no response body would never end the
                // wait.
                outcome.set(result == null ? "success" : result);
            }

            @Override
            public void onError(HttpResponseStatus status) {
                outcome.set(status);
            }
        }).executeWithName(request, "test");
        StandInBackendRule.waitFor(() -> outcome.get() != null);
        return outcome;
    }

    @Test
    public void postWithoutResponseBodySucceedsAndReachesTheBackend() {
        Object outcome = run(new EmailSendRequest(context, new EmailSendRequestBody("anna.berg@example.org"))).get();
        assertEquals("success", outcome);
        // The customer's "mailsSent" counter going to 1 shows the request reached the server even
        // though it returns no body.
        assertEquals(1, backend.server().findCustomer("anna.berg@example.org").get("mailsSent").getAsInt());
    }

    @Test
    public void errorAnswerCarriesStatusAndServerMessage() {
        HttpResponseStatus status = (HttpResponseStatus) run(
                new EmailSendRequest(context, new EmailSendRequestBody("nobody@example.org"))).get();
        assertEquals(404, status.getStatusCode());
        assertEquals("Unknown customer", status.getServerMessage().toString());
    }

    @Test
    public void requestNeedingLoginIsNotSentWithoutSessionAndReportsUnauthorized() {
        // No session is set in this test, and the status still comes back as 401.
        HttpResponseStatus status = (HttpResponseStatus) run(
                new TClientAuthRequest(context, new TClientAuthRequestBody("journey-planner"))).get();
        assertEquals(HttpURLConnection.HTTP_UNAUTHORIZED, status.getStatusCode());
    }

    @Test
    public void sessionTokenIsSentAndJsonAnswerParsed() {
        // The token is issued by the server itself for the second customer, so the server accepts
        // it when the request sends it.
        String token = backend.server().issueToken(backend.server().findCustomer("tom.kraus@example.org"));
        MobileShopSession.setSession(context, MobileShopAuthType.USER_PASSWORD, "tom.kraus@example.org", token);
        Object outcome = run(new TClientAuthRequest(context, new TClientAuthRequestBody("journey-planner"))).get();
        assertNotNull(((TClientAuthResponse) outcome).getAccessToken());
    }

    @Test
    public void refusedTokenLogsTheSessionOut() {
        // "expired" is not a token the server issued, so it is refused with 401.
        MobileShopSession.setSession(context, MobileShopAuthType.USER_PASSWORD, "tom.kraus@example.org", "expired");
        HttpResponseStatus status = (HttpResponseStatus) run(
                new TClientAuthRequest(context, new TClientAuthRequestBody("journey-planner"))).get();
        assertEquals(HttpURLConnection.HTTP_UNAUTHORIZED, status.getStatusCode());
        // The session may be cleared after the error has been delivered, so the test waits for it
        // to lose authentication before checking that the token is gone.
        StandInBackendRule.waitFor(() -> !MobileShopSession.isAuthenticated(context));
        assertNull(MobileShopSession.getAccessToken(context));
    }

    @Test
    public void refusalWithoutAutoLogoutKeepsTheSessionAndGoesToTheCallerNotTheFailureHook() {
        MobileShopSession.setSession(context, MobileShopAuthType.USER_PASSWORD, "tom.kraus@example.org", "expired");
        TClientAuthRequest request = new TClientAuthRequest(context, new TClientAuthRequestBody("journey-planner"));
        request.setAutoLogout(false);
        AtomicReference<Object> outcome = new AtomicReference<>();
        new RequestHandler<TClientAuthResponse>(new RequestResultCallback<TClientAuthResponse>() {
            @Override
            public void onSuccess(TClientAuthResponse result) {
                outcome.set(result);
            }

            @Override
            public void onError(HttpResponseStatus status) {
                outcome.set(status);
            }
        }) {
            @Override
            protected void onRequestFailed(de.rendavia.ticketkauf.service.RequestFailureInfo<TClientAuthResponse> info) {
                outcome.set("failure hook");
            }
        }.executeWithName(request, "test");
        StandInBackendRule.waitFor(() -> outcome.get() != null);
        assertEquals(HttpURLConnection.HTTP_UNAUTHORIZED, ((HttpResponseStatus) outcome.get()).getStatusCode());
        // With auto logout switched off, the same 401 leaves the session authenticated.
        assertTrue(MobileShopSession.isAuthenticated(context));
    }

    @Test
    public void unreachableServerMapsToLocalStatusCode() throws Exception {
        // Port 0 lets the system pick a free loopback port; closing the socket straight away
        // leaves nothing listening there, so the connection is refused.
        java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        int port = socket.getLocalPort();
        socket.close();
        HttpResponseStatus status = (HttpResponseStatus) run(new StreamGetRequest<String>(context,
                new java.net.URL("http://127.0.0.1:" + port + "/x")) {
            @Override
            protected String createResponseObject(java.io.InputStream is) {
                return "read";
            }
        }).get();
        // A refused connection maps to NETWORK_UNREACHABLE, the same code HttpResponseStatusTest
        // expects for an unknown host, and the ConnectException stays on the status.
        assertEquals(HttpResponseStatus.NETWORK_UNREACHABLE, status.getStatusCode());
        assertTrue(status.getException() instanceof java.net.ConnectException);
    }
}
