package de.rendavia.mticket;

/**
 * Handed in by the host app.
 */
public interface TICKeosMobileShopLocation {
}
