package de.rendavia.mticket.beacon;

/**
 * Colour of an inspection beacon's major; 0 (none) without the beacon SDK's colour table.
 */
public final class BeaconColorMapper {
    private BeaconColorMapper() {
    }

    public static int getColor(int major) {
        return 0;
    }
}
