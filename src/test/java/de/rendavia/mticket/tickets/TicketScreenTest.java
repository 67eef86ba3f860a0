/*
 * Opens the ticket screen through the library's public showTicket call and checks it for synced
 * tickets. It covers the header, the pages, the week-dependent background and return-trip
 * activation. It also covers a ticket whose stored JSON no longer matches its signature, and the
 * notification built for a ticket. open is the shared entry point: it starts a throwaway host
 * activity, captures the intent showTicket fires, and builds the ticket activity from that intent.
 * It returns only once the pager has an adapter.
 */
package de.rendavia.mticket.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backendstub.StandInBackendRule;
import backendstub.TicketsEndpoints;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.helper.SignatureVerifier;
import de.rendavia.mticket.model.ticket.BaseTicket;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.BaseTicketTemplate;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;
import de.rendavia.mticket.services.sync.tickets.TicketDownloadService;
import de.rendavia.mticket.ticket.TickeosTicketActivity;
import de.rendavia.mticket.ticket.TicketNotifier;
import de.rendavia.mticket.ticket.header.TicketHeaderView;
import de.rendavia.mticket.ticket.pager.TicketPager;
import de.tickeos.mobile.android.R;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TicketScreenTest {
    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    /**
     * Robolectric records started intents instead of launching them, so the intent recorded on the
     * host is replayed into a new controller. The wait covers the pager and its adapter appearing
     * asynchronously.
     */
    private static TickeosTicketActivity open(Context context, String purchaseId) throws Exception {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        TickeosLibrary.showTicket(host, purchaseId);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<TickeosTicketActivity> controller = Robolectric.buildActivity(TickeosTicketActivity.class, intent).setup();
        TickeosTicketActivity activity = controller.get();
        StandInBackendRule.waitFor(() -> activity.findViewById(R.id.tickeos_ticket_pager) != null
                && ((TicketPager) activity.findViewById(R.id.tickeos_ticket_pager)).getAdapter() != null);
        return activity;
    }

    @Test
    public void ticketShowsItsTemplateInTheWeeksColourAndActivatesItsReturnTrip() throws Exception {
        Context context = TicketSyncTest.syncedCustomer(backend);
        TickeosTicketActivity activity = open(context, "P-1001-2");

        // The toolbar is the action bar; its receipt and buy-again items need licences (none is granted).
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(0, ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.tickeos_toolbar)).getMenu().size());
        TicketHeaderView header = activity.findViewById(R.id.tickeos_ticket_header);
        assertEquals("Single ticket with return trip", ((TextView) header.getChildAt(0)).getText().toString());
        TicketPager pager = activity.findViewById(R.id.tickeos_ticket_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The expected colour is the palette entry at week-of-year mod 4, with weeks starting on
        // Monday in the German locale. In week 10, for example, 10 % 4 = 2 picks the third entry.
        Calendar week = Calendar.getInstance(Locale.GERMAN);
        week.setFirstDayOfWeek(Calendar.MONDAY);
        String[] palette = {"#C62828", "#2E7D32", "#1565C0", "#F9A825"};
        assertEquals(android.graphics.Color.parseColor(palette[week.get(Calendar.WEEK_OF_YEAR) % 4]),
                ((ColorDrawable) pager.getBackground()).getColor());

        View navigation = activity.findViewById(R.id.grp_navigation);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        // After the server accepts the return-trip activation, the navigation group hides. The
        // server's second purchase then carries return_trip_activated_at.
        activity.findViewById(R.id.btn_activation).performClick();
        StandInBackendRule.waitFor(() -> navigation.getVisibility() == View.GONE);
        assertTrue(TicketsEndpoints.purchases(backend.server(), backend.server().findCustomer("anna.berg@example.org"), null)
                .get(1).getAsJsonObject().has("return_trip_activated_at"));
    }

    @Test
    public void ticketWithABrokenSignatureIsReportedAndDownloadedAgain() throws Exception {
        Context context = TicketSyncTest.syncedCustomer(backend);
        TicketMetaPeer peer = new TicketMetaPeer(DatabaseProvider.getInstance(context));
        BaseTicket original = peer.getTicket("P-1001-1");
        // Replacing text inside the serialized ticket keeps it parseable but no longer matching
        // its signature; it is saved back under the same purchase id.
        peer.saveTicket("P-1001-1", new com.google.gson.Gson().toJson(original).replace("Monthly ticket", "Yearly ticket"));

        open(context, "P-1001-1");
        // The signature mismatch is reported in a dialog as soon as the screen opens.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The screen also downloads the ticket again. Once that ends, the stored copy verifies
        // against its meta and template and the altered name is gone.
        StandInBackendRule.waitFor(() -> !TicketDownloadService.isRunning(context));
        BaseTicket again = peer.getTicket("P-1001-1");
        assertTrue(new SignatureVerifier(context).verifyTicketSignature(again, peer.getTicketById("P-1001-1"),
                again.getTemplateObject()));
        assertFalse(again.getTemplateJson().contains("Yearly"));
    }

    @Test
    public void ticketNotificationOpensTheTicketUnderAnIdFromItsPurchaseId() throws Exception {
        Context context = TicketSyncTest.syncedCustomer(backend);
        TicketMetaPeer peer = new TicketMetaPeer(DatabaseProvider.getInstance(context));
        // Notifications need the TicketNotifications licence, which the bundled backend lacks: the
        // notification is built as sendNotification does behind that check.
        java.lang.reflect.Method build = TicketNotifier.class.getDeclaredMethod("getNotification",
                BaseTicketMeta.class, BaseTicketTemplate.class);
        build.setAccessible(true);
        Notification notification = (Notification) build.invoke(TicketNotifier.getInstance(context),
                peer.getTicketById("P-1001-1"), peer.getTicket("P-1001-1").getTemplateObject());

        // The expected request code is 305 plus the sum of the purchase id's char codes. For
        // P-1001-1 that is 305 + (80 + 45 + 49 + 48 + 48 + 49 + 45 + 49) = 305 + 413 = 718.
        int id = 305;
        for (char c : "P-1001-1".toCharArray()) {
            id += c;
        }
        assertEquals(id, shadowOf(notification.contentIntent).getRequestCode());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TickeosTicketActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("P-1001-1", open.getStringExtra(TickeosTicketActivity.TICKET_ID));
        assertEquals("Monthly ticket city zone", shadowOf(notification).getContentTitle().toString());
        // The channel the notification names must already be registered with NotificationManager.
        assertNotNull(((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(notification.getChannelId()));
    }
}
