package de.rendavia.mticket;

/**
 * External product reference data.
 */
public interface TICKeosMobileShopRelationData {
    String getTMSService();

    String getTMSReference();

    String getTMSPath();
}
