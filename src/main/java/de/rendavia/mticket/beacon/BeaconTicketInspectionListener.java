/*
 * Receives beacon results while a ticket inspection runs, and its end.
 */
package de.rendavia.mticket.beacon;

public interface BeaconTicketInspectionListener {
    void onTicketInspectionInProgress(BeaconScanResult result);

    void onTicketInspectionFinished();
}
