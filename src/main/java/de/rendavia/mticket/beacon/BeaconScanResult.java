package de.rendavia.mticket.beacon;

/**
 * A beacon seen during a ticket inspection.
 */
public class BeaconScanResult {
    private final int mMajor;

    public BeaconScanResult(int major) {
        mMajor = major;
    }

    public int getMajor() {
        return mMajor;
    }
}
