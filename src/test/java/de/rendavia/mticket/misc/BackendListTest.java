/*
 * Drives the backend list page of the debug pager in a Robolectric activity. setUp registers a
 * second backend, pointed at the rule's server, beside the one active after initBackends. The test
 * then opens the pager, narrows the rows by typing, taps the remaining row and confirms the
 * dialog. It checks that the active backend changed and that the session was dropped. tearDown
 * restores the first backend and forgets the second, because BackendManager's backend list and
 * stored choice outlive a single test.
 */
package de.rendavia.mticket.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.fragment.backend.BackendListFragment;
import de.rendavia.mticket.fragment.debug.DebugPagerFragment;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.tickeos.mobile.android.R;
import eos.uptrade.ui_components.EosUiSearchField;

/** Job 32: the backend list on the debug pages, its search and the backend change (logout, then switch). */
@RunWith(RobolectricTestRunner.class)
public class BackendListTest {

    /**
     * The rule provides the server whose url the second backend uses, and its waitFor polls a
     * condition until it holds.
     */
    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private Context context;
    private Backend demo;
    private BackendListFragment list;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BackendManager.initBackends(context);
        // Remembered before any switch so that tearDown can make it active again.
        demo = BackendManager.getActiveBackend();
        // a host adds its second backend
        BackendManager.addBackend(GsonUtils.getGson().fromJson("{\"key\": \"second\", \"name\": \"Second shop\", "
                + "\"url\": \"" + backend.server().url() + "\", \"clientName\": \"second\", \"apiKey\": \"demo-api-key\"}",
                Backend.class), context);
    }

    @After
    public void tearDown() throws Exception {
        // The test leaves "second" active; saving the remembered backend and loading it back
        // returns BackendManager to it before "second" is forgotten below.
        BackendManager.saveActiveBackend(context, demo);
        BackendManager.loadActiveBackend(context);
        StandInBackendRule.forgetBackend("second");
    }

    private RecyclerView rows() {
        RecyclerView rows = list.requireView().findViewById(R.id.backendListview);
        // A RecyclerView creates view holders only after measure and layout, so
        // findViewHolderForAdapterPosition would return null without these two calls; the 1000 by
        // 4000 bounds leave room for every row.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        return rows;
    }

    /** The list is the debug pager's third page ("debug"); the pager opens by a long press on the options footer. */
    private void open() {
        TickeosActivity activity = Robolectric.buildActivity(TickeosActivity.class).setup().get();
        activity.getEosFragmentManager().performFragmentTransaction(new DebugPagerFragment(), true, DebugPagerFragment.TAG);
        // Idling runs the pending fragment transaction, so the pager view exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager2) activity.findViewById(R.id.tickeos_debug_pager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentStateAdapter tags each page "f" plus its item id, which by default is the
        // position; page 2 is therefore "f2".
        list = (BackendListFragment) activity.getSupportFragmentManager().findFragmentByTag("f2");
    }

    @Test
    public void searchNarrowsTheListAndATapSwitchesAfterLoggingOut() {
        // Saving makes the current backend an explicit earlier choice, which is why the tap below
        // raises a confirmation dialog.
        BackendManager.saveActiveBackend(context, demo);
        // A logged-in session is needed so that the final assertion can show that the switch logs
        // out.
        MobileShopSession.setSession(context, MobileShopAuthType.USER_PASSWORD, "anna.berg@example.org", "token");
        open();
        EosUiSearchField search = list.requireView().findViewById(R.id.tickeos_backend_input);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Two rows are expected, the initial backend and "second"; the list fills asynchronously,
        // hence the wait.
        StandInBackendRule.waitFor(() -> rows().getAdapter().getItemCount() == 2);
        // "seco" matches only the second backend, leaving a single row.
        search.getEditText().setText("seco");
        StandInBackendRule.waitFor(() -> rows().getAdapter().getItemCount() == 1);

        ViewGroup row = (ViewGroup) rows().findViewHolderForAdapterPosition(0).itemView;
        // The click goes to the row's second child view rather than to the row itself.
        row.getChildAt(1).performClick();
        // a backend was chosen before: the change is confirmed first
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The switch finishes asynchronously after the confirmation, so the active key is polled.
        StandInBackendRule.waitFor(() -> "second".equals(BackendManager.getActiveBackend().getKey()));
        assertFalse(MobileShopSession.isAuthenticated(context));
    }
}
