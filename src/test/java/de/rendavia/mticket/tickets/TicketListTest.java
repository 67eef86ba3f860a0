/*
 * Exercises the ticket list screen on top of the backend rule. A logged-in customer's tickets sync
 * into a pager with one page per tab, and the tests read those pages' rows, the restored tab and
 * what tapping a row starts. start, page and rows are shared helpers that TripTest also uses.
 * start returns only once both the sync service and the download service have stopped. rows binds
 * every adapter position into a fresh view holder, so titles can be read without depending on what
 * the RecyclerView has laid out; tests still wait on row counts after start.
 */
package de.rendavia.mticket.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backendstub.StandInBackendRule;
import backendstub.TicketsEndpoints;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.fragment.ticketlist.TicketListViewModel;
import de.rendavia.mticket.fragment.ticketlist.TicketListTabId;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.services.sync.tickets.TicketDownloadService;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.ticket.TickeosTicketActivity;
import de.tickeos.mobile.android.R;
import eos.uptrade.ui_components.EosUiTicket;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TicketListTest {
    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    /**
     * Blocks until neither TicketSyncService nor TicketDownloadService is running for the
     * application context. It then drains the main looper, so results posted back to the UI thread
     * are applied before the caller inspects any views.
     */
    static TickeosActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        TickeosActivity activity = Robolectric.buildActivity(TickeosActivity.class).setup().get();
        StandInBackendRule.waitFor(() -> !TicketSyncService.isRunning(context) && !TicketDownloadService.isRunning(context));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Looks up a tab's page fragment under the pager fragment's child manager, using the tag a
     * FragmentPagerAdapter assigns: "android:switcher:<pager id>:<position>". findFragmentByTag
     * yields null for a page that has not been created.
     */
    static Fragment page(TickeosActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.tickeos_ticketlist_pager);
        Fragment pagerFragment = activity.getSupportFragmentManager().findFragmentByTag("TicketListPagerFragment");
        return pagerFragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + page);
    }

    /** The rows of a tab's page, each bound as the list binds it. */
    @SuppressWarnings("unchecked")
    static List<EosUiTicket> rows(TickeosActivity activity, int page) {
        // Creates and binds a new holder for every position, so each row is produced whether or
        // not it is on screen. With 4 items this yields 4 freshly bound EosUiTicket views. The
        // cast throws if the adapter serves any other view type.
        RecyclerView list = page(activity, page).requireView().findViewById(R.id.tickeos_ticketlist_listview);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<EosUiTicket> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add((EosUiTicket) holder.itemView);
        }
        return rows;
    }

    /**
     * String.valueOf turns a null headline into "null" instead of throwing, so a missing headline
     * shows up as a readable list mismatch.
     */
    static List<String> titles(List<EosUiTicket> rows) {
        List<String> titles = new ArrayList<>();
        for (EosUiTicket row : rows) {
            titles.add(String.valueOf(row.getHeadlineText()));
        }
        return titles;
    }

    @Test
    public void loggedInCustomersTicketsSyncIntoTheirTabs() {
        TicketSyncTest.login(backend, RuntimeEnvironment.getApplication());
        TickeosActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.tickeos_ticketlist_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tickeos_ticketlist_login).getVisibility());
        // Two tab pages: the valid tab at position 0 and the expired tab at position 1.
        assertEquals(2, pager.getAdapter().getCount());
        // Waits for both pages together: 4 rows on the valid tab, where the trip's two tickets
        // fold into one row, and 1 row on the expired tab.
        StandInBackendRule.waitFor(() -> rows(activity, 0).size() == 4 && rows(activity, 1).size() == 1);
        // Valid tab: latest start first, the trip's two tickets as one trip row.
        assertEquals(java.util.Arrays.asList("Gift ticket from Tom", "Single ticket with return trip",
                "Weekend trip to the lake", "Monthly ticket city zone"), titles(rows(activity, 0)));
        assertEquals(java.util.Arrays.asList("Day ticket"), titles(rows(activity, 1)));
    }

    @Test
    public void withoutLoginTheLoginViewReplacesTheList() {
        TickeosActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tickeos_ticketlist_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tickeos_ticketlist_pager).getVisibility());
    }

    @Test
    public void lastActiveTabIsRestored() {
        Context context = RuntimeEnvironment.getApplication();
        TicketSyncTest.login(backend, context);
        // The preference stores the tab id's int form, not a pager position; EXPIRED is expected
        // to come up at position 1.
        SharedPrefs.saveInteger(context, MobileShopPrefKey.LAST_ACTIVE_TAB, TicketListTabId.EXPIRED.toInt());
        ViewPager pager = start().findViewById(R.id.tickeos_ticketlist_pager);
        assertEquals(1, pager.getCurrentItem());

        // CREDIT has no page without its licence: the first page is shown.
        SharedPrefs.saveInteger(context, MobileShopPrefKey.LAST_ACTIVE_TAB, TicketListTabId.CREDIT.toInt());
        // Each check starts a new activity, so the saved tab is applied from scratch. Position 0
        // is the fallback when the saved tab has no page.
        assertEquals(0, ((ViewPager) start().findViewById(R.id.tickeos_ticketlist_pager)).getCurrentItem());
    }

    @Test
    public void tappedTicketOpensInTheTicketScreenAndAGiftTicketIsClaimedOnce() {
        TicketSyncTest.login(backend, RuntimeEnvironment.getApplication());
        TickeosActivity activity = start();
        StandInBackendRule.waitFor(() -> rows(activity, 0).size() == 4);
        // Row 3, the ticket with the earliest start on the valid tab, opens the ticket activity
        // with its purchase id as TICKET_ID.
        rows(activity, 0).get(3).performClick();
        android.content.Intent ticket = shadowOf(activity).getNextStartedActivity();
        assertEquals(TickeosTicketActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("P-1001-1", ticket.getStringExtra(TickeosTicketActivity.TICKET_ID));

        // Row 0 is the gift ticket. Tapping it claims it on the server, which answers with a
        // dialog whose message is the claimed purchase id, P-1001-6.
        rows(activity, 0).get(0).performClick();
        StandInBackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("P-1001-6", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The sixth purchase on the server has claimable set to false once the claim went through.
        assertFalse(TicketsEndpoints.purchases(backend.server(), backend.server().findCustomer("anna.berg@example.org"), null)
                .get(5).getAsJsonObject().get("claimable").getAsBoolean());
    }

    @Test
    public void ticketWhoseDownloadEventWasMissedOpensOnceAllDownloadsEnd() {
        TicketSyncTest.login(backend, RuntimeEnvironment.getApplication());
        TickeosActivity activity = start();
        StandInBackendRule.waitFor(() -> rows(activity, 0).size() == 4);
        // The page's copy lacks the template the database holds, as when a load read it too early.
        TicketListViewModel viewModel = new ViewModelProvider(page(activity, 0)).get(TicketListViewModel.class);
        List<BaseTicketMeta> before = viewModel.getTickets().getValue();
        // Mutates the metas in place, so the LiveData still holds the same list object and only a
        // reload can replace it.
        for (BaseTicketMeta meta : before) {
            meta.setTemplate(false);
        }
        // Fires the all-downloads-finished event directly on every registered listener, as if the
        // download service had ended, which is expected to make the list reload.
        for (TickeosLibraryTicketDownloadEventListener listener : TickeosLibraryInternal.getTicketDownloadEventListeners()) {
            listener.onAllTicketDownloadsFinished();
        }
        // Compares by reference: the wait ends once the view model publishes a new list object,
        // which the following tap then uses.
        StandInBackendRule.waitFor(() -> viewModel.getTickets().getValue() != before);
        rows(activity, 0).get(3).performClick();
        assertEquals(TickeosTicketActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
