package de.rendavia.mticket.fragment.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import static de.rendavia.mticket.AccountTestSupport.ANNA;
import static de.rendavia.mticket.AccountTestSupport.show;
import static de.rendavia.mticket.AccountTestSupport.startActivity;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.options.InfoOptionFragment;
import de.rendavia.mticket.session.MobileShopSession;

import eos.uptrade.ui_components.EosUiUserCard;

/**
 * The login screen against the stand-in, reached from the info options, and logout there.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndOptionsTest {

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private static void login(TickeosActivity activity, String user, String password) {
        LoginFragment login = show(activity, new LoginFragment(false), "LoginFragment");
        login.mEditTextInputUsername.setText(user);
        login.mEditTextInputPassword.setText(password);
        login.mButtonLoginNative.performClick();
    }

    private static EosUiUserCard userCard(View view) {
        if (view instanceof EosUiUserCard) {
            return (EosUiUserCard) view;
        }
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
        TickeosActivity activity = startActivity();
        show(activity, new InfoOptionFragment(), "InfoOptionFragment");
        login(activity, ANNA, "Anna-2026");
        StandInBackendRule.waitFor(() -> MobileShopSession.isAuthenticated(activity));

        // the login screen closes itself: back on the info screen, whose user card now logs out
        StandInBackendRule.waitFor(() -> "InfoOptionFragment".equals(activity.getEosFragmentManager().getTagOfCurrentFragment()));
        EosUiUserCard card = userCard(activity.findViewById(de.tickeos.mobile.android.R.id.options_container));
        assertNotNull(card);
        card.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInBackendRule.waitFor(() -> !MobileShopSession.isAuthenticated(activity));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndKeepsNobodyLoggedIn() {
        TickeosActivity activity = startActivity();
        login(activity, ANNA, "wrong");
        StandInBackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(MobileShopSession.isAuthenticated(activity));
    }
}
