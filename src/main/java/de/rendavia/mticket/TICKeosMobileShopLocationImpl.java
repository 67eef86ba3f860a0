package de.rendavia.mticket;

import java.io.Serializable;

/**
 * Serializable copy of a host location, put into the result intent.
 */
public class TICKeosMobileShopLocationImpl implements TICKeosMobileShopLocation, Serializable {
    public TICKeosMobileShopLocationImpl(TICKeosMobileShopLocation location) {
    }
}
