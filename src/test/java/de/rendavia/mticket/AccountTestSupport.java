package de.rendavia.mticket;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;

import backendstub.StandInBackendRule;
import de.tickeos.mobile.android.R;

/**
 * Shared steps of the account screen tests: the library's activity, a screen shown in it, a
 * logged-in customer of the stand-in.
 */
public final class AccountTestSupport {

    public static final String ANNA = "anna.berg@example.org";

    private AccountTestSupport() {
    }

    public static TickeosActivity startActivity() {
        return Robolectric.buildActivity(TickeosActivity.class).setup().get();
    }

    /** The launcher, then the info screen from its main menu, as the user opens it. */
    public static TickeosActivity openInfoScreen() {
        TickeosActivity activity = startActivity();
        Toolbar toolbar = activity.findViewById(R.id.tickeos_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.tickeos_main_menu_info, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static <T extends Fragment> T show(TickeosActivity activity, T fragment, String tag) {
        activity.getEosFragmentManager().performFragmentTransaction(fragment, tag);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** A session of Anna with a token the stand-in issued. */
    public static void loginAnna(StandInBackendRule backend, TickeosActivity activity) {
        backend.logIn(activity, ANNA);
    }

    public static void clickSave(TickeosActivity activity) {
        activity.findViewById(R.id.tickeos_navigation_button).performClick();
    }
}
