package de.rendavia.mticket;

import java.io.Serializable;

/**
 * Serializable copy of a host location, put into the result intent.
 */
public class TICKeosMobileShopLocationImpl implements TICKeosMobileShopLocation, Serializable {
    private final String id;
    private final String name;
    private final String region;
    private final double latitude;
    private final double longitude;

    public TICKeosMobileShopLocationImpl(TICKeosMobileShopLocation location) {
        id = location.getId();
        name = location.getName();
        region = location.getRegion();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }
}
