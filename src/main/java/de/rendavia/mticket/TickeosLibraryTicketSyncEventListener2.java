package de.rendavia.mticket;

import java.util.List;

import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * Host listener for the ticket sync (ticket list and ticket meta data).
 */
public interface TickeosLibraryTicketSyncEventListener2 {
    void onTicketSyncFinished(boolean success);

    void onTicketSyncFailed(HttpResponseStatus status);

    void onTicketMetaDownloadStarted(int count);

    void onTicketMetaDownloadFinished(List<String> ticketUids);

    void onTicketMetaDownloadFailed(HttpResponseStatus status, List<String> ticketUids);

    void onTicketMetaDownloadStopped();
}
