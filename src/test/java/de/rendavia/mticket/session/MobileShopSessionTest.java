/*
 * Checks two parts of the state MobileShopSession keeps: the purchase confirmation and the login.
 * Whether the confirmation survives a revoke depends on the confirm-purchase checkbox preference
 * and the force flag. A logout resets the auth type and authentication but keeps the username.
 * Only the application context and the rule's waitFor helper are used; no backend rule is
 * installed.
 */
package de.rendavia.mticket.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.annotation.NonNull;

import org.junit.Test;

import backendstub.StandInBackendRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.rendavia.mticket.LogoutCallback;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class MobileShopSessionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void purchaseConfirmationIsKeptOnlyWhenTheUserChoseSoAndRevokingIsNotForced() throws Exception {
        MobileShopSession.setPurchaseConfirmation(context, true);
        // Without the checkbox preference, even a revoke that is not forced clears the
        // confirmation.
        MobileShopSession.revokePurchaseConfirmation(context, false);
        assertFalse(MobileShopSession.hasUserConfirmedPurchase(context));

        // Once the checkbox preference is true, a revoke that is not forced keeps the
        // confirmation, and only the forced revoke clears it.
        SharedPrefs.saveBoolean(context, MobileShopPrefKey.CHECKBOX_CONFIRM_PURCHASE, true);
        MobileShopSession.setPurchaseConfirmation(context, true);
        MobileShopSession.revokePurchaseConfirmation(context, false);
        assertTrue(MobileShopSession.hasUserConfirmedPurchase(context));
        MobileShopSession.revokePurchaseConfirmation(context, true);
        assertFalse(MobileShopSession.hasUserConfirmedPurchase(context));
    }

    @Test
    public void logoutEndsTheSessionButKeepsTheUsernameForTheNextLogin() throws Exception {
        MobileShopSession.setSession(context, MobileShopAuthType.USER_PASSWORD, "anna.berg@example.org", "token");
        assertTrue(MobileShopSession.isRegisteredAndAuthenticated(context));
        // A one-element array lets the anonymous callback set a flag that the lambda passed to
        // waitFor can read, because captured locals must be effectively final.
        boolean[] done = new boolean[1];
        MobileShopSession.logout(context, false, new LogoutCallback() {
            @Override
            public void onLogoutComplete() {
                done[0] = true;
            }

            @Override
            public void onLogoutError(@NonNull Throwable exception) {
            }
        });
        StandInBackendRule.waitFor(() -> done[0]);
        assertEquals(MobileShopAuthType.NONE, MobileShopSession.getAuthType(context));
        assertFalse(MobileShopSession.isAuthenticated(context));
        // The username is still returned after logout.
        assertEquals("anna.berg@example.org", MobileShopSession.getUsername(context));
    }
}
