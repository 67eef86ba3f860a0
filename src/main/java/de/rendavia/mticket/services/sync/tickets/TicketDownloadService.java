/*
 * Downloads tickets through a static queue of purchase ids, one at a time. start adds ids and,
 * when idle, calls downloadNext, which polls an id, GETs its ticket and calls itself again from
 * the success or error callback, so a failure does not stop the queue. sRunning stays true from
 * that first call until downloadNext finds the queue empty.
 */
package de.rendavia.mticket.services.sync.tickets;

import android.content.Context;

import com.google.gson.JsonObject;

import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.TickeosRequest;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

/**
 * Downloads ticket templates one after the other and stores each ticket; its listeners hear each
 * start, success and failure, and the end of the queue, on the main thread.
 */
public final class TicketDownloadService {
    private static final String TAG = "TicketDownloadService";

    /**
     * Holds the pending purchase ids in order; an id leaves the queue when its download begins, so
     * the same id can be queued again while it is downloading.
     */
    private static final Deque<String> sQueue = new ArrayDeque<>();
    private static boolean sRunning;

    private TicketDownloadService() {
    }

    public static boolean isRunning(Context context) {
        return sRunning;
    }

    /**
     * Queues the given purchases (all without a template when null); false when nothing is to
     * download.
     */
    public static boolean start(Context context, Collection<String> purchaseIds) {
        final Context appContext = context.getApplicationContext();
        if (purchaseIds == null) {
            purchaseIds = new TicketMetaPeer(DatabaseProvider.getInstance(appContext)).getPurchaseIdsWithoutTemplate();
        }
        for (String id : purchaseIds) {
            // Skips ids already waiting, so calling start twice with the same ids downloads each
            // one once.
            if (!sQueue.contains(id)) {
                sQueue.add(id);
            }
        }
        // When the queue is empty after adding, as with an empty collection, this returns false
        // even if a download is still running.
        if (sQueue.isEmpty()) {
            return false;
        }
        if (!sRunning) {
            sRunning = true;
            downloadNext(appContext);
        }
        return true;
    }

    private static void downloadNext(final Context context) {
        final String purchaseId = sQueue.poll();
        // An empty queue ends the chain: sRunning is cleared before the listeners hear that all
        // downloads finished.
        if (purchaseId == null) {
            sRunning = false;
            for (TickeosLibraryTicketDownloadEventListener listener : TickeosLibraryInternal.getTicketDownloadEventListeners()) {
                listener.onAllTicketDownloadsFinished();
            }
            return;
        }
        for (TickeosLibraryTicketDownloadEventListener listener : TickeosLibraryInternal.getTicketDownloadEventListeners()) {
            listener.onTicketDownloadStarted(purchaseId);
        }
        // The endpoint is built through TicketSyncService.withAnonymousId, like the buy and
        // receipt requests.
        TickeosRequest<JsonObject> request = new TickeosRequest<>(context, "GET",
                TicketSyncService.withAnonymousId(context, "tickets/" + purchaseId), null,
                JsonObject.class);
        new RequestHandler<>(new RequestResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject ticket) {
                // Stores the ticket JSON as a string under its purchase id before telling the
                // listeners and moving on.
                new TicketMetaPeer(DatabaseProvider.getInstance(context)).saveTicket(purchaseId, ticket.toString());
                for (TickeosLibraryTicketDownloadEventListener listener : TickeosLibraryInternal.getTicketDownloadEventListeners()) {
                    listener.onTicketDownloadFinished(purchaseId);
                }
                downloadNext(context);
            }

            @Override
            public void onError(HttpResponseStatus status) {
                for (TickeosLibraryTicketDownloadEventListener listener : TickeosLibraryInternal.getTicketDownloadEventListeners()) {
                    listener.onTicketDownloadFailed(purchaseId, status.getStatusCode());
                }
                downloadNext(context);
            }
        }).executeWithName(request, TAG);
    }
}
