package de.rendavia.mticket;

/**
 * Public identifier of a product category (a key of {@link TickeosLibrary#getProductCategories}).
 */
public interface TICKeosCategoryIdentifier {
    String getIdentifier();

    String getType();
}
