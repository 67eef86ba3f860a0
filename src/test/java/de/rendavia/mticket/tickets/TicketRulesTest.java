/*
 * Checks ticket rules without any UI. TicketMetaPeer splits stored tickets into valid and expired
 * by validity end, filters anonymous ones and drops purchases on replace. TicketState picks
 * upcoming, valid, expiring or expired for a given time and warn period. meta builds tickets from
 * short JSON strings and is shared with TripTest.
 */
package de.rendavia.mticket.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.ticketstate.TicketState;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TicketRulesTest {
    /**
     * Validity times are epoch milliseconds, so an hour is 3,600,000.
     */
    private static final long HOUR = 3600_000L;

    /**
     * Concatenates a JSON object with unquoted keys and single-quoted strings, which Gson's
     * fromJson parses leniently. extra must be empty or start with a comma, as in
     * ",activation:{...}".
     */
    static BaseTicketMeta meta(String id, long begin, long end, boolean anonymous, String extra) {
        return new Gson().fromJson("{purchase_id:'" + id + "',validity_begin:" + begin + ",validity_end:" + end
                + ",anonymous:" + anonymous + extra + "}", BaseTicketMeta.class);
    }

    private static List<String> ids(List<BaseTicketMeta> metas) {
        return Arrays.asList(metas.stream().map(BaseTicketMeta::getPurchaseId).toArray(String[]::new));
    }

    @Test
    public void validAndExpiredTicketsAreSplitByTheirValidityEnd() {
        long now = System.currentTimeMillis();
        TicketMetaPeer peer = new TicketMetaPeer(DatabaseProvider.getInstance(RuntimeEnvironment.getApplication()));
        peer.replaceAll(Arrays.asList(
                meta("ended", now - 5 * HOUR, now - HOUR, false, ""),
                meta("running", now - HOUR, now + HOUR, false, ""),
                meta("upcoming", now + HOUR, now + 5 * HOUR, true, "")));

        // Unexpired tickets come latest start first: upcoming, which begins in one hour, before
        // running, which began an hour ago. Passing true keeps only the anonymous ones.
        assertEquals(Arrays.asList("upcoming", "running"), ids(peer.getUnexpiredTickets(false)));
        assertEquals(Arrays.asList("ended"), ids(peer.getExpiredTickets(false)));
        assertEquals(Arrays.asList("upcoming"), ids(peer.getUnexpiredTickets(true)));
        assertTrue(peer.hasAnonymousTickets());

        // A later sync without a purchase removes it.
        peer.replaceAll(Arrays.asList(meta("running", now - HOUR, now + HOUR, false, "")));
        assertNull(peer.getTicketById("ended"));
        assertFalse(peer.hasAnonymousTickets());
    }

    @Test
    public void ticketStateFollowsTheValidityWindowAndWarnTime() {
        // A fixed clock keeps the window arithmetic exact.
        long now = 1_000_000_000L;
        BaseTicketMeta returnTrip = meta("r", now - HOUR, now + HOUR, false,
                ",activation:{return_trip:{button_text:'Go',api_endpoint:'x'}}");

        // Two hours before now, the validity window that opens at now minus one hour has not
        // begun, so the state is UPCOMING.
        assertEquals(TicketState.Type.UPCOMING, TicketState.of(returnTrip, 0, now - 2 * HOUR).getType());
        TicketState valid = TicketState.of(returnTrip, 600, now);
        assertEquals(TicketState.Type.VALID, valid.getType());
        // The second argument is a warn time in seconds: 600 pulls the shown end to now +
        // 3,600,000 - 600,000, ten minutes before validity end.
        assertEquals(now + HOUR - 600_000, valid.getEnd().getTime());
        // One millisecond before validity end falls inside the warn period, so the state is
        // EXPIRING. At validity end itself it is EXPIRED, with no end date.
        assertEquals(TicketState.Type.EXPIRING, TicketState.of(returnTrip, 600, now + HOUR - 1).getType());
        TicketState expired = TicketState.of(returnTrip, 600, now + HOUR);
        assertEquals(TicketState.Type.EXPIRED, expired.getType());
        assertNull(expired.getEnd());

        // Return-trip activation is possible only while the ticket is valid and not yet activated:
        // setting activatedAt turns it off even for the same VALID state.
        assertTrue(valid.isActivationPossible(returnTrip));
        assertFalse(expired.isActivationPossible(returnTrip));
        returnTrip.getActivation().getReturnTrip().setActivatedAt(now);
        assertFalse(valid.isActivationPossible(returnTrip));
    }
}
