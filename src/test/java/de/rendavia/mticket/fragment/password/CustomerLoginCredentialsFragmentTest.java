/*
 * Exercises the login data screen, where a logged-in customer changes username and password
 * against a per-test backend rule. open logs in the fixed customer, shows the screen and waits for
 * its field handler. enter then fills the login object through that handler, and clickSave
 * submits. The tests check the server's record, the session state, the screen's handling of back
 * after edits, and that a refused save leaves the window touchable.
 */
package de.rendavia.mticket.fragment.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.options.InfoOptionFragment;
import de.rendavia.mticket.session.MobileShopSession;

import static de.rendavia.mticket.AccountTestSupport.ANNA;
import static de.rendavia.mticket.AccountTestSupport.clickSave;
import static de.rendavia.mticket.AccountTestSupport.loginAnna;
import static de.rendavia.mticket.AccountTestSupport.openInfoScreen;
import static de.rendavia.mticket.AccountTestSupport.show;
import static de.rendavia.mticket.AccountTestSupport.startActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomerLoginCredentialsFragmentTest {

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    /**
     * Logs in first, since the screen edits the current customer, and returns once the field
     * handler exists so enter can use it.
     */
    private CustomerLoginCredentialsFragment open(TickeosActivity activity) {
        loginAnna(backend, activity);
        CustomerLoginCredentialsFragment fragment = show(activity, new CustomerLoginCredentialsFragment(), "CustomerLoginCredentialsFragment");
        StandInBackendRule.waitFor(() -> fragment.mFieldHandler != null);
        return fragment;
    }

    /**
     * Finds the first dialog that is still showing and whose message equals message; closed
     * dialogs are skipped, and null is returned when none matches.
     */
    private static AlertDialog shown(String message) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.contentEquals(text.getText())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static void enter(CustomerLoginCredentialsFragment fragment, String username, String password, String newPassword) {
        // The values are joined in by plain concatenation, so they must not contain quotes or
        // backslashes or the parse fails; an empty string leaves that field empty.
        fragment.mFieldHandler.fillFields(JsonParser.parseString("{\"login\": {\"username\": \"" + username
                + "\", \"password\": \"" + password + "\", \"new_password\": \"" + newPassword + "\"}}").getAsJsonObject());
    }

    @Test
    public void newUsernameAndPasswordAreSavedAndEndTheSession() throws Exception {
        // Starting from the info screen gives the back step after the save a screen to return to.
        TickeosActivity activity = openInfoScreen();
        CustomerLoginCredentialsFragment fragment = open(activity);
        enter(fragment, "anna.b@example.org", "Anna-2026", "Anna-2027!");
        clickSave(activity);

        // Saving new credentials ends the session, so the test waits for logout.
        StandInBackendRule.waitFor(() -> !MobileShopSession.isAuthenticated(activity));
        JsonObject record = backend.server().findCustomer("anna.b@example.org");
        assertNotNull(record);
        // The record is now found under the new address and holds the new password.
        assertEquals("Anna-2027!", record.get("password").getAsString());
        // The stored username is already the new address after logout.
        assertEquals("anna.b@example.org", MobileShopSession.getUsername(activity));
        // OK on the saved message goes back one screen only, to the info screen (picked by its text:
        // login listeners that earlier tests left behind may show a logout dialog meanwhile)
        shown("Your login data has been saved.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInBackendRule.waitFor(() -> activity.getEosFragmentManager().getCurrentVisibleFragment() instanceof InfoOptionFragment);
        // Idling after the wait checks the info screen is still current once pending work has run,
        // so OK did not go back further.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getEosFragmentManager().getCurrentVisibleFragment() instanceof InfoOptionFragment);
    }

    @Test
    public void wrongCurrentPasswordChangesNothing() {
        TickeosActivity activity = startActivity();
        CustomerLoginCredentialsFragment fragment = open(activity);
        // A wrong current password with an empty new password.
        enter(fragment, "anna.b@example.org", "wrong", "");
        clickSave(activity);

        StandInBackendRule.waitFor(() -> fragment.mFieldHandler.getFirstErrorField() != null);
        // The server's refusal is marked on the password field.
        assertEquals("password", fragment.mFieldHandler.getFirstErrorField().getModel().getName());
        // The record still exists under the old address and the session stays, so nothing was
        // changed.
        assertNotNull(backend.server().findCustomer(ANNA));
        assertTrue(MobileShopSession.isAuthenticated(activity));
    }

    @Test
    public void backAsksToSaveOnlyAfterAnEdit() {
        TickeosActivity activity = startActivity();
        CustomerLoginCredentialsFragment fragment = open(activity);
        // With no edits, back is not consumed and returns false.
        assertFalse(fragment.onBackPressed());

        enter(fragment, ANNA, "Anna-2026", "");
        // After an edit, back is consumed and shows the save question.
        assertTrue(fragment.onBackPressed());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefusedSaveLeavesTheScreenUsable() {
        TickeosActivity activity = startActivity();
        CustomerLoginCredentialsFragment fragment = open(activity);
        enter(fragment, ANNA, "Anna-2026", "Anna-2027!");
        // the stand-in forgets the session's token, so the save is refused without a result
        backend.server().reset();
        clickSave(activity);

        // waitForRequests lets the refused request finish; idling then runs its callbacks on the
        // main thread.
        StandInBackendRule.waitForRequests();
        shadowOf(Looper.getMainLooper()).idle();
        // The bitwise test is zero only when FLAG_NOT_TOUCHABLE is cleared, so the window accepts
        // touches again after the refusal.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
