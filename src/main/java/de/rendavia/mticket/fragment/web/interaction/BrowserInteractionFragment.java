/*
 * Hosts a WebView whose navigations pass through onUrlOpened, which compares each URL with the
 * done and cancel prefixes from the arguments. A match ends the step once: finish sets mFinished,
 * delivers the result to the target fragment when asked to, and pops the back stack or finishes
 * the activity. All settings live in the arguments bundle, so a fragment the system recreates
 * through the empty constructor finds them again.
 */
package de.rendavia.mticket.fragment.web.interaction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.tracking.Tracking;

/**
 * A web step inside the app (payment page, registration, password reset). The page runs until it
 * opens the done or the cancel URL; then the step ends. With a result wanted, the target fragment
 * gets RESULT_OK (done) or RESULT_CANCELED (cancel) with the opened URL as data and the
 * EXTRA_EXTRAS bundle this fragment was given.
 */
public class BrowserInteractionFragment extends BaseFragment {

    /**
     * The keys carry the class name as a prefix, so they stay apart from other keys in the same
     * bundle, such as EXTRA_EXTRAS.
     */
    private static final String ARG_URL = BrowserInteractionFragment.class.getName() + ".URL";
    private static final String ARG_DONE_URL = BrowserInteractionFragment.class.getName() + ".DONE_URL";
    private static final String ARG_CANCEL_URL = BrowserInteractionFragment.class.getName() + ".CANCEL_URL";
    private static final String ARG_HEADLINE = BrowserInteractionFragment.class.getName() + ".HEADLINE";
    private static final String ARG_DELIVER_RESULT = BrowserInteractionFragment.class.getName() + ".DELIVER_RESULT";
    private static final String ARG_ZOOM = BrowserInteractionFragment.class.getName() + ".ZOOM";
    private static final String ARG_TRACKING = BrowserInteractionFragment.class.getName() + ".TRACKING";

    /**
     * Set by the first done or cancel match. It is a plain field, not an argument, so it starts
     * false again in a recreated fragment.
     */
    private boolean mFinished;

    public BrowserInteractionFragment() {
    }

    public BrowserInteractionFragment(String url, String doneUrl, String cancelUrl, String headline, boolean deliverResult) {
        // Zoom on and no tracking label.
        this(url, doneUrl, cancelUrl, headline, deliverResult, true, null);
    }

    public BrowserInteractionFragment(String url, String doneUrl, String cancelUrl, String headline,
                                      boolean deliverResult, boolean zoom, String trackingLabel) {
        Bundle args = initArguments();
        args.putString(ARG_URL, url);
        args.putString(ARG_DONE_URL, doneUrl);
        args.putString(ARG_CANCEL_URL, cancelUrl);
        args.putString(ARG_HEADLINE, headline);
        args.putBoolean(ARG_DELIVER_RESULT, deliverResult);
        args.putBoolean(ARG_ZOOM, zoom);
        args.putString(ARG_TRACKING, trackingLabel);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(getArguments().getBoolean(ARG_ZOOM));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onUrlOpened(url);
            }
        });
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        String label = getArguments().getString(ARG_TRACKING);
        if (label != null) {
            Tracking.getTracker().trackPageEvent(getActivity(), label);
        }
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setHeadline(getArguments().getString(ARG_HEADLINE));
        getNavigationController().hide();
    }

    /**
     * @return whether the URL ended the step (and so must not be loaded)
     */
    boolean onUrlOpened(String url) {
        // After the step has ended, every further navigation is blocked.
        if (mFinished) {
            return true;
        }
        // Done is checked first, so a URL matching both prefixes counts as done.
        if (matches(url, getArguments().getString(ARG_DONE_URL))) {
            finish(Activity.RESULT_OK, url);
            return true;
        }
        if (matches(url, getArguments().getString(ARG_CANCEL_URL))) {
            finish(Activity.RESULT_CANCELED, url);
            return true;
        }
        return false;
    }

    private static boolean matches(String url, String prefix) {
        // Null or empty prefixes never match, since startsWith with an empty prefix is true for
        // every URL.
        return prefix != null && !prefix.isEmpty() && url != null && url.startsWith(prefix);
    }

    private void finish(int resultCode, String url) {
        // Set before the result goes out, so navigations during the pop are blocked as well.
        mFinished = true;
        if (getArguments().getBoolean(ARG_DELIVER_RESULT)) {
            Intent data = new Intent();
            data.setData(Uri.parse(url));
            // EXTRA_EXTRAS is passed back only when this fragment was given it.
            if (getArguments().containsKey(EXTRA_EXTRAS)) {
                data.putExtra(EXTRA_EXTRAS, (Bundle) getArguments().getParcelable(EXTRA_EXTRAS));
            }
            deliverResult(resultCode, data);
        }
        // The step ends the same way whether or not a result was delivered.
        popBackStackOrFinishActivity();
    }
}
