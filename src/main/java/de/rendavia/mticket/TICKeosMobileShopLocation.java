package de.rendavia.mticket;

/**
 * Handed in by the host app: a station or place as the library's location field sends it.
 */
public interface TICKeosMobileShopLocation {
    String getId();

    String getName();

    String getRegion();

    double getLatitude();

    double getLongitude();
}
