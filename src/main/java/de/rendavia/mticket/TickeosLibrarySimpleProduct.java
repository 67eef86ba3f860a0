package de.rendavia.mticket;

/**
 * A product the host app names by its TMS identifier (the product preset id).
 */
public class TickeosLibrarySimpleProduct {
    private final String tmsIdentifier;

    public TickeosLibrarySimpleProduct(TICKeosMobileShopSimpleProductData data) {
        this.tmsIdentifier = data.getTMSIdentifier();
    }

    public String getTMSIdentifier() {
        return tmsIdentifier;
    }
}
