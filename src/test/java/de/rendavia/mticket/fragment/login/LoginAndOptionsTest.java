/*
 * Runs the login screen and the info options in a Robolectric activity against a per-test backend
 * rule. Login goes through the private login helper, which fills the username and password fields
 * of any BaseLoginFragment, the password confirmation screen included, and clicks the native login
 * button. Each test then waits on an observable effect: the session state in MobileShopSession, a
 * dialog, the tag of the current fragment or a field on the server's customer record. userCard
 * searches the view tree because the card is found by its type, not by an id.
 */
package de.rendavia.mticket.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static de.rendavia.mticket.AccountTestSupport.ANNA;
import static de.rendavia.mticket.AccountTestSupport.loginAnna;
import static de.rendavia.mticket.AccountTestSupport.openInfoScreen;
import static de.rendavia.mticket.AccountTestSupport.show;
import static de.rendavia.mticket.AccountTestSupport.startActivity;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.buyticket.login.LoginViewModel;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.fragment.debug.DebugPagerFragment;
import de.rendavia.mticket.options.InfoOptionFragment;
import de.rendavia.mticket.options.PasswordConfirmationFragment;
import de.rendavia.mticket.options.ServiceOptionFragment;
import de.rendavia.mticket.fragment.web.tconnect.TConnectBrowserFragment;
import de.rendavia.mticket.peer.storage.StoragePeer;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiListItem;
import eos.uptrade.ui_components.EosUiUserCard;

/**
 * The info options from the start: login and logout from the user card, fingerprint enable
 * through the password confirmation, the debug pages; the login screen against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndOptionsTest {

    /**
     * JUnit runs each test method on a new instance, so each test gets a new rule object.
     */
    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    /**
     * The login button is enabled only once both fields hold text, as the refusal test shows, so
     * both are set before the click.
     */
    private static void login(BaseLoginFragment login, String user, String password) {
        login.mEditTextInputUsername.setText(user);
        login.mEditTextInputPassword.setText(password);
        login.mButtonLoginNative.performClick();
    }

    /**
     * Depth-first search for the first EosUiUserCard under view, the view itself included; returns
     * null when there is none.
     */
    private static EosUiUserCard userCard(View view) {
        if (view instanceof EosUiUserCard) {
            return (EosUiUserCard) view;
        }
        // The instanceof check in the loop condition ends the loop at once for a view that is not
        // a group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EosUiUserCard card = userCard(((ViewGroup) view).getChildAt(i));
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    @Test
    public void customerLogsInAndOutFromTheInfoScreen() {
        // what the customer stored elsewhere comes down with the login
        backend.server().findCustomer(ANNA).add("storage", JsonParser.parseString(
                "{\"season_ticket\": {\"k\": {\"value\": \"v\", \"updatedAt\": \"2026-01-01T00:00:00.000Z\"}}}").getAsJsonObject());
        TickeosActivity activity = openInfoScreen();
        // While logged out, a click on the user card opens the login screen; idling finishes that
        // switch before the visible fragment is cast to LoginFragment.
        userCard(activity.findViewById(R.id.options_container)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        login((LoginFragment) activity.getEosFragmentManager().getCurrentVisibleFragment(), ANNA, "Anna-2026");
        // Login completes asynchronously; after the session exists, the storage entry must also
        // reach the local database.
        StandInBackendRule.waitFor(() -> MobileShopSession.isAuthenticated(activity));
        // StoragePeer reads the local database, so a non-null item under season_ticket and k
        // proves the entry from the server record was copied down.
        StandInBackendRule.waitFor(() -> new StoragePeer(DatabaseProvider.getInstance(activity)).getStorageItem("season_ticket", "k") != null);

        // the login screen closes itself: back on the info screen, whose user card now logs out
        StandInBackendRule.waitFor(() -> "InfoOptionFragment".equals(activity.getEosFragmentManager().getTagOfCurrentFragment()));
        // While logged in, the same card click shows a confirmation dialog, and its positive
        // button logs out.
        userCard(activity.findViewById(R.id.options_container)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInBackendRule.waitFor(() -> !MobileShopSession.isAuthenticated(activity));
    }

    @Test
    public void longPressOnTheFooterOpensTheDebugPagesAndTheMenuTheServices() {
        // In the footer check below, (?s) lets the dots span line breaks, so the text must hold "
        // 1.0" at a line end and end with a last line reading "local".
        TickeosActivity activity = openInfoScreen();
        // the footer shows the library's version and commit from the manifest
        assertTrue(((TextView) activity.findViewById(R.id.options_footer)).getText().toString().matches("(?s).* 1\\.0\n.*\nlocal"));
        // A long press on the footer switches to the debug pages; idling runs that switch before
        // the fragment check.
        activity.findViewById(R.id.options_footer).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getEosFragmentManager().getCurrentVisibleFragment() instanceof DebugPagerFragment);

        Toolbar toolbar = activity.findViewById(R.id.tickeos_toolbar);
        // performIdentifierAction returns true only when the services item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.tickeos_main_menu_services, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getEosFragmentManager().getCurrentVisibleFragment() instanceof ServiceOptionFragment);
        // The services screen shows a user card as well.
        assertNotNull(userCard(activity.findViewById(R.id.options_container)));
    }

    /** Forgot password is behind its licence: its button's own click starts it. */
    @Test
    public void loginNeedsBothFieldsRefusesAWrongPasswordAndResetsIt() {
        TickeosActivity activity = startActivity();
        LoginFragment login = show(activity, new LoginFragment(false), "LoginFragment");
        login.mEditTextInputUsername.setText(ANNA);
        // The username alone leaves the button disabled; it turns enabled once a password is typed
        // too, here a wrong one.
        assertFalse(login.mButtonLoginNative.isEnabled());
        login.mEditTextInputPassword.setText("wrong");
        assertTrue(login.mButtonLoginNative.isEnabled());
        login.mButtonLoginNative.performClick();
        // The refused login shows a dialog and leaves the session unauthenticated.
        StandInBackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(MobileShopSession.isAuthenticated(activity));

        // onClick is called with the forgot-password button as its argument, which goes through
        // the fragment's own click handler.
        login.onClick(login.mButtonForgotPassword);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A latest dialog other than the question means the server's answer has arrived; its
        // message must mention the reset.
        StandInBackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != ask);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("reset"));
        // The server marks the record with a reset token as the effect of the request.
        assertTrue(backend.server().findCustomer(ANNA).has("passwordResetToken"));
    }

    /** Job 35: a customer whose e-mail address is not confirmed is offered the mail again; the stand-in counts it. */
    @Test
    public void unconfirmedCustomerIsOfferedTheMailAgain() {
        TickeosActivity activity = startActivity();
        // This customer's address is unconfirmed, so the login ends in a dialog rather than a
        // session.
        login(show(activity, new LoginFragment(false), "LoginFragment"), "tom.kraus@example.org", "Tom-2026");
        StandInBackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog requests the mail again; the record's mailsSent counter must then
        // be exactly one.
        StandInBackendRule.waitFor(() -> backend.server().findCustomer("tom.kraus@example.org").has("mailsSent"));
        assertEquals(1, backend.server().findCustomer("tom.kraus@example.org").get("mailsSent").getAsInt());
        assertFalse(MobileShopSession.isAuthenticated(activity));
    }

    /** Job 19: the synced Tickeos Connect servers fill the login screen's picker (started behind its licence check). */
    @Test
    public void syncedTConnectServersFillThePicker() {
        TickeosActivity activity = startActivity();
        // syncManifest must return true for the forced sync to have started; the wait then lasts
        // until the sync service stops running.
        assertTrue(TickeosLibrary.syncManifest(activity, true));
        StandInBackendRule.waitFor(() -> !ManifestSyncService.isRunning(activity));
        LoginFragment login = show(activity, new LoginFragment(false), "LoginFragment");
        // what the login screen's onViewCreated observes with the TickeosConnect licence
        new ViewModelProvider(login, login.viewModelFactoryProvider).get(LoginViewModel.class).getTConnectServerList()
                .observe(login.getViewLifecycleOwner(), login::onTConnectServerListLoaded);
        // The combined native and Tickeos Connect button turns visible only once the server list
        // has reached the screen.
        StandInBackendRule.waitFor(() -> login.mButtonLoginNativeAndTConnect.getVisibility() == View.VISIBLE);
        // The second half of that button opens the server picker dialog, whose first row must be
        // the synced server.
        login.mButtonLoginNativeAndTConnect.buttonTwo().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.tconnect_recycler);
        EosUiListItem server = (EosUiListItem) picker.getChildAt(0);
        assertEquals("Mobility ID", server.getHeadlineText().toString());
        // Choosing a server opens the browser screen for its login.
        server.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getEosFragmentManager().getCurrentVisibleFragment() instanceof TConnectBrowserFragment);
    }

    /** Job 20: the biometric item stays behind its licence; the info screen's call that it makes asks for the password. */
    @Test
    public void fingerprintIsEnabledOnlyAfterTheRightPassword() {
        TickeosActivity activity = startActivity();
        loginAnna(backend, activity);
        InfoOptionFragment info = show(activity, new InfoOptionFragment(), "InfoOptionFragment");
        // logged in, the items behind licences (personal data, login data, credit, fingerprint) stay hidden
        ViewGroup options = activity.findViewById(R.id.options_container);
        // Collects the headlines of the list items in the options container; children that are not
        // EosUiListItem are skipped.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            if (options.getChildAt(i) instanceof EosUiListItem) {
                items.add(((EosUiListItem) options.getChildAt(i)).getHeadlineText().toString());
            }
        }
        // The list must equal exactly one entry, Travellers.
        assertEquals(List.of("Travellers"), items);
        // enableFingerprint is called directly and must open the password confirmation screen.
        info.enableFingerprint();
        shadowOf(Looper.getMainLooper()).idle();
        PasswordConfirmationFragment confirm = (PasswordConfirmationFragment) activity.getEosFragmentManager().getCurrentVisibleFragment();

        // A wrong password shows a dialog, leaves the fingerprint setting off and keeps the
        // existing session.
        login(confirm, ANNA, "wrong");
        StandInBackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Read with default false, so only a stored true would fail this assertion.
        assertFalse(SharedPrefs.readBoolean(activity, MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, false));
        assertTrue(MobileShopSession.isAuthenticated(activity));

        login(confirm, ANNA, "Anna-2026");
        // The right password closes the confirmation and returns to the info screen.
        StandInBackendRule.waitFor(() -> "InfoOptionFragment".equals(activity.getEosFragmentManager().getTagOfCurrentFragment()));
        assertTrue(SharedPrefs.readBoolean(activity, MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, false));
        // Read with default true, so this passes only if the flow stored false for purchase
        // confirmation.
        assertFalse(SharedPrefs.readBoolean(activity, MobileShopPrefKey.CHECKBOX_CONFIRM_PURCHASE, true));
    }
}
