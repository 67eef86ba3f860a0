package de.rendavia.mticket;

/**
 * A product named by its TMS identifier (the product preset id).
 */
public interface TICKeosMobileShopSimpleProductData {
    String getTMSIdentifier();
}
