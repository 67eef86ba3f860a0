/*
 * Tests the Tickeos Connect browser screen, which shows a server's web login and exchanges the
 * returned code for a session. showLoginPage puts the browser fragment on screen and returns its
 * WebView. submitLoginPage posts the credentials to the page URL the WebView loaded, as a user
 * would, and returns the redirect location. That redirect is then fed to the WebView client's
 * shouldOverrideUrlLoading, where the screen intercepts its redirect URL.
 */
package de.rendavia.mticket.fragment.web.tconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.model.tconnect.TConnectServer;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;

@RunWith(RobolectricTestRunner.class)
public class TConnectBrowserFragmentTest {

    /**
     * The last argument is the redirect URL; redirects to it carry the code the screen exchanges.
     */
    private static final TConnectServer SERVER =
            new TConnectServer("mobility-id", "Mobility ID", null, "https://tconnect.invalid/done");

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private WebView showLoginPage(TickeosActivity activity) {
        activity.getEosFragmentManager().performFragmentTransaction(new TConnectBrowserFragment(SERVER, "Login"), "LoginFragment");
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's root view is the WebView itself, so it is cast directly.
        return (WebView) activity.getEosFragmentManager().getCurrentVisibleFragment().getView();
    }

    /** Logs in on the stand-in's login page, as the user would in the web view; returns the redirect. */
    private static String submitLoginPage(String pageUrl, String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl).openConnection();
        // Redirects are not followed, so the 302 and its Location header, the URL carrying the
        // code, can be read.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-Api-Key", "demo-api-key");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The body is form-encoded without escaping, so values containing & or = would corrupt
            // it.
            out.write(("email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // Only a 302 counts as accepted credentials.
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    @Test
    public void codeFromTheLoginPageIsExchangedForTheSession() throws Exception {
        TickeosActivity activity = Robolectric.buildActivity(TickeosActivity.class).setup().get();
        WebView webView = showLoginPage(activity);
        String redirect = submitLoginPage(shadowOf(webView).getLastLoadedUrl(), "anna.berg@example.org", "Anna-2026");

        // A true return means the client took the redirect over instead of loading it, which
        // starts the code exchange.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        StandInBackendRule.waitFor(() -> MobileShopSession.isAuthenticated(activity));
        // The session is marked as a Tickeos Connect login; the username is the e-mail and the
        // Tickeos Connect name is the display name.
        assertEquals(MobileShopAuthType.TCONNECT, MobileShopSession.getAuthType(activity));
        assertEquals("anna.berg@example.org", MobileShopSession.getUsername(activity));
        assertEquals("Anna Berg", MobileShopSession.getTconnectUsername(activity));
    }

    @Test
    public void usedOrUnknownCodeIsRefused() {
        TickeosActivity activity = Robolectric.buildActivity(TickeosActivity.class).setup().get();
        WebView webView = showLoginPage(activity);
        // An unrelated URL is not intercepted and returns false, so the WebView would load it.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.invalid/page"));

        // A redirect with a code the server never issued is intercepted but refused, ending in an
        // error dialog and no session.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, SERVER.getRedirectUrl() + "?code=forged");
        StandInBackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(MobileShopSession.isAuthenticated(activity));
    }
}
