/*
 * Reports each ticket download's start, success or failure by ticket UID, and when all downloads
 * have finished.
 */
package de.rendavia.mticket;

/**
 * Host listener for ticket template downloads.
 */
public interface TickeosLibraryTicketDownloadEventListener {
    void onTicketDownloadStarted(String ticketUid);

    void onTicketDownloadFinished(String ticketUid);

    void onTicketDownloadFailed(String ticketUid, int reasonCode);

    void onAllTicketDownloadsFinished();
}
