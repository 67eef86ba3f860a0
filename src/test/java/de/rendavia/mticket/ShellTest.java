/*
 * Each test gets freshly loaded backends from the rule, and most start the activity through
 * LauncherScreenshotTest.startLauncher. The idle helper and the rule's waitFor run posted
 * main-thread work, so results arrive inside the test. Two small fragments serve as screens to
 * push. resetHandlers clears the static tab bar handler and the held messages, which would
 * otherwise reach later tests.
 */
package de.rendavia.mticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.model.manifest.Message;
import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * The shell's jobs, from the launcher activity as the manifest starts it: start, activity shell and
 * navigation, listeners, backend API, screen launchers, manifest messages, error dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Reloads the backend state and the library's DI component before each test, and waits for
     * open requests after it.
     */
    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    /** A screen for the navigation tests. */
    public static class ProbeFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // A bare text view is enough, because the navigation tests only look at tags and back
            // stack counts.
            TextView view = new TextView(inflater.getContext());
            view.setText("probe");
            return view;
        }
    }

    /** A screen with an inline message container, as the cart and product list have. */
    public static class InlineProbeFragment extends BaseInlineMessageFragment {
        @Override
        protected String getInlineMessageType() {
            // Matches the type of the message in inlineMessageNeverShownAgainAfterTheUserSaysSo,
            // so that message is the one this screen shows.
            return "inline_cart";
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            android.widget.FrameLayout root = new android.widget.FrameLayout(inflater.getContext());
            android.widget.FrameLayout messages = new android.widget.FrameLayout(inflater.getContext());
            // The test looks up the container by this id to check its visibility and its texts.
            messages.setId(de.tickeos.mobile.android.R.id.tickeos_inline_message_container);
            root.addView(messages);
            return root;
        }
    }

    @After
    public void resetHandlers() {
        // Static library state survives the test; a handler left set would change the layout of
        // every later launch.
        TickeosLibrary.setTabBarHandler(null);
        MessagesChecker.getInstance().setMessages(null);
    }

    private static void idle() {
        // Runs every task queued on the main looper, including request answers that have already
        // been posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherStartsTheLibrary() throws Exception {
        TickeosActivity activity = (TickeosActivity) LauncherScreenshotTest.startLauncher();
        // The bundled configuration's backend "demo" is the one selected at start.
        assertEquals("demo", TickeosLibrary.getSelectedBackend(activity));
        assertNotNull(de.rendavia.mticket.internal.TickeosLibraryInternal.mobileShopLibrary);
        // no dashboard licence: the root screen is the ticket list, behind its login gate
        Fragment root = activity.getEosFragmentManager().getFragment("TicketListPagerFragment");
        assertTrue(root instanceof de.rendavia.mticket.fragment.ticketlist.TicketListPagerFragment);
        // The login view is visible because no customer has been logged in.
        assertEquals(View.VISIBLE, activity.findViewById(de.tickeos.mobile.android.R.id.tickeos_ticketlist_login).getVisibility());
        assertEquals("My tickets", activity.getTitle().toString());
    }

    @Test
    public void tabBarHandlerChoosesTheLayoutAndGetsItsView() throws Exception {
        // The handler receives the activity and a root view and returns the view to place in the
        // tab stub.
        TickeosLibrary.setTabBarHandler((activity, root) -> {
            TextView tabs = new TextView(activity);
            tabs.setText("host tabs");
            return tabs;
        });
        Activity activity = LauncherScreenshotTest.startLauncher();
        ViewGroup tabView = activity.findViewById(de.tickeos.mobile.android.R.id.tabViewStub);
        // The returned view becomes the stub's first child.
        assertEquals("host tabs", ((TextView) tabView.getChildAt(0)).getText().toString());
        // When a tab bar handler is set, the activity has no drawer layout.
        assertNull(activity.findViewById(de.tickeos.mobile.android.R.id.tickeos_drawer_layout));
    }

    @Test
    public void screensStackAndBackPopsThem() throws Exception {
        TickeosActivity activity = (TickeosActivity) LauncherScreenshotTest.startLauncher();
        EosFragmentManager fm = activity.getEosFragmentManager();
        // Counts are measured from this starting point, since the root screen may already have
        // entries.
        int before = fm.getBackStackEntryCount();
        fm.performFragmentTransaction(new ProbeFragment(), "Probe");
        idle();
        assertEquals(before + 1, fm.getBackStackEntryCount());
        // The new screen is current, under the tag it was given.
        assertEquals("Probe", fm.getTagOfCurrentFragment());
        // Back brings the count from before + 1 down to before again.
        activity.onBackPressed();
        idle();
        assertEquals(before, fm.getBackStackEntryCount());
    }

    @Test
    public void transactionAfterSavedStateWaitsForTheResume() throws Exception {
        ActivityController<TickeosActivity> controller = Robolectric.buildActivity(TickeosActivity.class).setup();
        TickeosActivity activity = controller.get();
        // Pausing and saving state puts the activity where a fragment commit would lose state.
        controller.pause().saveInstanceState(new Bundle());
        activity.getEosFragmentManager().performFragmentTransaction(new ProbeFragment(), "Probe");
        idle();
        // The screen is not added while the state is saved.
        assertNull(activity.getEosFragmentManager().getFragment("Probe"));
        controller.resume();
        idle();
        // Resuming runs the transaction that was held back.
        assertTrue(activity.getEosFragmentManager().getFragment("Probe") instanceof ProbeFragment);
    }

    @Test
    public void listenersAreRegisteredOnceAndNotified() {
        // An array, so that the anonymous listener can write to it.
        boolean[] finished = new boolean[1];
        TickeosLibraryPurchaseEventListener listener = new TickeosLibraryPurchaseEventListener() {
            @Override
            public void onPurchaseFinished(boolean fullyPaid, boolean hasCredit) {
                finished[0] = fullyPaid;
            }

            @Override
            public void onPurchaseInterrupted() {
            }
        };
        assertTrue(TickeosLibrary.addPurchaseEventListener(listener));
        // Adding the same listener again returns false, so it is held only once.
        assertFalse(TickeosLibrary.addPurchaseEventListener(listener));
        // Called with fullyPaid true and hasCredit false; the listener copies fullyPaid.
        de.rendavia.mticket.internal.TickeosLibraryInternal.notifyListenerPurchaseFinished(true, false);
        assertTrue(finished[0]);
        assertTrue(TickeosLibrary.removePurchaseEventListener(listener));
        // A second removal returns false because the listener is already gone.
        assertFalse(TickeosLibrary.removePurchaseEventListener(listener));
    }

    @Test
    public void backendApiAnswersFromTheBundledConfiguration() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Loads the backends from the bundled configuration before the API is queried.
        TickeosLibrary.init(context);
        assertEquals(Collections.singleton("demo"), TickeosLibrary.getBackendKeys(context));
        assertEquals(TimeZone.getTimeZone("Europe/Berlin"), TickeosLibrary.getTimezone(context));
        assertFalse(TickeosLibrary.isBackendSelectionRequired(context));
        // Only known keys can be selected; any other key raises IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> TickeosLibrary.setBackend(context, "unknown"));
        // The client name and key are kept so they can be restored at the end.
        de.rendavia.mticket.backend.structure.Backend demo = de.rendavia.mticket.backend.BackendManager.getActiveBackend();
        String clientName = demo.getClientName();
        String apiKey = demo.getAPIKey();
        TickeosLibrary.updateBackend(context, "demo", "other-client", "other-key");
        // updateBackend changes the Backend object already held, so the old reference sees the new
        // key.
        assertEquals("other-key", demo.getAPIKey());
        // Puts the original client name and key back.
        TickeosLibrary.updateBackend(context, "demo", clientName, apiKey);
    }

    @Test
    public void launcherStartsTheLibraryActivityForTheTicketList() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The returned code is also the request code the activity was started for result with.
        assertEquals(TickeosLibrary.LIBRARY_REQUEST_CODE, TickeosLibrary.showTicketListScreen(host, true));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(TickeosActivity.class.getName(), started.intent.getComponent().getClassName());
        // The root action travels as a serializable extra under EXTRA_ROOT_ACTION.
        assertEquals(TickeosLibrary.LibraryAction.SHOW_TICKET_LIST_SCREEN,
                started.intent.getSerializableExtra(TickeosIntentBuilder.EXTRA_ROOT_ACTION));
        assertEquals(TickeosLibrary.LIBRARY_REQUEST_CODE, started.requestCode);
    }

    @Test
    public void intentDataShowsItsScreenOnTopOfTheRootScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The builder encodes a receipt request for purchase "P-1" in the intent the activity is
        // started with.
        Intent intent = new TickeosIntentBuilder().requestReceipt("P-1").create(host);
        TickeosActivity activity = Robolectric.buildActivity(TickeosActivity.class, intent).setup().get();
        idle();
        // The receipt screen is pushed over the root screen and found under its tag.
        Fragment shown = activity.getEosFragmentManager().getFragment("ReceiptFragment");
        assertTrue(shown instanceof de.rendavia.mticket.fragment.receipt.ReceiptFragment);
        assertEquals("P-1", shown.getArguments().getString(de.rendavia.mticket.fragment.receipt.ReceiptFragment.ARG_PURCHASE_ID));
    }

    @Test
    public void licensedLaunchersAndCallsAreRefusedWithoutTheLicence() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each licensed call throws before starting anything, as the empty started-activity check
        // below confirms.
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.showDashboard(host));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.showProductListScreen(host, true));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.showSeasonTicketManagementScreen(host, true));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.getBackendSelectionDialog(host, true));
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        // without the dashboard licence the default root screen is the ticket list
        TickeosLibrary.showDefaultRootScreen(host);
        // The default root screen needs no licence and still starts the library activity.
        assertEquals(TickeosActivity.class.getName(),
                shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void launchMessageIsShownUntilCancelledInTheSession() throws Exception {
        // A launch dialog message whose only action, "Later", cancels it.
        Message message = new Gson().fromJson("{\"id\":\"m1\",\"type\":\"dialog_launch\",\"title\":\"News\","
                + "\"content\":\"New tariffs\",\"actions\":[{\"title\":\"Later\",\"type\":\"cancel\"}]}", Message.class);
        // Messages are set before launch, so startup finds the dialog message.
        MessagesChecker.getInstance().setMessages(Collections.singletonList(message));
        LauncherScreenshotTest.startLauncher();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New tariffs", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button carries the cancel action.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The cancelled message is dropped asynchronously, so the test waits until it can no
        // longer be fetched.
        StandInBackendRule.waitFor(() -> MessagesChecker.getInstance().getMessage(RuntimeEnvironment.getApplication(), "dialog_launch") == null);
        // Forgets earlier dialogs, so the second launch is judged on its own.
        ShadowDialog.reset();
        LauncherScreenshotTest.startLauncher();
        // A second start in the same session shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void inlineMessageNeverShownAgainAfterTheUserSaysSo() throws Exception {
        // An inline message for the cart type, whose one action hides it for good.
        Message message = new Gson().fromJson("{\"id\":\"m2\",\"type\":\"inline_cart\",\"title\":\"Tip\","
                + "\"content\":\"Save with a day ticket\",\"actions\":[{\"title\":\"Never\",\"type\":\"never-show-again\"}]}",
                Message.class);
        MessagesChecker.getInstance().setMessages(Collections.singletonList(message));
        TickeosActivity activity = (TickeosActivity) LauncherScreenshotTest.startLauncher();
        // This screen's inline message type matches the message, so its container shows it.
        activity.getEosFragmentManager().performFragmentTransaction(new InlineProbeFragment(), "Inline");
        idle();
        View container = activity.findViewById(de.tickeos.mobile.android.R.id.tickeos_inline_message_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(LauncherScreenshotTest.visibleTexts(container).contains("Save with a day ticket"));
        // The first inline button is the "Never" action.
        activity.findViewById(de.tickeos.mobile.android.R.id.message_inline_button_1).performClick();
        // The container hides at once, but the stored message goes later, so the test waits for
        // it.
        assertEquals(View.GONE, container.getVisibility());
        StandInBackendRule.waitFor(() -> MessagesChecker.getInstance().getMessage(activity, "inline_cart") == null);
    }

    @Test
    public void errorStatusesMapToTheirTexts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(de.tickeos.mobile.android.R.style.Theme_Tickeos);
        // 503 maps to the maintenance text and 401 to the wrong login text.
        assertEquals(activity.getText(de.tickeos.mobile.android.R.string.eos_ms_error_system_maintenance),
                CustomErrorDialog.getMessage(activity, new HttpResponseStatus(503), null));
        assertEquals(activity.getText(de.tickeos.mobile.android.R.string.eos_ms_error_wrong_auth),
                CustomErrorDialog.getMessage(activity, new HttpResponseStatus(401), null));
        // 418 has no text of its own and falls back to the unknown error text.
        assertEquals(activity.getText(de.tickeos.mobile.android.R.string.eos_ms_error_unknown_error_occured),
                CustomErrorDialog.getMessage(activity, new HttpResponseStatus(418), null));
        HttpResponseStatus withServerText = new HttpResponseStatus(500);
        withServerText.setServerMessage("Shop closed");
        // For 500, a server message takes precedence over the status text.
        assertEquals("Shop closed", CustomErrorDialog.getMessage(activity, withServerText, null));
        // A blank server message counts as none, so 500 then gives the internal server error text.
        withServerText.setServerMessage("  ");
        assertEquals(activity.getText(de.tickeos.mobile.android.R.string.eos_ms_error_internal_server_error),
                CustomErrorDialog.getMessage(activity, withServerText, null));
    }
}
