/*
 * Hosts a WebView that loads the active backend's Tickeos Connect login page for one server and
 * routes every navigation through onPageRequested. The server and headline are kept in the
 * arguments bundle, not in fields, so getServer and setupNavigation read them back from there. A
 * navigation outside the server's redirect URL loads normally. The redirect itself is intercepted:
 * with a code it starts the token exchange through TConnectHandler, and without one it closes the
 * screen with RESULT_CANCELED. On success the login listeners are told before the result is
 * delivered and the screen closes; on error a dialog is shown and the screen stays.
 */
package de.rendavia.mticket.fragment.web.tconnect;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.CustomErrorDialog;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.fragment.login.connect.TConnectHandler;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.tconnect.TConnectAuthResponse;
import de.rendavia.mticket.model.tconnect.TConnectServer;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestResultCallback;

/**
 * The Tickeos Connect login: shows the server's login page and, when it redirects to the server's
 * redirect URL with a code, exchanges the code for the customer's access token. A successful login
 * returns RESULT_OK to the target fragment and leaves the screen.
 */
public class TConnectBrowserFragment extends BaseFragment {

    public static final String TAG = "TConnectBrowserFragment";
    /**
     * The keys carry the class name as a prefix, which keeps them apart from other keys in the
     * same bundle.
     */
    private static final String ARG_SERVER = TConnectBrowserFragment.class.getName() + ".SERVER";
    private static final String ARG_HEADLINE = TConnectBrowserFragment.class.getName() + ".HEADLINE";

    /**
     * The no-argument constructor is used when the fragment is re-created, and it relies on the
     * arguments an earlier instance stored.
     */
    public TConnectBrowserFragment() {
    }

    public TConnectBrowserFragment(TConnectServer server, String headline) {
        Bundle args = initArguments();
        args.putParcelable(ARG_SERVER, server);
        args.putString(ARG_HEADLINE, headline);
    }

    /**
     * requireArguments throws when no arguments are set, so the fragment has to be created through
     * the two-argument constructor or restored from one.
     */
    private TConnectServer getServer() {
        return requireArguments().getParcelable(ARG_SERVER);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        // Returning true from shouldOverrideUrlLoading stops the WebView from loading the URL, and
        // returning false lets it load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onPageRequested(url);
            }
        });
        webView.loadUrl(BackendManager.getActiveBackend().getUrl() + "tconnect/" + Uri.encode(getServer().getId()) + "/login");
        return webView;
    }

    @Override
    protected void setupNavigation() {
        // The headline comes from the arguments on every navigation setup, so it survives
        // re-creation.
        getNavigationController().setHeadline(requireArguments().getString(ARG_HEADLINE));
        getNavigationController().hideButton();
    }

    /**
     * @return true when the URL is the redirect after the login, which this screen handles itself
     */
    boolean onPageRequested(String url) {
        TConnectServer server = getServer();
        if (server.getRedirectUrl() == null || !url.startsWith(server.getRedirectUrl())) {
            return false;
        }
        // getQueryParameter decodes the value and gives null when the URL has no "code" parameter.
        String code = Uri.parse(url).getQueryParameter("code");
        if (code != null) {
            // The exchange finishes later through the callback, after this method has already told
            // the WebView not to load the redirect.
            new TConnectHandler().executeTConnectAuthorizeRequest(server.getId(), code, requireContext(),
                    new RequestResultCallback<TConnectAuthResponse>() {
                        @Override
                        public void onSuccess(TConnectAuthResponse result) {
                            // The listeners are notified first, then the result is delivered, and
                            // the fragment is removed last, while it can still reach its target.
                            TickeosLibraryInternal.notifyListenerUserLoggedIn();
                            deliverResult(Activity.RESULT_OK, null);
                            popBackStackOrFinishActivity();
                        }

                        @Override
                        public void onError(HttpResponseStatus status) {
                            // The screen is not closed on error and stays on the page the WebView
                            // is showing.
                            CustomErrorDialog.build(requireActivity(), status).show();
                        }
                    });
        } else {
            deliverResult(Activity.RESULT_CANCELED, null);
            popBackStackOrFinishActivity();
        }
        // Both branches return true, so the redirect URL itself is never loaded in the WebView.
        return true;
    }
}
