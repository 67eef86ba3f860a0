/*
 * Activates a ticket's return trip. It POSTs the activation time to the return trip's endpoint,
 * copies the activation time from the answer into the caller's meta and writes that meta to the
 * database. The caller learns the outcome as a single boolean through TicketMetaUpdateDbCallback.
 */
package de.rendavia.mticket.peer.ticket;

import android.content.Context;

import androidx.annotation.Nullable;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.TickeosRequest;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;

import java.util.Collections;
import java.util.Date;

/**
 * Changes of a stored ticket that go through the backend first.
 */
public final class TicketStorageHelper {
    private static final String TAG = "TicketStorageHelper";

    private TicketStorageHelper() {
    }

    /**
     * Activates the ticket's return trip at the backend and stores the activation time it answers with.
     */
    public static void activateReturnTrip(final TicketMetaUpdateDbCallback callback, Context context,
                                          @Nullable final BaseTicketMeta meta, Date now) {
        // Without a return trip there is nothing to activate: the callback gets false at once, on
        // the calling thread, and no request is sent.
        if (meta == null || meta.getActivation() == null || meta.getActivation().getReturnTrip() == null) {
            callback.onTicketMetaUpdated(false);
            return;
        }
        final Context appContext = context.getApplicationContext();
        // The body is {"activated_at": now}, with now in milliseconds since the epoch as returned
        // by Date.getTime.
        TickeosRequest<BaseTicketMeta> request = new TickeosRequest<>(appContext, "POST",
                TicketSyncService.withAnonymousId(appContext, meta.getActivation().getReturnTrip().getApiEndpoint()),
                Collections.singletonMap("activated_at", now.getTime()), BaseTicketMeta.class);
        new RequestHandler<>(new RequestResultCallback<BaseTicketMeta>() {
            @Override
            public void onSuccess(BaseTicketMeta updated) {
                // The caller keeps showing the meta it passed, so that one takes the activation.
                meta.getActivation().getReturnTrip().setActivatedAt(
                        updated.getActivation().getReturnTrip().getActivatedAt());
                // update() changes the stored row, or inserts it when the purchase is not stored
                // yet.
                new TicketMetaPeer(DatabaseProvider.getInstance(appContext)).update(meta);
                callback.onTicketMetaUpdated(true);
            }

            @Override
            public void onError(HttpResponseStatus status) {
                // Every failure that RequestHandler routes ends here, including a 401 and a
                // request that needed a login, so the callback only ever sees false for them.
                callback.onTicketMetaUpdated(false);
            }
        }).executeWithName(request, TAG);
    }
}
