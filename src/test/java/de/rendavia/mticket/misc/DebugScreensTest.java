/*
 * Checks that calls through TickeosLibrary's public methods are stored as invocation events,
 * including a call that threw, and that the peer returns them newest first. It also checks the
 * debug pager. Its first page shows the active backend and shares the app info through a chooser,
 * and its second page lists the recorded events and opens a detail screen on tap. setUp clears the
 * library's once-per-process initialisation through FreshLibrary, so each test uses its own
 * application and database. It then initialises the backends.
 */
package de.rendavia.mticket.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.MissingLicenseException;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.fragment.debug.AppInfoFragment;
import de.rendavia.mticket.fragment.debug.DebugPagerFragment;
import de.rendavia.mticket.fragment.debug.invocation.InvocationListFragment;
import de.tickeos.mobile.android.R;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.peer.invocation.InvocationEvent;
import de.rendavia.mticket.peer.invocation.InvocationPeer;
import eos.uptrade.ui_components.EosUiListItem;

/** Job 33: the debug pages, and the invocation records the public calls write. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    private Context context;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // This must run before any library call; otherwise events would be written through a
        // component built for an earlier test's application and database.
        FreshLibrary.reset();
        context = RuntimeEnvironment.getApplication();
        BackendManager.initBackends(context);
    }

    @Test
    public void publicCallsAreRecordedNewestFirst() {
        // The event for this call is recorded under the method name "syncProducts", as the
        // expected list below shows.
        TickeosLibrary.syncManifest(context, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This call fails for want of a licence, yet it still leaves an event, whose result type
        // is checked below.
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.showProductListScreen(activity, false));
        TickeosLibrary.updateOverviewList(context);

        // queryAllByTimeDesc returns newest first, so the three calls come back in the reverse of
        // the order they were made.
        List<InvocationEvent> events = new InvocationPeer(DatabaseProvider.getInstance(context)).queryAllByTimeDesc();
        List<String> methods = new ArrayList<>();
        for (InvocationEvent event : events) {
            methods.add(event.getMethod());
        }
        assertEquals(List.of("updateOverviewList", "showProductListScreen", "syncProducts"), methods);
        // In that reversed order, index 1 is the showProductListScreen call, the one that threw.
        assertEquals(InvocationEvent.RESULT_ERROR, events.get(1).getResultType());
    }

    @Test
    public void debugPagesShareTheAppInfoAndListTheRecordedCalls() {
        TickeosLibrary.syncManifest(context, true);
        TickeosActivity activity = Robolectric.buildActivity(TickeosActivity.class).setup().get();
        activity.getEosFragmentManager().performFragmentTransaction(new DebugPagerFragment(), true, DebugPagerFragment.TAG);
        // Runs the pager transaction so that its pages are created and can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager pages = activity.getSupportFragmentManager();

        // version page: the app info, sent as text
        AppInfoFragment info = (AppInfoFragment) pages.findFragmentByTag("f0");
        ViewGroup shop = info.requireView().findViewById(R.id.customer_panel);
        // The customer panel's first child is a list item whose headline must be the active
        // backend's display name.
        assertEquals(BackendManager.getActiveBackend().getDisplayName(), ((EosUiListItem) shop.getChildAt(0)).getHeadlineText().toString());
        info.requireView().findViewById(R.id.btn_send).performClick();
        // The send button starts a chooser; the ACTION_SEND intent it wraps travels in the
        // chooser's EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text has to include the active backend's key.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(BackendManager.getActiveBackend().getKey()));

        // log page: the recorded calls; a tap opens one of them
        ViewPager2 pager = activity.findViewById(R.id.tickeos_debug_pager);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The page at position 1 carries the tag "f1", following the same tag scheme as "f0".
        InvocationListFragment log = (InvocationListFragment) pages.findFragmentByTag("f1");
        ListView calls = log.requireView().findViewById(R.id.listview);
        // The event list loads asynchronously, so the test waits until it has at least one row.
        StandInBackendRule.waitFor(() -> calls.getAdapter().getCount() > 0);
        InvocationEvent newest = (InvocationEvent) calls.getAdapter().getItem(0);
        // getView builds a row for position 0 so that performItemClick can hand the list's click
        // listener a view, a position and an id.
        calls.performItemClick(calls.getAdapter().getView(0, null, calls), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The detail screen replaces the visible fragment in the container that the activity's own
        // fragment manager uses.
        Fragment detail = pages.findFragmentById(activity.getEosFragmentManager().getContainerId());
        TextView content = detail.requireView().findViewById(R.id.tv_content);
        // The detail text must name the method of the event that was tapped.
        assertTrue(content.getText().toString().contains("method: " + newest.getMethod()));
    }
}
