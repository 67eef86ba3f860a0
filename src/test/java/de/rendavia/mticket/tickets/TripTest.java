/*
 * Checks trips from both ends. Tapping the trip row on the ticket list opens the trip fragment,
 * whose list shows the trip's title row followed by its two tickets. The use case that builds such
 * a list orders valid tickets by start and places expired ones after an invalid-section header.
 * useCase wires that use case by hand from a trip repository and a ticket repository over the same
 * database, each given its own CoDispatchers.
 */
package de.rendavia.mticket.tickets;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.fragment.ticketlist.TicketMetaPeerWrapperImpl;
import de.rendavia.mticket.fragment.ticketlist.TicketRepositoryImpl;
import de.rendavia.mticket.fragment.trip.ConnectTripWithTicketMetaUseCaseImpl;
import de.rendavia.mticket.fragment.trip.TripTicketListElement;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.trip.Trip;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;
import de.rendavia.mticket.peer.trip.TripPeer;
import de.rendavia.mticket.peer.trip.TripPeerWrapperImpl;
import de.rendavia.mticket.utils.CoDispatchers;
import de.tickeos.mobile.android.R;
import eos.uptrade.ui_components.EosUiTicket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
    private static final long HOUR = 3600_000L;

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    /**
     * Both repositories wrap peers on the same DatabaseProvider, so the use case reads trips and
     * tickets from one store.
     */
    private static ConnectTripWithTicketMetaUseCaseImpl useCase(DatabaseProvider db) {
        return new ConnectTripWithTicketMetaUseCaseImpl(
                new de.rendavia.mticket.peer.trip.TripRepositoryImpl(new TripPeerWrapperImpl(new TripPeer(db)), new CoDispatchers()),
                new TicketRepositoryImpl(new TicketMetaPeerWrapperImpl(new TicketMetaPeer(db)), new CoDispatchers()));
    }

    @Test
    public void tappedTripRowOpensTheTripScreenWithItsTickets() {
        TicketSyncTest.login(backend, RuntimeEnvironment.getApplication());
        TickeosActivity activity = TicketListTest.start();
        StandInBackendRule.waitFor(() -> TicketListTest.rows(activity, 0).size() == 4);
        // Row 2 on the valid tab is the trip row, headed by the trip's own title.
        TicketListTest.rows(activity, 0).get(2).performClick();
        StandInBackendRule.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TRIP_FRAGMENT_TAG") != null);
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("TRIP_FRAGMENT_TAG").requireView()
                .findViewById(R.id.tripListview);
        // Reads the children that are laid out instead of binding holders. Waiting for 3 children
        // ensures the title and both ticket rows are attached.
        StandInBackendRule.waitFor(() -> list.getChildCount() == 3);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            // Rows are either ticket views or plain text rows such as the title, so each is read
            // through its own accessor.
            texts.add(String.valueOf(row instanceof EosUiTicket ? ((EosUiTicket) row).getHeadlineText() : ((TextView) row).getText()));
        }
        assertEquals(Arrays.asList("Weekend trip to the lake", "Outward journey", "Return journey"), texts);
    }

    @Test
    public void expiredTicketsOfATripFollowUnderTheInvalidSection() {
        // Validity windows are placed relative to the real clock, since the use case classifies
        // tickets against it.
        long now = System.currentTimeMillis();
        BaseTicketMeta laterValid = TicketRulesTest.meta("later", now + 2 * HOUR, now + 3 * HOUR, false, "");
        BaseTicketMeta soonerValid = TicketRulesTest.meta("sooner", now - HOUR, now + HOUR, false, "");
        BaseTicketMeta expired = TicketRulesTest.meta("gone", now - 3 * HOUR, now - 2 * HOUR, false, "");
        // A trip parsed from {} carries no fields; the first expected row is its empty title.
        Trip trip = new com.google.gson.Gson().fromJson("{}", Trip.class);

        // The tickets are passed out of order: expired first, then the later valid one, then the
        // sooner one.
        List<TripTicketListElement> rows = useCase(DatabaseProvider.getInstance(RuntimeEnvironment.getApplication()))
                .transformTripAndBaseTicketMetaToTripTicketList(trip, Arrays.asList(expired, laterValid, soonerValid));

        // Expected five rows: the title, then valid tickets by start (sooner, begun an hour ago,
        // before later, starting in two hours), then the invalid header, then the expired ticket.
        assertEquals(new TripTicketListElement.Title(""), rows.get(0));
        assertEquals(soonerValid, ((TripTicketListElement.Ticket) rows.get(1)).getBaseTicketMeta());
        assertEquals(laterValid, ((TripTicketListElement.Ticket) rows.get(2)).getBaseTicketMeta());
        assertEquals(TripTicketListElement.InvalidTitle.class, rows.get(3).getClass());
        assertEquals(expired, ((TripTicketListElement.Ticket) rows.get(4)).getBaseTicketMeta());
    }
}
