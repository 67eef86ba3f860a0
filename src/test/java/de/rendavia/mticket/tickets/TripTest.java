package de.rendavia.mticket.tickets;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backendstub.StandInBackendRule;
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
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
    private static final long HOUR = 3600_000L;

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private static ConnectTripWithTicketMetaUseCaseImpl useCase(DatabaseProvider db) {
        return new ConnectTripWithTicketMetaUseCaseImpl(
                new de.rendavia.mticket.peer.trip.TripRepositoryImpl(new TripPeerWrapperImpl(new TripPeer(db)), new CoDispatchers()),
                new TicketRepositoryImpl(new TicketMetaPeerWrapperImpl(new TicketMetaPeer(db)), new CoDispatchers()));
    }

    @Test
    public void syncedTripListsItsValidTicketsUnderItsTitle() throws Exception {
        Context context = TicketSyncTest.syncedCustomer(backend);
        DatabaseProvider db = DatabaseProvider.getInstance(context);
        List<Trip> trips = new TripPeer(db).loadTrips();
        assertEquals(1, trips.size());
        assertEquals(Arrays.asList("P-1001-4", "P-1001-5"), trips.get(0).getTickets());

        ConnectTripWithTicketMetaUseCaseImpl useCase = useCase(db);
        @SuppressWarnings("unchecked")
        List<TripTicketListElement> rows = (List<TripTicketListElement>) BuildersKt.runBlocking(Dispatchers.getUnconfined(),
                (scope, continuation) -> useCase.loadTripWithConnectedTicketMetaData(trips.get(0).getDatabaseId(),
                        (kotlin.coroutines.Continuation) continuation));

        assertEquals(new TripTicketListElement.Title("Weekend trip to the lake"), rows.get(0));
        assertEquals("P-1001-4", ((TripTicketListElement.Ticket) rows.get(1)).getBaseTicketMeta().getPurchaseId());
        assertEquals("P-1001-5", ((TripTicketListElement.Ticket) rows.get(2)).getBaseTicketMeta().getPurchaseId());
        assertEquals(3, rows.size());
    }

    @Test
    public void expiredTicketsOfATripFollowUnderTheInvalidSection() {
        long now = System.currentTimeMillis();
        BaseTicketMeta laterValid = TicketRulesTest.meta("later", now + 2 * HOUR, now + 3 * HOUR, false, "");
        BaseTicketMeta soonerValid = TicketRulesTest.meta("sooner", now - HOUR, now + HOUR, false, "");
        BaseTicketMeta expired = TicketRulesTest.meta("gone", now - 3 * HOUR, now - 2 * HOUR, false, "");
        Trip trip = new com.google.gson.Gson().fromJson("{}", Trip.class);

        List<TripTicketListElement> rows = useCase(DatabaseProvider.getInstance(org.robolectric.RuntimeEnvironment.getApplication()))
                .transformTripAndBaseTicketMetaToTripTicketList(trip, Arrays.asList(expired, laterValid, soonerValid));

        assertEquals(new TripTicketListElement.Title(""), rows.get(0));
        assertEquals(soonerValid, ((TripTicketListElement.Ticket) rows.get(1)).getBaseTicketMeta());
        assertEquals(laterValid, ((TripTicketListElement.Ticket) rows.get(2)).getBaseTicketMeta());
        assertEquals(TripTicketListElement.InvalidTitle.class, rows.get(3).getClass());
        assertEquals(expired, ((TripTicketListElement.Ticket) rows.get(4)).getBaseTicketMeta());
    }
}
