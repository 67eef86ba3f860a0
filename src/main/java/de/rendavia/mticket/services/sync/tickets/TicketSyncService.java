package de.rendavia.mticket.services.sync.tickets;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Base64;

import de.rendavia.mticket.TickeosLibraryTicketSyncEventListener2;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.TicketSyncResponse;
import de.rendavia.mticket.peer.credit.CreditPeer;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;
import de.rendavia.mticket.peer.trip.TripPeer;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.TickeosRequest;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Fetches the customer's tickets (the logged-in customer's, or those bought anonymously on this
 * device) and stores them with their trips, credits and the weekly colour file. One sync runs at a
 * time; its listeners hear it on the main thread.
 */
public final class TicketSyncService {
    private static final String TAG = "TicketSyncService";
    private static final String COLOR_FILE = "ticket_template_colors";
    private static final String PREFS = "de.rendavia.mticket.tickets";
    private static final String KEY_ANONYMOUS_ID = "anonymous_id";

    private static RequestHandler<TicketSyncResponse> sRunning;
    private static boolean sResultIgnored;

    private TicketSyncService() {
    }

    public static File getTicketTemplateColorFile(Context context) {
        return new File(context.getFilesDir(), COLOR_FILE);
    }

    public static boolean isRunning(Context context) {
        return sRunning != null && sRunning.isRunning();
    }

    /**
     * True while a sync runs whose predecessor was dropped by a forced start: that one's result is
     * never stored.
     */
    public static boolean isResultIgnored() {
        return sResultIgnored;
    }

    /**
     * Starts a sync; a running one is kept, unless forced, which drops it and starts anew. After a
     * successful sync the templates still missing are downloaded when downloadAfterSync is set.
     * False when no sync was started.
     */
    public static boolean start(Context context, boolean forced, final boolean downloadAfterSync) {
        if (isRunning(context)) {
            if (!forced) {
                return false;
            }
            sRunning.cancel();
            sResultIgnored = true;
        }
        final Context appContext = context.getApplicationContext();
        final MobileShopAuthType authType = MobileShopSession.getAuthType(appContext);
        if (!MobileShopSession.isAuthenticated(appContext) && authType != MobileShopAuthType.ANONYMOUS) {
            // Nobody to sync for: the tickets of a former session are gone.
            store(appContext, new TicketSyncResponse());
            notifyFinished(new ArrayList<>());
            return false;
        }
        TickeosRequest<TicketSyncResponse> request = new TickeosRequest<>(appContext, "GET", withAnonymousId(appContext, "tickets"), null,
                TicketSyncResponse.class);
        sRunning = new RequestHandler<>(new RequestResultCallback<TicketSyncResponse>() {
            @Override
            public void onSuccess(TicketSyncResponse response) {
                sRunning = null;
                sResultIgnored = false;
                for (TickeosLibraryTicketSyncEventListener2 listener : TickeosLibraryInternal.getTicketSyncEventListeners()) {
                    listener.onTicketMetaDownloadStarted(response.getTickets().size());
                }
                store(appContext, response);
                List<String> ids = new ArrayList<>();
                for (BaseTicketMeta meta : response.getTickets()) {
                    ids.add(meta.getPurchaseId());
                }
                notifyFinished(ids);
                if (downloadAfterSync) {
                    TicketDownloadService.start(appContext, null);
                }
            }

            @Override
            public void onError(HttpResponseStatus status) {
                sRunning = null;
                sResultIgnored = false;
                LogCat.e(TAG, "ticket sync failed: " + status.getStatusCode());
                for (TickeosLibraryTicketSyncEventListener2 listener : TickeosLibraryInternal.getTicketSyncEventListeners()) {
                    listener.onTicketMetaDownloadFailed(status, new ArrayList<>());
                    listener.onTicketMetaDownloadStopped();
                    listener.onTicketSyncFailed(status);
                }
            }
        });
        sRunning.executeWithName(request, TAG);
        return true;
    }

    /**
     * The endpoint with the id under which the backend keeps the purchases made anonymously on
     * this device (made once, kept in the library's own preferences).
     */
    public static String withAnonymousId(Context context, String endpoint) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ANONYMOUS_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ANONYMOUS_ID, id).apply();
        }
        return endpoint + (endpoint.contains("?") ? "&" : "?") + "anonymous_id=" + id;
    }

    private static void store(Context context, TicketSyncResponse response) {
        DatabaseProvider databaseProvider = DatabaseProvider.getInstance(context);
        new TicketMetaPeer(databaseProvider).replaceAll(response.getTickets());
        new TripPeer(databaseProvider).replaceAll(response.getTrips());
        new CreditPeer(context, databaseProvider, BackendManager.getActiveBackend().getKey())
                .replaceAll(response.getCredits());
        if (response.getColorFile() != null) {
            try (FileOutputStream out = new FileOutputStream(getTicketTemplateColorFile(context))) {
                out.write(Base64.decode(response.getColorFile(), Base64.DEFAULT));
            } catch (IOException e) {
                LogCat.e(TAG, "colour file not stored: " + e.getMessage());
            }
        }
        // Kept as uptime, which TickeosLibrary.getLastTicketSyncDate turns back into wall-clock time.
        SharedPrefs.saveLong(context, MobileShopPrefKey.LAST_TICKET_SYNC, SystemClock.uptimeMillis());
    }

    private static void notifyFinished(List<String> ids) {
        for (TickeosLibraryTicketSyncEventListener2 listener : TickeosLibraryInternal.getTicketSyncEventListeners()) {
            listener.onTicketMetaDownloadFinished(ids);
            listener.onTicketMetaDownloadStopped();
            listener.onTicketSyncFinished(true);
        }
    }
}
