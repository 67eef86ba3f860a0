/*
 * Covers the library's ticket sync entry points. A first sync stores the customer's purchases and
 * reports the meta download count to a registered listener, after which the first-sync flag clears
 * and the sync date is set. Templates are then fetched for one ticket through the failed-download
 * dialog, then for all tickets at once. login and syncedCustomer are the shared setup for the
 * other ticket tests. syncedCustomer must run before any screen that expects tickets with their
 * templates on the device.
 */
package de.rendavia.mticket.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;

import android.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryTicketSyncEventListener2;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.services.sync.tickets.TicketDownloadService;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TicketSyncTest {
    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    /**
     * Logs the fixed test customer into the backend rule for this context. The other tests look up
     * that customer's server record by the same login.
     */
    static void login(StandInBackendRule backend, Context context) {
        backend.logIn(context, "anna.berg@example.org");
    }

    /** Logs Anna in and brings her tickets with their templates onto the device. */
    public static Context syncedCustomer(StandInBackendRule backend) {
        Context context = RuntimeEnvironment.getApplication();
        TickeosLibrary.init(context);
        login(backend, context);
        // updateOverviewList starts the sync. Waiting for both services means the method returns
        // only after tickets and templates are stored.
        TickeosLibrary.updateOverviewList(context);
        StandInBackendRule.waitFor(() -> !TicketSyncService.isRunning(context) && !TicketDownloadService.isRunning(context));
        return context;
    }

    @Test
    public void syncStoresTheCustomersTicketsAndDownloadsTheirTemplates() {
        Context context = RuntimeEnvironment.getApplication();
        TickeosLibrary.init(context);
        login(backend, context);
        assertTrue(TickeosLibrary.isFirstTicketSync(context));

        // A one-element array lets the anonymous listener write back the count it receives; -1
        // remaining would show that the callback never ran.
        int[] started = {-1};
        TickeosLibraryTicketSyncEventListener2 listener = new TickeosLibraryTicketSyncEventListener2() {
            public void onTicketSyncFinished(boolean success) { }
            public void onTicketSyncFailed(HttpResponseStatus status) { }
            public void onTicketMetaDownloadStarted(int count) { started[0] = count; }
            public void onTicketMetaDownloadFinished(List<String> ticketUids) { }
            public void onTicketMetaDownloadFailed(HttpResponseStatus status, List<String> ticketUids) { }
            public void onTicketMetaDownloadStopped() { }
        };
        // The listener is registered before syncTickets and removed after the wait, so it sees
        // only this sync and is not left registered afterwards.
        TickeosLibrary.addTicketSyncEventListener(listener);
        long before = System.currentTimeMillis();
        assertTrue(TickeosLibrary.syncTickets(context, true));
        StandInBackendRule.waitFor(() -> !TicketSyncService.isRunning(context));
        TickeosLibrary.removeTicketSyncEventListener(listener);
        List<BaseTicketMeta> tickets = TickeosLibrary.getTickets(context);
        assertEquals(6, tickets.size());
        assertEquals(6, started[0]);
        assertFalse(TickeosLibrary.isFirstTicketSync(context));
        long synced = TickeosLibrary.getLastTicketSyncDate(context);
        // Allows one second of slack on either side of the test's own clock readings.
        assertTrue(synced >= before - 1000 && synced <= System.currentTimeMillis() + 1000);

        // The dialog for a failed download offers the download of that one ticket again.
        AlertDialog dialog = TickeosLibrary.buildDownloadFailedTicketDialog(context, tickets.get(0)).show();
        // The positive button downloads only the ticket passed to the dialog, and afterwards
        // exactly one of the six tickets has a template.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInBackendRule.waitFor(() -> !TicketDownloadService.isRunning(context));
        assertEquals(1, TickeosLibrary.getTickets(context).stream().filter(BaseTicketMeta::hasTemplate).count());

        // downloadTicketTemplates reports true here. After the service stops, every ticket has its
        // template, and the purchase id serves as the failure message.
        assertTrue(TickeosLibrary.downloadTicketTemplates(context));
        StandInBackendRule.waitFor(() -> !TicketDownloadService.isRunning(context));
        for (BaseTicketMeta meta : TickeosLibrary.getTickets(context)) {
            assertTrue(meta.getPurchaseId(), meta.hasTemplate());
        }
    }
}
